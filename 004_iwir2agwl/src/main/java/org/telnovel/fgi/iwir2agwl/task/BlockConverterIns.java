/*
 * Turns a list of IWIR tasks that sit inside one compound parent into AGWL activities. The
 * three-argument constructor reserves unique names for the ENTRY, EXIT and TMP dummy nodes, then
 * builds three structures: a map from activity name to task, a dependency graph from the parent's
 * data and control links, and a graph of control links only. compile() passes both graphs, the
 * dummy names and the detected do-while patterns to GraphAnalyzer, which returns an ActivityNode
 * tree. convert() then walks that tree recursively and resolves the leaves back to tasks through
 * the map. Graph nodes and map keys both come from AbstractTaskCompiler.getID, so they must match.
 */
package org.telnovel.fgi.iwir2agwl.task;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.DAGActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.ParallelActivity;
import org.askalon.agwl.cgwd.activity.SequenceActivity;
import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.ControlLink;
import org.telnovel.fgi.iwir.DataLink;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.WhileTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.Graph;

final class BlockConverterIns {

    private IWIRCompilerIns compiler;
    private AbstractCompoundTask _parent;
    private List<AbstractTask> _block;
    /**
     * Keys are the getID names of the tasks in _block. convertAtomic and convertDoWhile use it to
     * turn tree ids back into tasks.
     */
    private Map<String, AbstractTask> map;
    /**
     * Holds data and control dependencies, closed by ENTRY and EXIT so that every node lies on
     * some path from ENTRY to EXIT.
     */
    private Graph<String> graph;
    /**
     * Holds control links only. Only links to or from the parent are rewritten to ENTRY or EXIT,
     * and no ENTRY or EXIT edges are filled in.
     */
    private Graph<String> controlledGraph;
    /**
     * Each dummy name is fixed once per instance in the constructor and must differ from every
     * real task name. Otherwise a dummy would merge with a real node in the graphs.
     */
    public final String ENTRY;
    public final String EXIT;
    public final String TMP;

    /**
     * Takes a prebuilt map and prebuilt graphs as given, so they must already use this instance's
     * ENTRY and EXIT names.
     */
    public BlockConverterIns(IWIRCompilerIns compiler, AbstractCompoundTask _parent,
                             List<AbstractTask> _block, Map<String, AbstractTask> map, Graph<String> graph, Graph<String> controlledGraph) {
        final String entryName = "ENTRY";
        final String exitName = "EXIT";
        final String tmpName = "TMP";
        // When a task is already called "ENTRY", the compiler generates a fresh name instead, so
        // the dummy never collides with that task.
        ENTRY = compiler.isUniqueTaskName(entryName) ? entryName : compiler.generateTaskName(
            entryName);
        EXIT = compiler.isUniqueTaskName(exitName) ? exitName : compiler.generateTaskName(exitName);
        TMP = compiler.isUniqueTaskName(tmpName) ? tmpName : compiler.generateTaskName(tmpName);
        this.compiler = compiler;
        this._parent = _parent;
        this._block = _block;
        this.map = map;
        this.graph = graph;
        this.controlledGraph = controlledGraph;
    }

    /**
     * Rebuilds the map from _block but takes both graphs as given.
     */
    public BlockConverterIns(IWIRCompilerIns compiler, AbstractCompoundTask _parent,
                             List<AbstractTask> _block, Graph<String> graph, Graph<String> controlledGraph) {
        final String entryName = "ENTRY";
        final String exitName = "EXIT";
        final String tmpName = "TMP";
        ENTRY = compiler.isUniqueTaskName(entryName) ? entryName : compiler.generateTaskName(
            entryName);
        EXIT = compiler.isUniqueTaskName(exitName) ? exitName : compiler.generateTaskName(exitName);
        TMP = compiler.isUniqueTaskName(tmpName) ? tmpName : compiler.generateTaskName(tmpName);
        this.compiler = compiler;
        this._parent = _parent;
        this._block = _block;
        this.map = buildMap(compiler, _block);
        this.graph = graph;
        this.controlledGraph = controlledGraph;
    }

