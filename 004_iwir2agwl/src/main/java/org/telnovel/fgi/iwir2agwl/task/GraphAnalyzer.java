package org.telnovel.fgi.iwir2agwl.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnovel.fgi.iwir2agwl.misc.Graph;

/**
 * The Graph analyzer looks at a graph and tries to figure out any structure
 * inside.
 */
class GraphAnalyzer<T> {
    /** The graph which should be analyzed */
    private Graph<T> graph;
    /**
     * Control flow graph: it gives the roots for block sequences and is copied and cut down for
     * each parallel section.
     */
    private Graph<T> controlledGraph;
    /** The mapping of activity nodes */
    private Map<T, ActivityNode<T>> map = new HashMap<T, ActivityNode<T>>();
    /** List of all nodes which act as a dummy */
    private Set<T> dummies;
    /**
     * Stays an empty map when a constructor without doWhiles is used, so analyzeDoWhile then does
     * nothing.
     */
    private Map<T, List<T>> doWhiles = new HashMap<T, List<T>>();

    /**
     * @param graph
     *            The graph which would be analyzed
     * @param controlledGraph
     *            The control flow graph
     * @param map
     *            The mapping between IDs and Nodes
     * @param dummies
     *            All dummy which had only control flow on it.
     * @param doWhiles
     *            A Do-While pattern. This variable maps each do-while task to
     *            its body tasks
     */
    public GraphAnalyzer(Graph<T> graph, Graph<T> controlledGraph, Map<T, ActivityNode<T>> map, Set<T> dummies,
            Map<T, List<T>> doWhiles) {
        this.graph = graph;
        this.controlledGraph = controlledGraph;
        // The mapping is kept by reference, so nested analyzers created for parallel sections
        // write into the same map.
        this.map = map;
        this.dummies = dummies;
        this.doWhiles = doWhiles;
    }

    /**
     * @param graph
     *            The graph which would be analyzed
     * @param controlledGraph
     *            The control flow graph
     * @param dummies
     *            All dummy which had only control flow on it.
     * @param doWhiles
     *            A Do-While pattern. This variable maps each do-while task to
     *            its body tasks
     */
    public GraphAnalyzer(Graph<T> graph, Graph<T> controlledGraph, Set<T> dummies, Map<T, List<T>> doWhiles) {
        this(graph, controlledGraph, new HashMap<T, ActivityNode<T>>(), dummies, doWhiles);
    }

    /**
     * @param graph
     *            The graph which would be analyzed
     * @param controlledGraph
     *            The control flow graph
     * @param map
     *            The mapping between IDs and Nodes
     * @param dummies
     *            All dummy which had only control flow on it.
     */
    public GraphAnalyzer(Graph<T> graph, Graph<T> controlledGraph, Map<T, ActivityNode<T>> map, Set<T> dummies) {
        this.graph = graph;
        this.controlledGraph = controlledGraph;
        this.map = map;
        this.dummies = dummies;
    }

    /**
     * 
     * @param graph
     *            The graph which would be analyzed
     * @param controlledGraph
     *            The control flow graph
     * @param dummies
     *            All dummy which had only control flow on it.
     */
    public GraphAnalyzer(Graph<T> graph, Graph<T> controlledGraph, Set<T> dummies) {
        this(graph, controlledGraph, new HashMap<T, ActivityNode<T>>(), dummies);
    }

    /**
     * 
     * @param graph
     *            The graph which would be analyzed
     * @param controlledGraph
     *            The control flow graph
     * @param map
     *            The mapping between IDs and Nodes
     */
    public GraphAnalyzer(Graph<T> graph, Graph<T> controlledGraph, Map<T, ActivityNode<T>> map) {
        this(graph, controlledGraph, map, new HashSet<T>());
    }

    public Graph<T> getGraph() {
        return graph;
    }

    /**
     * This method tries to analyze the graph and figure out which structure is
     * enclosed.
     */
    public ActivityNode<T> analyze() {
        // Order matters. Do-while bodies are folded before parallel detection. Dummies are pruned
        // only after analyzeParallel, which may map a dummy as a parallel entry. A whole-graph
        // chain is folded before pairwise sequences are searched.
        analyzeDoWhile();
        analyzeParallel();
        removeUnusedDummies();
        analyzeAllSequence();
        analyzeSequence();
        return cleanUp();
    }

    /**
     * Creates a dummy node in the mapping for every dummy
     */
    public void createDummies() {
        for (T dummy : dummies) {
            map.put(dummy, new DummyNode<T>(dummy));
        }
    }

    /**
     * All dummies which are not contained in the mapping will be removed
     */
    public void removeUnusedDummies() {
        for (T dummy : dummies) {
            if (!map.containsKey(dummy)) {
                graph.removeNode(dummy);
            }
        }
    }

