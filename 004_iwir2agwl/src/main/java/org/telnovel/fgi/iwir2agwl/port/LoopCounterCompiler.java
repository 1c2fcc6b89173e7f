package org.telnovel.fgi.iwir2agwl.port;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.dataport.LoopCounter;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;

/**
 * Compiles one IWIR loop counter into an AGWL LoopCounter. Each bound is either a literal or the
 * origin of a connected port.
 */
public class LoopCounterCompiler {

    private LoopCounterCompiler() {
    }

    /**
     *
     * Generates AGWL from the given IWIR LoopCounter
     *
     * @param _loopCounter IWIR LoopCounter
     * @return AGWL LoopCounter
     */
    public static LoopCounter compile(IWIRCompilerIns compiler, org.telnovel.fgi.iwir.LoopCounter _loopCounter) {
        String name = Port.getID(_loopCounter);
        // A connected from port overrides the literal from value. The same rule applies to to and
        // step on the next lines.
        String from = (_loopCounter.getFromPort() == null) ? _loopCounter.getFrom() : Port.getOrigin(compiler, _loopCounter.getFromPort());
        String to = (_loopCounter.getToPort() == null) ? _loopCounter.getTo() : Port.getOrigin(compiler, _loopCounter.getToPort());
        String step = (_loopCounter.getStepPort() == null) ? _loopCounter.getStep() : Port.getOrigin(compiler, _loopCounter.getStepPort());
        CGWDConstraints constraints = ConstraintsCompiler.compile(
                compiler,
                _loopCounter.getConstraints());
        CGWDProperties properties = PropertiesCompiler.compile(
                compiler,
                _loopCounter.getProperties());

        // Built through setters because, unlike the port classes, this type takes no name or type
        // in its constructor.
        LoopCounter loopCounter = new LoopCounter();
        loopCounter.setName(name);
        loopCounter.setFrom(from);
        loopCounter.setTo(to);
        loopCounter.setStep(step);
        loopCounter.setConstraints(constraints);
        loopCounter.setProperties(properties);

        return loopCounter;
    }
}