    /**
     * Prepares the compilation of a list of IWIR tasks. The task graph and the control graph of
     * the block are built from the links inside _parent.
     *
     * @param compiler The IWIRCompilerInstance started the compilation that uses this compiler
     * @param _parent  the task where the tasks in _block are contained in. This task do not has
     *                 himself to be part of the compilation, but it is used to determine the
     *                 entries/exits of the _block.
     * @param _block   the list of IWIR tasks that where contained in _parent that should be really
     *                 compiled to an activity block.
     */
    public BlockConverterIns(IWIRCompilerIns compiler, AbstractTask _parent,
                             List<AbstractTask> _block) {
        final String entryName = "ENTRY";
        final String exitName = "EXIT";
        final String tmpName = "TMP";
        ENTRY = compiler.isUniqueTaskName(entryName) ? entryName : compiler.generateTaskName(
            entryName);
        EXIT = compiler.isUniqueTaskName(exitName) ? exitName : compiler.generateTaskName(exitName);
        TMP = compiler.isUniqueTaskName(tmpName) ? tmpName : compiler.generateTaskName(tmpName);
        this.compiler = compiler;
        this._block = _block;
        // _parent must be an AbstractCompoundTask, because the links are read from it. Any other
        // task type fails with a ClassCastException.
        this._parent = (AbstractCompoundTask) _parent;
        map = buildMap(compiler, _block);
        // The dummy names are assigned above before this call because addLink and buildGraph
        // insert ENTRY and EXIT into the graph.
        graph = buildGraph((AbstractCompoundTask) _parent, _block);
        controlledGraph = buildControllGraph((AbstractCompoundTask) _parent, _block);
    }

    /**
     * The dummies set tells the analyzer which graph nodes stand for no real task.
     */
    public List<GenericActivity> compile() {
        Set<String> dummies = new HashSet<String>();
        dummies.add(ENTRY);
        dummies.add(EXIT);
        dummies.add(TMP);
        Map<String, List<String>> doWhiles = findDoWhiles();
        GraphAnalyzer<String> gr = new GraphAnalyzer<String>(graph, controlledGraph, dummies,
            doWhiles);
        // The root covers the whole block. Each node type in the tree selects one of the convert
        // methods below.
        ActivityNode<String> root = gr.analyze();
        return this.convert(root);
    }

    public Map<String, List<String>> findDoWhiles() {
         return DoWhileConverter.findDoWhiles(compiler, _block);
    }

    /**
     * Every branch returns a list rather than one activity, so sequence contents can be spliced
     * flat into their enclosing list.
     */
    private List<GenericActivity> convert(ActivityNode<String> node) {
        switch (node.getType()) {
            case ATOMIC:
                return convertAtomic(node);
            case BLOCK:
                return convertBlock((BlockSequenceNode<String>) node);
            case SEQ:
                return convertSequence((SequenceNode<String>) node);
            case DOWHILE:
                return convertDoWhile((DoWhileNode<String>) node);
            case PARALLEL:
                return convertParallel((ParallelNode<String>) node);
            case DAG:
                return convertDAG((DAGNode<String>) node);
            case DUMMY:
                return convertDummy((DummyNode<String>)node);
            default:
                throw new AssertionError("yet not implemented");
        }
    }

    /**
     * The node id must be a key of map. A missing key yields null, which matches no instanceof
     * test in compileTask and so ends in its AssertionError.
     */
    private List<GenericActivity> convertAtomic(ActivityNode<String> node) {
        return AbstractTaskCompiler.compileTask(getCompiler(), map.get(node.getId()));
    }
    
    /**
     * Dummy nodes exist only for the graph structure, so they produce no activity at all.
     */
    private List<GenericActivity> convertDummy(DummyNode<String> node) {
        return new LinkedList<GenericActivity>();
    }