    /**
     * Analyze the control graph and create a block sequence. According to
     * controlled independence parts of the workflow which are sequential
     * executed will be blocked together.
     */
    public void analyzeBlockSequence() {
        // Only unmapped roots, taken in topological order, start a block. The root keeps its id
        // for the block, and every other member is removed from the graph.
        List<T> sortedNodes = controlledGraph.topSort();

        // Get all root nodes of the control flow (which are mostly used as
        // beginning points of the sequence)
        Set<T> roots = new HashSet<T>();
        for (T node : controlledGraph.getNodes()) {
            if (controlledGraph.getPredecessors(node).isEmpty()) {
                roots.add(node);
            }
        }
        // transform control flow to a undirected graph for further processing
        Map<T, Set<T>> ug = controlledGraph.asUndirectedGraph();

        for (T node : sortedNodes) {

            if (!map.containsKey(node) && roots.contains(node)) {
                BlockSequenceNode<T> block = new BlockSequenceNode<T>(node);
                Set<T> succs = analyzeBlockSequAux(node, ug);

                // Add nodes to the block block
                for (T mem : sortedNodes) {
                    if (succs.contains(mem)) {
                        block.addNode(new AtomicNode<T>(mem));
                        if (!mem.equals(node)) {
                            // The root stays in the graph as the placeholder for the whole block.
                            graph.safeRemove(mem);
                        }
                    }
                }
                map.put(node, block);
            }
        }
    }

    /**
     * Collects the neighbours of the node and their neighbours in the given
     * undirected graph.
     */
    public Set<T> analyzeBlockSequAux(T node, Map<T, Set<T>> ug) {
        // The node and each of its neighbours must be keys of the map; a missing key gives null,
        // and the HashSet copy then throws NullPointerException.
        Set<T> successors = new HashSet<T>(ug.get(node));
        // Iterates a copy so that adding second-hop neighbours does not modify the set being
        // walked.
        for (T succ : new HashSet<T>(successors)) {
            successors.addAll(ug.get(succ));
        }
        return successors;
    }

    /**
     * Creates a do-while node for each do-while pattern and folds its body in
     * the graph.
     */
    public void analyzeDoWhile() {
        for (Map.Entry<T, List<T>> entry : doWhiles.entrySet()) {
            T key = entry.getKey();
            List<T> body = entry.getValue();
            // Create node
            map.put(key, new DoWhileNode<T>(key));
            // Remove nodes from the graph
            graph.fold(body);
        }
    }

    /**
     * Analyze the graph for parallel structures and rearrange it accordingly.
     * The analyze method is used again to find substructures in the sections.
     */
    public void analyzeParallel() {
        // Exit nodes are collected and removed only after the walk, so each stays in the graph
        // while later nodes are validated.
        List<T> sortedNodes = graph.topSort();
        Set<T> nodesToRemove = new HashSet<T>();
        for (T n : sortedNodes) {
            T exit = analyzeParallel(n);
            if (exit != null) {
                nodesToRemove.add(exit);
            }
        }
        for (T n : nodesToRemove) {
            graph.safeRemove(n);
        }
    }

    private T analyzeParallel(T n) {
        Graph<T>.ParallelGraph pgraph = graph.getParallelGraph();
        pgraph.validate(n);
        if (pgraph.isValid()) {
            ParallelNode<T> parallel = new ParallelNode<T>(n);
            // Handle the first node
            if (getNodeInstance(n).getType() == NodeType.PARALLEL) {
                parallel.setEntry(new DummyNode<T>(n));
            } else {
                parallel.setEntry(getNodeInstance(n));
            }
            // Handle the last node
            parallel.setExit(getNodeInstance(pgraph.getTarget()));
            // Handle the sections
            List<Set<T>> sections = pgraph.getParallelPaths();
            for (Set<T> sec : sections) {
                // Each section is analyzed on copies of both graphs restricted to the section's
                // nodes; the shared map and dummies are passed on.
                Graph<T> subgraph = new Graph<T>(graph);
                Graph<T> controlledSubGraph = new Graph<T>(controlledGraph);
                Set<T> sectmp = new HashSet<T>(sec);
                // This compares T with a String, so it matches only when T is String. A target
                // named EXIT is kept inside the section subgraph.
                if (pgraph.getTarget().equals("EXIT")) {
                    sectmp.add(pgraph.getTarget());
                }
                subgraph.retainAll(sectmp);
                controlledSubGraph.retainAll(sectmp);
                GraphAnalyzer<T> sectionAnalyzer = new GraphAnalyzer<T>(subgraph, controlledSubGraph, map, dummies);
                parallel.addSection(sectionAnalyzer.analyze());
                sectionAnalyzer = null;

                // Section nodes leave the outer graph; only the entry and exit remain there.
                for (T node : sec) {
                    graph.safeRemove(node);
                }
                // Drops any mapping the section analysis made for EXIT so it does not outlive the
                // section.
                map.remove("EXIT");
            }

            // Chain to a preceding parallel node which ends in this entry,
            // otherwise register the node in the mapping
            boolean alreadyAdded = false;
            // If an existing parallel node ends where this one starts, the new node becomes its
            // exit, chaining both. Otherwise the new node is registered under its entry id.
            for (Map.Entry<T, ActivityNode<T>> entry : map.entrySet()) {
                ActivityNode<T> node = entry.getValue();
                if (node instanceof ParallelNode) {
                    if (((ParallelNode<T>) node).getExit().getId().equals(parallel.getEntry().getId())) {
                        ((ParallelNode<T>) node).setExit(parallel);
                        alreadyAdded = true;
                    }
                }
            }
            if (!alreadyAdded) {
                map.put(parallel.getEntry().getId(), parallel);
            }

            // An exit with id TMP is analyzed again as the start of a further parallel structure.
            if (parallel.getExit().getId().equals("TMP")) {
                analyzeParallel(parallel.getExit().getId());
            }
            // The exit id is returned so the caller removes it after the walk.
            return parallel.getExit().getId();
        }
        return null;
    }

