/*
 * Converts IWIR loop ports into an AGWL DataLoopPorts map keyed by port name. Each port gets two
 * origins, an init source and a loop source, both resolved through Port.getOrigin, plus its
 * compiled constraints and properties.
 */
package org.telnovel.fgi.iwir2agwl.port;

import java.util.List;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.dataport.DataLoopPort;
import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;

public class LoopPortsCompiler {

    private LoopPortsCompiler() {
    }

    /**
     * Generates AGWL from the given IWIR LoopPorts
     *
     * @param _loops IWIRs LoopPorts
     * @return AGWL LoopPorts
     */
    public static DataLoopPorts compile(IWIRCompilerIns compiler, List<LoopPort> _loops) {
        DataLoopPorts loops = new DataLoopPorts();

        for (LoopPort _lp : _loops) {
            String name = Port.getID(_lp);
            String type = Port.getType(_lp);
            AbstractPort _init = _lp.getInitSource();
            // With no init source, the port is bound to the workflow-level name plus the port's
            // own name, the same form Port uses for top-level inputs. For example, workflow wf and
            // port x give wf/x.
            String init = (_init == null) ? compiler.getAgwl().getName() + "/" + _lp.getName() : Port.getOrigin(compiler, _init);
            // The loop source has no null fallback, so getLoopSource must return a port here,
            // since resolving the origin reads that port's task and predecessors.
            String loop = Port.getOrigin(compiler, _lp.getLoopSource());
            CGWDConstraints constraints = ConstraintsCompiler.compile(
                    compiler,
                    _lp.getConstraints());
            CGWDProperties properties = PropertiesCompiler.compile(
                    compiler,
                    _lp.getProperties());

            DataLoopPort lp = new DataLoopPort(name, type);
            lp.setInitSource(init);
            lp.setLoopSource(loop);
            lp.setConstraints(constraints);
            lp.setProperties(properties);

            loops.put(name, lp);
        }

        return loops;
    }
}
