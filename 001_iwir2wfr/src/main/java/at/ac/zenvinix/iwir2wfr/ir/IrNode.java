/*
 * Models one task of the intermediate workflow representation and holds it in two structures at
 * once. The first is a tree, in which each node has a parent and a vector of children for each
 * branch; the second is a graph of control and data predecessor and successor sets. Each node also
 * carries its port vectors, its loop counter ports, its port structs and the names of its
 * generated hook functions. Getters hand out the live collections, which callers such as
 * IrPort.parseIrNodePorts fill directly, and nothing here keeps the two ends of an edge or of a
 * parent link in step. getSuccessors and getPredecessors merge data and control edges, optionally
 * keeping only nodes that share this node's parent, and the index methods find a node's position
 * in those merged results.
 */
package at.ac.zenvinix.iwir2wfr.ir;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.telnovel.fgi.iwir.AbstractTask;

/**
 * Identity matters throughout this class: the edge sets, the port maps and the parent comparisons
 * in getSuccessors and getPredecessors all work on node references, and no equals or hashCode is
 * defined here.
 */
public class IrNode {

    //
    // Related class definitions
    //

    /**
     * Enumeration of tasks node types
     */
    public enum NodeType {
        /**
         * Every constant except UnknownNode selects a case in IrPort.parseIrNodePorts, which casts
         * iwirTask to the IWIR class of that case, so the node type must agree with the task
         * object.
         */
        BlockScopeNode,
        ForEachNode,
        ForNode,
        IfNode,
        ParallelForEachNode,
        ParallelForNode,
        WhileNode,
        AtomicNode,
        /**
         * Has no case in IrPort.parseIrNodePorts, so parsing the ports of such a node reaches its
         * default branch and throws a RuntimeException.
         */
        UnknownNode,
    }

    /**
     * Information about an atomic task implementation
     */
    public static class TaskImplementation {

        /**
         * Task implementation types (currently only pthread is supplied)
         */
        public enum TaskImplementationType {
            PThreadImplementation  // c implementation for pthreads
        }

        /**
         * Task implementation type
         */
        public TaskImplementationType implementationType;
        /**
         * Name of the function used to execute the task
         */
        public String execHookFuncName;

    }

    /**
     * Information about a data link
     */
    public static class DataLink {

        /**
         * Source port
         */
        public IrPort fromPort;
        /**
         * Destination port
         */
        public IrPort toPort;
        /**
         * Source node
         */
        public IrNode fromNode;
        /**
         * Destination node
         */
        public IrNode toNode;

    }

    //
    // Private members
    //

    /**
     * Next node id
     */
    private static long nextID = 1;

    /**
     * Node id
     */
    protected long id;

    /**
     * Node name
     */
    protected String nodeName;
    /**
     * Node type
     */
    protected NodeType nodeType;

    /**
     * Reference to the IWIR task description
     */
    protected AbstractTask iwirTask;

    //
    //  Node hierarchy
    //

    /**
     * Parent task node
     */
    protected IrNode parent;

    /**
     * Task children (per branch)
     */
    protected Map<Integer, Vector<IrNode>> children = new HashMap<Integer, Vector<IrNode>>();

    /**
     * Number of branches (possible children)
     */
    protected int branchCount = 0;
    /**
     * in which parent branch is placed this node
     */
    protected int parentBranch = 0;

    /**
     * Defaults to false and changes only through setParallel; the constructors do not derive it
     * from nodeType, so a ParallelForNode or ParallelForEachNode reports false until a caller sets
     * it.
     */
    protected boolean parallelFlag;

    //
    // Node ports
    //

    // Ports of the node

