/*
 * Represents one port of an intermediate node and builds these ports from the IWIR task model.
 * createIrPort turns a single IWIR port into an IrPort with an escaped name, a data type derived
 * from the IWIR type and a port kind chosen by the IWIR port class, and registers it in the
 * program's global scope. parseIrNodePorts dispatches on the node type, casts the node's IWIR task
 * to the matching class and runs createIrPort for each of its ports. It appends each result to the
 * node vector or loop counter slot that fits that port. The predecessors and successors vectors
 * start empty and are filled only by callers, through the live vectors the getters return.
 */
package at.ac.zenvinix.iwir2wfr.ir;

import at.ac.zenvinix.iwir2wfr.utils.NameUtils;

import java.util.Vector;

import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.LoopCounter;
import org.telnovel.fgi.iwir.LoopCounterSPort;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.ParallelForEachTask;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir.UnionPort;
import org.telnovel.fgi.iwir.WhileTask;

//
// Port class
//

public class IrPort {

    /**
     * createIrPort maps each IWIR port class to one of these constants; UnknownPort is only its
     * starting value, because a port of any other class makes it throw instead.
     */
    public enum PortType {
        InPort,
        OutPort,
        UnionPort,
        LoopPort,
        LoopElements,
        LoopCounter,
        LoopCounterSPort,
        UnknownPort
    }

    /**
     * Port name
     */
    protected String name;

    /**
     * Port data type
     */
    protected IrDataType dataType;

    /**
     * Iwir port
     */
    protected AbstractPort iwirPort = null;

    /**
     * Port type
     */
    protected PortType portType;

    /**
     * Parent node
     */
    protected IrNode parentNode;

    /**
     * Port predecessors
     */
    protected Vector<IrPort> predecessors = new Vector<IrPort>();

    /**
     * Port successors
     */
    protected Vector<IrPort> successors = new Vector<IrPort>();

    /**
     * Constructor
     * @param name Port name
     * @param type Port data type
     * @param iwirPort Iwir port description
     * @param portType Port type
     * @param parent Parent node
     */
    public IrPort(String name, IrDataType type, AbstractPort iwirPort, PortType portType, IrNode parent) {

        // Stores the given references as they are and leaves the predecessor and successor vectors
        // empty; unlike a port from createIrPort, a port made here is not registered in any scope.
        this.name = name;
        this.dataType = type;
        this.iwirPort = iwirPort;
        this.portType = portType;
        this.parentNode = parent;
    }

    /**
     * Create new Intermediate representation from IWIR descriptor
     * @param iwirPort IWIR port
     * @param parent Parent node
     * @param program Reference to the program
     * @return Intermediate representation based on the IWIR descriptor
     */
    public static IrPort createIrPort(AbstractPort iwirPort, IrNode parent, IrProgram program) {

        // The stored name is the result of NameUtils.escapeIdentifierName, so getName returns the
        // escaped form rather than iwirPort.getName(); the data type is created with the parent
        // node as context.
        IrPort port = null;

        // create port name
        String portName = NameUtils.escapeIdentifierName(iwirPort.getName());

        //  Create port data type
        IrDataType type = IrDataType.createIrDataType(iwirPort.getType(), parent);

        // Starts as UnknownPort but never keeps that value: the chain below either assigns a
        // concrete kind or throws.
        PortType pType = PortType.UnknownPort;

        // The tests run in order and the first matching instanceof wins, so if one IWIR port class
        // listed here extends another, the earlier test decides its kind. A port that matches none
        // of them raises a RuntimeException, and nothing is registered.
        if (iwirPort instanceof InputPort)
            pType = PortType.InPort;

        else if (iwirPort instanceof OutputPort)
            pType = PortType.OutPort;

        else if (iwirPort instanceof UnionPort)
            pType = PortType.UnionPort;

        else if (iwirPort instanceof LoopPort)
            pType = PortType.LoopPort;

        else if (iwirPort instanceof LoopElement)
            pType = PortType.LoopElements;

        else if (iwirPort instanceof LoopCounter)
            pType = PortType.LoopCounter;

        else if (iwirPort instanceof LoopCounterSPort)
            pType = PortType.LoopCounterSPort;

        else
            throw new RuntimeException("debug2");

        // create port
        port = new IrPort(portName, type, iwirPort, pType, parent);

        // Every port created here is added to the program's global scope, so calling createIrPort
        // twice for the same IWIR port registers two separate IrPort objects.
        program.getGlobalScope().addIrPort(port);

        return port;
    }

