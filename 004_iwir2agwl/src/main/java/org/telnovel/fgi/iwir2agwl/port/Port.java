package org.telnovel.fgi.iwir2agwl.port;

import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.TypeCompiler;
import org.telnovel.fgi.iwir2agwl.task.AbstractTaskCompiler;

/**
 * Resolves IWIR ports to AGWL origin paths, IDs and type strings.
 */
public class Port {

    private Port() {
    }

    /**
     * Generates an origin string for an AGWL port from the given IWIR AbstractPort
     *
     * @param _port an IWIR AbstractPort
     * @return origin string for the AGWL port
     */
    public static String getOrigin(IWIRCompilerIns compiler, AbstractPort _port) {
        return getOriginHelper(compiler, _port);
    }

    /**
     * Lookup the IWIR for origins of an iwir port
     *
     * @param _port IWIR port to get the origin for
     * @return origin string for the iwir port
     */
    private static String getOriginHelper(IWIRCompilerIns compiler,AbstractPort _port) {
        AbstractTask _task = _port.getMyTask();
        // Only the first predecessor drives the decisions below. It is null when the port has
        // none.
        AbstractPort _pred = (_port.getPredecessors().size() == 0) ? null : _port.getPredecessors().get(0);

        if (_port.isInputPort() && _task.isTopLevelTask()) {
            // top-level-task InputPorts are referenced through the workflow itself
            return compiler.getAgwl().getName() + "/" + _port.getName();

        } else if (_port.isOutputPort() && (_port.getPredecessors().size() == 2)) {
            // OutputPorts from merge tasks need special handling to get the two origins
            AbstractPort first = _port.getPredecessors().get(0);
            AbstractPort second = _port.getPredecessors().get(1);
            // && binds tighter than ||. The test is: an input port, or an output port of a
            // BlockScope. It checks only the first predecessor, and both entries follow that one
            // choice.
            if (_pred instanceof InputPort || _pred instanceof OutputPort && _pred.getMyTask() instanceof BlockScope) {
                // Each side is resolved further back through the chain, so one side can itself
                // become a nested pair.
                return "(" + getOriginHelper(compiler,first) + "," + getOriginHelper(compiler,second) + ")";
            } else {
                // Both predecessors are final sources, so each becomes "taskID/portName".
                return "(" + sourceAsString(compiler,first) + "," + sourceAsString(compiler,second) + ")";
            }

        } else if (_pred == null) {
            // reached final source
            return sourceAsString(compiler,_port);

        } else if (_port.getPredecessors().size() == 2) {
            // more than one source: the port itself is the source
            return sourceAsString(compiler,_port);

        } else if ((_pred.getConstraints() == null || _pred.getConstraints().size() <= 0) && _pred instanceof InputPort || _pred instanceof OutputPort && _pred.getMyTask() instanceof BlockScope) {
            // move further along the origin tree when the predecessor is an input port without constraints
            // or an output port of a block scope
            return getOriginHelper(compiler,_port.getPredecessors().get(0));

        } else {
            // reached final source
            return sourceAsString(compiler,_pred);

        }
    }

    /**
     * Generates the string for an AGWLs Task/Port Source from the given IWIR AbstractPort
     * And the {@link AbstractTaskCompiler#getID} of its belonging {@link AbstractTask}
     *
     * @param _port IWIR AbstractPort to get the origin for
     * @return origin string for the AGWL port
     */
    private static String sourceAsString(IWIRCompilerIns compiler,AbstractPort _port) {
        // Produces "taskID/portName". An ID "t1" and port "out" give "t1/out".
        return  AbstractTaskCompiler.getID(compiler,_port.getMyTask()) + "/" + getID(_port);
    }

    /**
     * Generates a {@link String} identifier (ID) from a given IWIR AbstractPort
     *
     * @param _port IWIR AbstractPort to generate the ID for
     * @return ID string for the port
     */
    public static String getID(AbstractPort _port) {
        // The ID is the bare port name with no task qualifier. It is unique only among a task's
        // ports.
        return  _port.getName();
    }

    /**
     * Generates a {@link String} representing the type of a  given IWIR AbstractPort
     *
     * @param _port IWIR AbstractPort to generate the type for
     * @return type string for the port
     */
    public static String getType(AbstractPort _port) {
        // Loop elements compile the concrete type of their type.
        if (_port instanceof LoopElement) {
            return TypeCompiler.compile(_port.getType().getConcreteType());
        } else {
            return TypeCompiler.compile(_port.getType());
        }
    }
}