    /**
     * Vector of node's input ports
     */
    protected Vector<IrPort> inputPorts = new Vector<IrPort>();
    /**
     * Vector of node's output ports
     */
    protected Vector<IrPort> outputPorts = new Vector<IrPort>();
    /**
     * Vector of node's output union ports
     */
    protected Vector<IrPort> unionPorts = new Vector<IrPort>();
    /**
     * Vector of node's loop output ports
     */
    protected Vector<IrPort> loopPorts = new Vector<IrPort>();
    /**
     * Vector of node's loop elements output ports
     */
    protected Vector<IrPort> loopElements = new Vector<IrPort>();
    /**
     * Node's loop counter port
     */
    protected IrPort loopCounter = null;
    /**
     * Node's loop counter from port
     */
    protected IrPort loopCounterFrom = null;
    /**
     * Node's loop counter to port
     */
    protected IrPort loopCounterTo = null;
    /**
     * Node's loop counter step port
     */
    protected IrPort loopCounterStep = null;
    /**
     * Vector of node's unknown ports
     */
    protected Vector<IrPort> unknownPorts = new Vector<IrPort>();
    /**
     * Node's input port struct
     */
    protected IrPortStruct inPortStruct = null;
    /**
     * Node's output port struct
     */
    protected IrPortStruct outPortStruct = null;

    // incomming and outgoing edges

    /**
     * Incoming control edges
     */
    protected Set<IrNode> controlPredecessors = new HashSet<IrNode>();
    /**
     * Outgoing control edges
     */
    protected Set<IrNode> controlSuccessors = new HashSet<IrNode>();
    /**
     * Incoming data edges
     */
    protected Set<IrNode> dataPredecessors = new HashSet<IrNode>();
    /**
     * Outgoing data edges
     */
    protected Set<IrNode> dataSuccessors = new HashSet<IrNode>();
    /**
     * Data links
     */
    protected Set<DataLink> dataLinks = new HashSet<DataLink>();

    /**
     * Incoming port map - to which predecessor are associated
     * which ports
     */
    protected Map<IrNode, Vector<IrPort>> inPortNodeMap = new HashMap<IrNode, Vector<IrPort>>();

    /**
     * Outgoing counterpart of inPortNodeMap, keyed by node with a Vector of ports for each; this
     * class never writes to it, so it is filled only through the live map returned by
     * getOutPortNodeMap.
     */
    protected Map<IrNode, Vector<IrPort>> outPortNodeMap = new HashMap<IrNode, Vector<IrPort>>();

    //
    // Hook functions
    //

    /**
     * Name of the hook function setting task inputs
     */
    protected String inputHookName = null;
    /**
     * Name of the hook function getting task outputs
     */
    protected String outputHookName = null;
    /**
     * Name of the hook function evaluating the "for" count value
     */
    protected String forCounterHookName = null;
    /**
     * Name of the hook function evaluating the number of
     * "for each" iterations
     */
    protected String loopIterationHookName = null;
    /**
     * Name of the hook function evaluating the "while" condition
     */
    protected String whileConditionHookName = null;
    /**
     * Name of the hook function evaluating the "if" condiiton
     */
    protected String branchConditionHookName = null;

    /**
     * Atomic task execution HOOK function name
     */
    protected String execHookName = null;
    /**
     * Atomic task implementation table name
     */
    protected String implementationTableName = null;
    /**
     * Number of task implementations
     */
    int numberOfImplementations = 0;

    /**
     * Task implementation data structure name
     */
    protected String taskImplementationStructName = null;

    //
    //  Task implementations
    //

    protected Vector<TaskImplementation> taskImplementations = new Vector<IrNode.TaskImplementation>();

    //
    // Public methods
    //

    /**
     * Main constructor
     * @param nodeName Node name
     */
    public IrNode(String nodeName, NodeType nodeType,
            AbstractTask iwirTask, IrNode parent)  {

        // Delegates with a branch count of one, so a node built this way always has exactly one
        // children vector, under key 0.
        this(nodeName, nodeType, iwirTask, parent, 1);
    }