    /**
     * Get the name of the port
     * @return Port name
     */
    public String getName() {

        return this.name;
    }


    /**
     * Get data type
     * @return Data type
     */
    public IrDataType getDataType() {

        return this.dataType;
    }

    /**
     * Get IWIR port
     * @return IWIR port
     */
    public AbstractPort getIwirPort() {

        return this.iwirPort;
    }

    /**
     * Get port type
     * @return Port type
     */
    public PortType getPortType() {

        return this.portType;
    }

    /**
     * Get parent node
     * @return Parent node
     */
    public IrNode getParentNode() {

        return this.parentNode;
    }

    /**
     * Get predecessor ports
     * @return List of predecessor ports
     */
    public Vector<IrPort> getPredecessors() {

        return this.predecessors;
    }

    /**
     * Get successor ports
     * @return List of successor ports
     */
    public Vector<IrPort> getSuccessors() {

        return this.successors;
    }

    /**
     * Reads node.iwirTask directly and casts it by node type, so the task object must be of the
     * IWIR class that the node type names, or a ClassCastException follows. Ports are appended in
     * the order the IWIR task lists them and nothing clears the vectors first, so a second call on
     * the same node duplicates every port and its scope entry.
     */
    public static void parseIrNodePorts(IrNode node, IrProgram program) {

        // create ports
        switch (node.getNodeType()) {

            // Block scopes get only input and output ports.
            case BlockScopeNode:

                BlockScope blockScope = (BlockScope) node.iwirTask;

                // parse input ports
                for (InputPort p : blockScope.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }

                // parse output ports
                for (OutputPort p : blockScope.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                break;

            // For-each loops get input, output, loop, union and loop element ports, each kind kept
            // in its own node vector.
            case ForEachNode:

                ForEachTask forEachTask = (ForEachTask) node.iwirTask;

                // parse input ports
                for (InputPort p : forEachTask.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }

                // parse output ports
                for (OutputPort p : forEachTask.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                // parse loop ports
                for (LoopPort p : forEachTask.getLoopPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getLoopPorts().add(irPort);
                }

                // parse union ports
                for (UnionPort p : forEachTask.getUnionPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getUnionPorts().add(irPort);
                }

                // parse loop elements
                for (LoopElement p : forEachTask.getLoopElements()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getLoopElements().add(irPort);
                }

                break;

            // For loops get input, output, loop and union ports, then the loop counter and its
            // optional from, to and step ports.
            case ForNode:

                ForTask forTask = (ForTask) node.iwirTask;

                // parse input ports
                for (InputPort p : forTask.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }


                // parse output ports
                for (OutputPort p : forTask.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                // parse loop ports
                for (LoopPort p : forTask.getLoopPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getLoopPorts().add(irPort);
                }

                // parse union ports
                for (UnionPort p : forTask.getUnionPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getUnionPorts().add(irPort);
                }

                // parse loop counter
                IrPort loopCounterPort = IrPort.createIrPort(forTask.getLoopCounter(), node, program);

                // set loop counter
                node.setLoopCounter(loopCounterPort);

                // get loop counter "From" port
                AbstractPort fromPort = forTask.getLoopCounter().getFromPort();
                // The loop counter itself is always created, so the IWIR task's getLoopCounter
                // must not return null, because createIrPort reads its name. The from, to and step
                // ports are created and set only when present, and the node fields stay null
                // otherwise.
                if (fromPort != null) {
                    IrPort IrPortFrom = IrPort.createIrPort(fromPort, node, program);
                    node.setLoopCounterFrom(IrPortFrom);

                }

                // get loop counter "To" port
                AbstractPort toPort = forTask.getLoopCounter().getToPort();
                if (toPort != null) {
                    IrPort IrPortTo = IrPort.createIrPort(toPort, node, program);
                    node.setLoopCounterTo(IrPortTo);
                }

                // get loop counter "Step" port
                AbstractPort stepPort = forTask.getLoopCounter().getStepPort();
                if (stepPort != null) {
                    IrPort IrPortStep = IrPort.createIrPort(stepPort, node, program);
                    node.setLoopCounterStep(IrPortStep);
                }

                break;

            // Conditionals get only input and output ports; no loop or union ports are read.
            case IfNode:

                IfTask ifTask = (IfTask) node.iwirTask;

                // parse input ports
                for (InputPort p : ifTask.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }

                // parse output ports
                for (OutputPort p : ifTask.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                break;

            // Parallel for-each loops get input, output and loop element ports but, unlike
            // ForEachNode, no loop or union ports.
            case ParallelForEachNode:

                ParallelForEachTask parallelForEachTask = (ParallelForEachTask) node.iwirTask;

                // parse input ports
                for (InputPort p : parallelForEachTask.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }

                // parse output ports
                for (OutputPort p : parallelForEachTask.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                // parse loop elements
                for (LoopElement p : parallelForEachTask.getLoopElements()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getLoopElements().add(irPort);
                }

                break;

            // Parallel for loops get input and output ports plus a loop counter handled as in
            // ForNode, with no loop or union ports.
            case ParallelForNode:

                ParallelForTask parallelForTask = (ParallelForTask) node.iwirTask;

                // parse input ports
                for (InputPort p : parallelForTask.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }

                // parse output ports
                for (OutputPort p : parallelForTask.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                // parse loop counter
                IrPort loopCounterPort2 = IrPort.createIrPort(parallelForTask.getLoopCounter(), node, program);

                // set loop counter
                node.setLoopCounter(loopCounterPort2);

                // get loop counter "From" port
                AbstractPort fromPort2 = parallelForTask.getLoopCounter().getFromPort();
                if (fromPort2 != null) {
                    IrPort IrPortFrom2 = IrPort.createIrPort(fromPort2, node, program);
                    node.setLoopCounterFrom(IrPortFrom2);

                }

                // get loop counter "To" port
                AbstractPort toPort2 = parallelForTask.getLoopCounter().getToPort();
                if (toPort2 != null) {
                    IrPort IrPortTo2 = IrPort.createIrPort(toPort2, node, program);
                    node.setLoopCounterTo(IrPortTo2);
                }

                // get loop counter "Step" port
                AbstractPort stepPort2 = parallelForTask.getLoopCounter().getStepPort();
                if (stepPort2 != null) {
                    IrPort IrPortStep2 = IrPort.createIrPort(stepPort2, node, program);
                    node.setLoopCounterStep(IrPortStep2);
                }

                break;

            // While loops get input, output, loop and union ports; no loop counter or loop
            // elements are read for them.
            case WhileNode:

                WhileTask whileTask = (WhileTask) node.iwirTask;

                // parse input ports
                for (InputPort p : whileTask.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }

                // parse output ports
                for (OutputPort p : whileTask.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                // parse loop ports
                for (LoopPort p : whileTask.getLoopPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getLoopPorts().add(irPort);
                }

                // parse union ports
                for (UnionPort p : whileTask.getUnionPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getUnionPorts().add(irPort);
                }

                break;

            // Atomic tasks get only input and output ports.
            case AtomicNode:

                Task atomicTask = (Task) node.iwirTask;

                // parse input ports
                for (InputPort p : atomicTask.getInputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getInputPorts().add(irPort);
                }

                // parse output ports
                for (OutputPort p : atomicTask.getOutputPorts()) {

                    IrPort irPort = IrPort.createIrPort(p, node, program);

                    node.getOutputPorts().add(irPort);
                }

                break;

            // Reached for UnknownNode, the only constant without a case, and throws before any
            // port is created.
            default:

                throw new RuntimeException("Unknown node type.");
        }


    }

}