    /**
     * Unlike convertSequence, the children are wrapped in a single SequenceActivity with a
     * generated "seq" name, so the group stays one unit in its parent.
     */
    private List<GenericActivity> convertBlock(BlockSequenceNode<String> node) {
        ActivityBlock block = new ActivityBlock();
        for (ActivityNode<String> n : node.getSequence()) {
            block.addAll(convert(n));
        }
        SequenceActivity activity = new SequenceActivity(
            compiler.generateTaskName("seq"));
        activity.setSequenceBody(block);
        List<GenericActivity> res = new LinkedList<GenericActivity>();
        res.add(activity);
        return res;
    }

    private List<GenericActivity> convertDoWhile(DoWhileNode<String> doWhile) {
        // The id must map to a WhileTask, and the whole loop is compiled by DoWhileConverter.
        WhileTask whilet = (WhileTask) map.get(doWhile.getId());
        return DoWhileConverter.compile(compiler, whilet);
    }

    /**
     * Flattens the converted children in order, with no wrapping activity.
     */
    private List<GenericActivity> convertSequence(SequenceNode<String> sequence) {
        List<GenericActivity> activities = new LinkedList<GenericActivity>();
        for (ActivityNode<String> node : sequence.getSequence()) {
            activities.addAll(convert(node));
        }
        return activities;
    }

    public List<GenericActivity> convertParallel(ParallelNode<String> parallel) {
        List<GenericActivity> activities = new LinkedList<GenericActivity>();
        // The entry and exit nodes are emitted before and after the ParallelActivity. They are
        // skipped when they are dummies such as ENTRY or EXIT.
        if (!(parallel.getEntry() instanceof DummyNode)) {
            activities.addAll(convert(parallel.getEntry()));
        }
        ParallelActivity pactivity = new ParallelActivity();
        pactivity.setName(compiler.generateTaskName("parallel"));
        // Each section becomes its own ActivityBlock, and a section may hold several activities.
        for (ActivityNode<String> node : parallel.getSections()) {
            ActivityBlock block = new ActivityBlock();
            block.addAll(convert(node));
            pactivity.addParallelSection(block);
        }
        activities.add(pactivity);
        if (!(parallel.getExit() instanceof DummyNode)) {
            activities.addAll(convert(parallel.getExit()));
        }
        return activities;
    }

    public List<GenericActivity> convertDAG(DAGNode<String> dag) {
        DAGActivity res = new DAGActivity();
        res.setName(compiler.generateTaskName("dag"));
        // Node names get the DAG's generated name plus ":" as a prefix. If that name were d,
        // element A becomes node d:A. Predecessors get the same prefix, so each reference matches
        // a node name inside this DAG.
        String prefix = res.getName() + ":";
        for (ActivityNode<String> e : dag.elements()) {
            org.askalon.agwl.cgwd.activity.DAGNode node = new org.askalon.agwl.cgwd.activity.DAGNode();
            node.setName(prefix + e.getId());
            // Predecessor ids come from the DAGNode's own graph. Ids without an entry there give
            // no predecessors, and the node then starts without waiting.
            for (String pred : dag.getPredecessors(e.getId())) {
                node.addPredecessor(prefix + pred);
            }
            ActivityBlock block = new ActivityBlock();
            block.addAll(convert(e));
            node.setNodeBody(block);
            res.addDagNode(node);
        }
        // Returns a fixed-size list holding the single DAGActivity.
        return Arrays.asList((GenericActivity) res);
    }

    public IWIRCompilerIns getCompiler() {
        return compiler;
    }

    public Graph<String> getGraph() {
        return new Graph<String>(graph);
    }

    /**
     * Returns a new HashMap, so changes to the returned map do not reach this converter's map. The
     * task objects themselves are still shared.
     */
    public Map<String, AbstractTask> getMap() {
        return new HashMap<String, AbstractTask>(map);
    }

    public AbstractCompoundTask get_parent() {
        return _parent;
    }