    public IrNode(String nodeName, NodeType nodeType,
            AbstractTask iwirTask, IrNode parent, int branchCount)  {

        // create id
        synchronized (this) {
            // Ids come from a counter shared by all nodes that starts at 1; each construction
            // takes the current value and advances it, so the first node gets 1 and the second
            // gets 2, unless setId later overrides one.
            this.id = IrNode.nextID++;
        }

        // set members
        this.nodeName = nodeName;
        this.nodeType = nodeType;
        this.iwirTask = iwirTask;
        // Only the child's side of the link is recorded and the parent's children vectors are not
        // touched, so the caller must add the node to parent.getChildren(branch) and call
        // setParentBranch with the same branch to keep both sides in step.
        this.parent = parent;
        // branchCount also fixes the key range of children: the loop below creates an empty vector
        // for every key from 0 to branchCount - 1, for example keys 0 and 1 for a node built with
        // 2, and no keys at all for 0.
        this.branchCount = branchCount;

        // create structures
        for (int t = 0; t < branchCount; t++)
            children.put(t, new Vector<IrNode>());
    }

    /**
     * Get node id
     * @return Node id
     */
    public long getId() {

        return this.id;
    }

    /**
     * Set node id
     * @param id Node id
     */
    public void setId(long id) {

        // Replaces the counter-assigned id without moving the shared counter, so an id set here
        // may equal one that a later constructor hands out.
        this.id = id;
    }

    /**
     * Get node name
     * @return Node name
     */
    public String getNodeName() {

        return this.nodeName;
    }

    /**
     * Set node name
     * @param nodeName Name of the node
     */
    public void setNodeName(String nodeName) {

        this.nodeName = nodeName;
    }

    /**
     * Get type of the node
     * @return Type of the node
     */
    public NodeType getNodeType() {

        return this.nodeType;
    }

    /**
     * Set node type
     * @param nodeType Node type
     */
    public void setNodeType(NodeType nodeType) {

        this.nodeType = nodeType;
    }

    /**
     * Get reference to the IWIR task
     * @return Reference to the IWIR task
     */
    public AbstractTask getIwirTask() {

        return this.iwirTask;
    }

    /**
     * Set reference to the IWIR task
     * @param iwirTask Reference to the IWIR task
     */
    public void setIwirTask(AbstractTask iwirTask) {

        this.iwirTask = iwirTask;
    }

    /**
     * Get children nodes
     * @param branch Branch number
     * @return Child nodes
     */
    public Vector<IrNode> getChildren(int branch) {

        // Returns the live vector for that branch, so adding to it changes this node's children; a
        // branch outside 0 to branchCount - 1 has no entry, and HashMap.get then yields null.
        return this.children.get(branch);
    }

    /**
     * Get reference to the parent node
     * @return Reference to the parent node
     */
    public IrNode getParent() {

        return this.parent;
    }

    /**
     * Set reference to the parent node
     * @param parent Reference to the parent node
     */
    public void setParent(IrNode parent) {

        // Changes only this reference: the node stays in the old parent's children vector, and
        // parentBranch keeps its value until it is updated separately.
        this.parent = parent;
    }

    /**
     * Get number of child branches of this node
     * @return Number of child branches
     */
    public int getBranchCount() {

        // No setter exists, so this keeps its constructor value and matches the number of keys in
        // children.
        return this.branchCount;
    }

    public int inParentBranch() {

        // Index of the parent's children vector that holds this node, as last given to
        // setParentBranch; it is 0 if that was never called.
        return this.parentBranch;
    }

    public void setParentBranch(int branch) {

        this.parentBranch = branch;
    }

    /**
     * Get vector of node's input ports
     * @return Vector of node's input ports
     */
    public Vector<IrPort> getInputPorts() {

        // Returns the live vector; IrPort.parseIrNodePorts appends one port per IWIR input port,
        // in IWIR order, and the output, union, loop and loop element getters below work the same
        // way for their own vectors.
        return this.inputPorts;
    }

    /**
     * Get vector of node's output ports
     * @return Vector of node's output ports
     */
    public Vector<IrPort> getOutputPorts() {

        return this.outputPorts;
    }

    /**
     * Get vector of node's union ports
     * @return Vector of node's ports
     */
    public Vector<IrPort> getUnionPorts() {

        return this.unionPorts;
    }

    /**
     * Get vector of node's loop ports
     * @return Vector of node's ports
     */
    public Vector<IrPort> getLoopPorts() {

        return this.loopPorts;
    }