    /**
     * This method simple tryes to aggregate all linear dependent activities
     * into linear activities
     */
    public void analyzeAllSequence() {
        // Applies only when the whole graph is one nonempty chain. Example: a→b→c maps a to
        // Sequ(a, [a, b, c]) and folds b and c. The emptiness check keeps get(0) from throwing.
        if (graph.isLinearDependent() && !graph.isEmpty()) {
            List<T> sequence = graph.topSort();
            List<ActivityNode<T>> nodes = new LinkedList<ActivityNode<T>>();
            for (T node : sequence) {
                nodes.add(getNodeInstance(node));
            }

            map.put(sequence.get(0), new SequenceNode<T>(sequence.get(0), nodes));
            sequence.remove(0);
            graph.fold(sequence);
        }
    }

    /**
     * Analyze the graph and find all nodes which are sequential executed and
     * group them into sequence nodes.
     */
    public void analyzeSequence() {
        List<T> nodes = graph.topSort();
        Graph<T> sequs = new Graph<T>();

        // Checks every ordered pair, quadratic in the node count; each matching pair becomes an
        // edge of a chain graph.
        for (T a : nodes) {
            for (T b : nodes) {
                if (isSequDependend(a, b)) {
                    sequs.addSuccessor(a, b);
                }
            }
        }

        Set<T> processed = new HashSet<T>();
        List<List<T>> sequences = new LinkedList<List<T>>();
        // Walking in topological order reaches each chain at its head first; its successors are
        // then marked so they start no chain of their own.
        for (T a : nodes) {
            if (sequs.contains(a) && !processed.contains(a)) {
                processed.add(a);
                processed.addAll(sequs.getAllSuccessors(a));
                sequences.add(sequs.getSubGraph(a).topSort());
            }
        }

        for (List<T> sequ : sequences) {
            List<ActivityNode<T>> nodess = new LinkedList<ActivityNode<T>>();
            for (T n : sequ) {
                nodess.add(getNodeInstance(n));
            }
            map.put(sequ.get(0), new SequenceNode<T>(sequ.get(0), nodess));
            // The first node names the sequence; the remaining nodes are folded into it.
            sequ.remove(0);
            graph.fold(sequ);
        }
    }

    /**
     * This method searches for a sequential dependend, therefore if the
     * predeseccessor set of b consists only of the value a and the successor
     * set of a consists only of the value b, then true will be returned, which
     * indicates that activity b is sequential dependend on activity a
     * 
     * @param a
     *            The predecessor node id
     * @param b
     *            The successor node id
     * @return True if b is sequential dependend on a.
     */
    private boolean isSequDependend(T a, T b) {
        Set<T> succs = graph.getSuccessors(a);
        Set<T> preds = graph.getPredecessors(b);

        // Both sides must be exclusive. With a→b and a→c, a has two successors, so neither pair
        // counts.
        return (succs.size() == 1 && succs.contains(b) && preds.size() == 1 && preds.contains(a));
    }

    /**
     * Get a new instance for the mapping, defaults to AtomicNode
     * 
     * @param id
     *            ID which is used as a base for the instance
     * @return A new instance of a activity node
     */
    private ActivityNode<T> getNodeInstance(T id) {
        // An existing mapping takes precedence over the dummy and atomic defaults.
        if (map.containsKey(id)) {
            return map.get(id);
        } else if (dummies.contains(id)) {
            return new DummyNode<T>(id);
        } else {
            return new AtomicNode<T>(id);
        }
    }

    public ActivityNode<T> cleanUp() {
        // A single remaining node is returned as is, without a DAG wrapper. An empty graph yields
        // a DAG node with no members.
        if (graph.getNodes().size() == 1) {
            T id = (T) graph.getNodes().toArray()[0];
            if (map.containsKey(id)) {
                return map.get(id);
            } else {
                return new AtomicNode<T>(id);
            }
        }

        DAGNode<T> dag = new DAGNode<T>(graph);
        for (T id : graph.getNodes()) {
            if (map.containsKey(id)) {
                dag.addNode(map.get(id));
            } else {
                dag.addNode(new AtomicNode<T>(id));
            }
        }
        return dag;
    }
}