    /**
     * Trace for tasks A and B linked A→B: the first loops add A→B. A has no predecessor, so
     * ENTRY→A is added. B has no successor, so B→EXIT is added.
     */
    public Graph<String> buildGraph(AbstractCompoundTask _parent, Collection<? extends AbstractTask> _block) {
        Graph<String> graph = new Graph<String>();
        for (DataLink _l : _parent.getDataLinks()) {
            String src = AbstractTaskCompiler.getID(compiler, _l.getFromPort().getMyTask());
            String dst = AbstractTaskCompiler.getID(compiler, _l.getToPort().getMyTask());
            addLink(_parent, _block, src, dst, graph);
        }
        for (ControlLink _l : _parent.getControlLinks()) {
            String src = AbstractTaskCompiler.getID(compiler, _l.getFromTask());
            String dst = AbstractTaskCompiler.getID(compiler, _l.getToTask());
            addLink(_parent, _block, src, dst, graph);
        }
        // A task with no links at all would be missing from the graph. Adding ENTRY→task makes it
        // a node, and the loop below then adds task→EXIT.
        for (AbstractTask child : _block) {
            String uniqueId = AbstractTaskCompiler.getID(compiler, child);
            if (!graph.contains(uniqueId)) {
                graph.addSuccessor(ENTRY, uniqueId);
            }
        }
        // Walks the nodes of a snapshot, because the loop body adds edges to graph while it runs.
        Graph<String> tmp = new Graph<String>(graph);
        for (String node : tmp.getNodes()) {
            if (!node.equals(EXIT)) {
                Set<String> succs = graph.getSuccessors(node);
                if (succs == null || succs.size() < 1) {
                    graph.addSuccessor(node, EXIT);
                }
            }
            if (!node.equals(ENTRY)) {
                Set<String> pred = graph.getPredecessors(node);
                if (pred == null || pred.size() < 1) {
                    graph.addSuccessor(ENTRY, node);
                }
            }
        }

        return graph;
    }

    /**
     * Links from the parent become ENTRY and links to the parent become EXIT through addLink. No
     * other dummy edges are added.
     */
    public Graph<String> buildControllGraph(AbstractCompoundTask _parent, Collection<? extends AbstractTask> _block) {
        Graph<String> graph = new Graph<String>();
        for (ControlLink _l : _parent.getControlLinks()) {
            String src = AbstractTaskCompiler.getID(compiler, _l.getFromTask());
            String dst = AbstractTaskCompiler.getID(compiler, _l.getToTask());
            addLink(_parent, _block, src, dst, graph);
        }
        return graph;
    }

    private void addLink(AbstractCompoundTask _parent, Collection<? extends AbstractTask> _block, String src, String dst, Graph<String> graph) {
        // Self-links are dropped. A link whose source is the parent itself is read as coming from
        // ENTRY.
        if (!src.equals(dst)) {
            if (src.equals(AbstractTaskCompiler.getID(compiler, _parent))) {
                src = ENTRY;
            }
            boolean linked = true;
            // For an IfTask parent, a link is kept only when its target is in _block. The check
            // runs before dst is replaced by EXIT, so a link to the IfTask itself is dropped
            // unless the IfTask is in _block.
            if (_parent instanceof IfTask) {
                linked = false;
                for (AbstractTask t : _block) {
                    if (AbstractTaskCompiler.getID(compiler, t).equals(dst)) {
                        linked = true;
                    }
                }
            }
            if (linked) {
                if (dst.equals(AbstractTaskCompiler.getID(compiler, _parent))) {
                    dst = EXIT;
                }
                graph.addSuccessor(src, dst);
            }
        }
    }

    /**
     * getID returns the task name when it is unique and the uniqueId otherwise. If two tasks in
     * _block still get the same key, the later one overwrites the earlier.
     */
    private static Map<String, AbstractTask> buildMap(IWIRCompilerIns compiler,
                                                      List<AbstractTask> _block) {
        Map<String, AbstractTask> map = new HashMap<String, AbstractTask>();
        for (AbstractTask _t : _block) {
            map.put(AbstractTaskCompiler.getID(compiler, _t), _t);
        }
        return map;
    }
}