    /**
     * Get vector of node's loop element ports
     * @return Vector of node's ports
     */
    public Vector<IrPort> getLoopElements() {

        return this.loopElements;
    }

    /**
     * Get loop counter port
     * @return Loop counter port
     */
    public IrPort getLoopCounter() {

        // Null until set; IrPort.parseIrNodePorts sets it only for ForNode and ParallelForNode, so
        // nodes of every other type keep null here.
        return this.loopCounter;
    }

    /**
     * Set loop counter port
     * @param port Loop counter
     */
    public void setLoopCounter(IrPort port) {

        this.loopCounter = port;
    }

    /**
     * Get loop counter "from" port
     * @return Loop counter port
     */
    public IrPort getLoopCounterFrom() {
        // Stays null when the IWIR loop counter has no from port, because parseIrNodePorts creates
        // and sets this port only when one exists; the to and step ports below follow the same
        // rule.
        return loopCounterFrom;
    }

    /**
     * Set loop counter "from" port
     * @param loopCounterFrom Loop counter "from" port
     */
    public void setLoopCounterFrom(IrPort loopCounterFrom) {
        this.loopCounterFrom = loopCounterFrom;
    }

    /**
     * Get loop counter "to" port
     * @return Loop counter port
     */
    public IrPort getLoopCounterTo() {
        return loopCounterTo;
    }

    /**
     * Set loop counter "to" port
     * @param loopCounterTo Loop counter "to" port
     */
    public void setLoopCounterTo(IrPort loopCounterTo) {
        this.loopCounterTo = loopCounterTo;
    }

    /**
     * Get loop counter "step" port
     * @return Loop counter port
     */
    public IrPort getLoopCounterStep() {
        return loopCounterStep;
    }

    /**
     * Set loop counter "step" port
     * @param loopCounterStep Loop counter "step" port
     */
    public void setLoopCounterStep(IrPort loopCounterStep) {
        this.loopCounterStep = loopCounterStep;
    }

    /**
     * Get vector of node's unknown ports
     * @return Vector of node's ports
     */
    public Vector<IrPort> getUnknownPorts() {

        // IrPort.parseIrNodePorts never fills this vector, so only callers write to it, through
        // this live reference.
        return this.unknownPorts;
    }

    /**
     * Get input port struct
     * @return Port struct
     */
    public IrPortStruct getInPortStruct() {

        // Null until setInPortStruct is called, since no method here creates the struct; the
        // output struct below behaves the same way.
        return this.inPortStruct;
    }

    /**
     * Set input port struct
     * @param inPortStruct Input port struct
     */
    public void setInPortStruct(IrPortStruct inPortStruct) {

        this.inPortStruct = inPortStruct;
    }

    /**
     * Get output port struct
     * @return Port struct
     */
    public IrPortStruct getOutPortStruct() {

        return this.outPortStruct;
    }

    /**
     * Set output port struct
     * @param outPortStruct Output port struct
     */
    public void setOutPortStruct(IrPortStruct outPortStruct) {

        this.outPortStruct = outPortStruct;
    }

    /**
     * Gets control predecessors of this node
     * @return Set of control predecessor nodes
     */
    public Set<IrNode> getControlPredecessors() {

        // Live set whose edges are not mirrored: adding a node here leaves that node's
        // controlSuccessors unchanged, so callers must update both ends themselves. The other
        // three edge getters behave alike.
        return this.controlPredecessors;
    }

    /**
     * Gets control successors of this node
     * @return Set of control successor nodes
     */
    public Set<IrNode> getControlSuccessors() {

        return this.controlSuccessors;
    }

    /**
     * Gets data predecessors of this node
     * @return Set of data predecessor nodes
     */
    public Set<IrNode> getDataPredecessors() {

        return this.dataPredecessors;
    }

    /**
     * Gets data successors of this node
     * @return Set of data successor nodes
     */
    public Set<IrNode> getDataSuccessors() {

        return this.dataSuccessors;
    }

    /**
     * Get successors of the node
     * @param sameLevelOnly Return successors from the same level
     * @return Set of sucessors
     */
    public Set<IrNode> getSuccessors(boolean sameLevelOnly) {

        // Data successors are added first, then the control successors that are not already
        // present; the HashSet also absorbs a node linked by both kinds of edge.
        Set<IrNode> succs = new HashSet<IrNode>();

        for (IrNode n : this.dataSuccessors) {

            // Skips a data successor only when sameLevelOnly is set and its parent differs, by
            // reference, from this node's parent; with sameLevelOnly false, every data successor
            // is kept.
            if (!((n.getParent() != this.getParent()) && sameLevelOnly))
                succs.add(n);
        }

        for (IrNode n : this.controlSuccessors) {

            // Applies the same level test as for data successors, in positive form: the node is
            // kept if its parent is this node's parent or if the level filter is off. For example,
            // with sameLevelOnly true, a sibling S and a child C of another block, only S is
            // returned.
            if (!succs.contains(n) && ((n.getParent() == this.getParent()) || !sameLevelOnly))
                succs.add(n);
        }

        return succs;
    }

    /**
     * Get index of the successor node from the successor set
     * @param succ Successor node
     * @param sameLevelOnly Return ocurrance from the same level only
     * @return Successor index. If you return -1, node has not been founs
     */
    public int getSuccessorIndex(IrNode succ, boolean sameLevelOnly) {

        // Rebuilds the successor set on every call and counts the entries the iteration visits
        // before reaching succ by reference, so the index follows the HashSet iteration order of
        // that freshly built set.
        Set<IrNode> succs = this.getSuccessors(sameLevelOnly);

        int i = 0;
        boolean found = false;
        for (IrNode n : succs) {
            if (n == succ) {
                found = true;
                break;
            } else
                i++;
        }

        // Returns -1 when succ is absent, for instance when it is a successor on another level and
        // sameLevelOnly is true.
        if (found)
            return i;
        else
            return -1;
    }

    /**
     * Get predecessors of the node
     * @param sameLevelOnly Return predecessors from the same level
     * @return Set of predecessors
     */
    public Vector<IrNode> getPredecessors(boolean sameLevelOnly) {

        // A Vector keeps insertion order: data predecessors come first, in their HashSet iteration
        // order, then control predecessors, with the same sameLevelOnly filter as in
        // getSuccessors.
        Vector<IrNode> preds = new Vector<IrNode>();

        for (IrNode n : this.dataPredecessors) {
            if (!((n.getParent() != this.getParent()) && sameLevelOnly))
                preds.add(n);
        }

        for (IrNode n : this.controlPredecessors) {
            // The contains check stops a node linked by both a data and a control edge from
            // appearing twice in the vector.
            if (!preds.contains(n) && ((n.getParent() == this.getParent()) || !sameLevelOnly))
                preds.add(n);

        }

        return preds;
    }

    /**
     * Get index of the predecessor node from the predecessor set
     * @param pred Predecessor node
     * @param sameLevelOnly Return ocurrance from the same level only
     * @return Predecessor index. If you return -1, node has not been found
     */
    public int getPredecessorsIndex(IrNode pred, boolean sameLevelOnly) {

        // Walks the same ordered vector that getPredecessors builds and counts the entries passed
        // before pred.
        Vector<IrNode> preds = this.getPredecessors(sameLevelOnly);

        int i = 0;
        boolean found = false;
        for (IrNode n : preds) {
            if (n == pred) {
                found = true;
                break;
            } else {
                // This node itself, present when it is its own predecessor, is passed without
                // being counted. So for the vector A, this, B the index of B is 1, not 2, and
                // searching for this node itself returns the number of entries before it.
                if (n != this) {
                    i++;
                } else {
                    // skip self referenced nodes
                }
            }
        }

        // A result of -1 means pred is not in the vector built for that sameLevelOnly value.
        if (found)
            return i;
        else
            return -1;
    }

    /**
     * Get data links
     * @return Set of data links
     */
    public Set<DataLink> getDataLinks() {

        // Live set; DataLink defines no equals or hashCode, so two links with the same ports and
        // nodes are still separate entries.
        return this.dataLinks;
    }

    /**
     * Get input hook name
     * @return Input hook name
     */
    public String getInputHookName() {

        // This and the other hook names below start as null and are only stored and returned; no
        // method in this class builds or checks them.
        return this.inputHookName;
    }

    /**
     * Set input hook name
     * @param inputHookName Input hook name
     */
    public void setInputHookName(String inputHookName) {

        this.inputHookName = inputHookName;
    }

    /**
     * Get output hook name
     * @return Output hook name
     */
    public String getOutputHookName() {

        return this.outputHookName;
    }

    /**
     * Set output hook name
     * @param outputHookName Output hook name
     */
    public void setOutputHookName(String outputHookName) {

        this.outputHookName = outputHookName;
    }

    /**
     * Get hook name for forCounter function
     * @return Hook name for forCounter function
     */
    public String getForCounterHookName() {

        return this.forCounterHookName;
    }

    /**
     * Set hook name for forCounter function
     * @param forCounterHookName Hook name for forCounter function
     */
    public void setForCounterHookName(String forCounterHookName) {

        this.forCounterHookName = forCounterHookName;
    }

    /**
     * Get hook name for loop iteration number function
     * @return Hook name for loop iteration number
     */
    public String getLoopIterationHookName() {

        return this.loopIterationHookName;
    }

    /**
     * Set hook name for loop iteration number function
     * @param loopIterationHookName Hook name for loop iteration number
     */
    public void setLoopIterationHookName(String loopIterationHookName) {

        this.loopIterationHookName = loopIterationHookName;
    }

    /**
     * Get hook for while condition
     * @return While condition hook name
     */
    public String getWhileConditionHookName() {

        return this.whileConditionHookName;
    }

    /**
     * Set hook for while condition
     * @param whileConditionHookName While condition hook name
     */
    public void setWhileConditionHookName(String whileConditionHookName) {

        this.whileConditionHookName = whileConditionHookName;
    }

    /**
     * Get hook for branch condition
     * @return Branch condition hook name
     */
    public String getBranchConditionHookName() {

        return this.branchConditionHookName;
    }

    /**
     * Set hook for branch condition
     * @param branchConditionHookName Branch condition hook name
     */
    public void setBranchConditionHookName(String branchConditionHookName) {

        this.branchConditionHookName = branchConditionHookName;
    }

    public Vector<TaskImplementation> getTaskImplementations() {

        // Live vector of TaskImplementation entries, which callers fill.
        return this.taskImplementations;
    }

    public String getTaskImplementationStructName() {

        return this.taskImplementationStructName;
    }

    public void setTaskImplementationStructName(String name) {

        this.taskImplementationStructName = name;
    }

    public String getExecHookName() {

        return this.execHookName;
    }

    public void setExecHookName(String execHookName) {

        this.execHookName = execHookName;
    }

    public String getImplementationTableName() {

        return this.implementationTableName;
    }

    public void setImplementationTableName(String implementationTableName) {

        this.implementationTableName = implementationTableName;
    }

    public int getNumberOfImplementations() {

        // Stored separately from taskImplementations, so it does not track that vector's size
        // unless a caller keeps the two equal.
        return this.numberOfImplementations;
    }

    public void setNumberOfImplementations(int numberOfImplementations) {

        this.numberOfImplementations = numberOfImplementations;
    }

    public Map<IrNode, Vector<IrPort>> getInPortNodeMap() {
        // Returns the live map, keyed by predecessor node with the ports that belong to it;
        // callers add entries directly.
        return inPortNodeMap;
    }

    public Map<IrNode, Vector<IrPort>> getOutPortNodeMap() {
        return outPortNodeMap;
    }

    public boolean isParallel() {
        // Reads parallelFlag, which stays false until setParallel is called.
        return parallelFlag;
    }

    public void setParallel(boolean parallel) {
        this.parallelFlag = parallel;
    }

}
