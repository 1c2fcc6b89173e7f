/*
 * Groups child activity nodes that run by the dependencies in a Graph keyed by node id. The
 * children are stored as an unordered set, and the ordering comes only from the graph through
 * getPredecessors. BlockConverterIns reads elements() and getPredecessors to build a DAGActivity.
 */
package org.telnovel.fgi.iwir2agwl.task;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.telnovel.fgi.iwir2agwl.misc.Graph;

/**
 * Represents a node containing a set of activities which are executed according to the
 * dependencies of a graph
 *
 * @param <T> The object to store the information of the node
 */
class DAGNode<T> extends ActivityNode<T> {

    /**
     * Holds the child nodes as a set, so adding the same node twice keeps one copy.
     */
    private Set<ActivityNode<T>> nodes;
    /**
     * Holds the dependency edges between child ids. Only the constructor that takes a Graph sets
     * it.
     */
    private Graph<T> graph;

    public DAGNode(Graph<T> graph) {
        nodes = new HashSet<ActivityNode<T>>();
        this.graph = graph;
    }

    public DAGNode(T id) {
        super(id);
        nodes = new HashSet<ActivityNode<T>>();
    }

    public DAGNode(T id, Collection<? extends ActivityNode<T>> nodes) {
        super(id);
        this.nodes = new HashSet<ActivityNode<T>>(nodes);
    }

    public void addNode(ActivityNode<T> node) {
        nodes.add(node);
    }

    /**
     * Returns a copy, so callers cannot add to or remove from this node's children through it.
     */
    public Set<ActivityNode<T>> elements() {
        return new HashSet<ActivityNode<T>>(nodes);
    }

    /**
     * An id that is not in the graph gets an empty set, so that child has no predecessors.
     */
    public Set<T> getPredecessors(T id) {
        if (graph.contains(id)) {
            return graph.getPredecessors(id);
        } else {
            return new HashSet<T>();
        }
    }

    @Override
    public NodeType getType() {
        return NodeType.DAG;
    }

    @Override
    public Set<T> members() {
        // Combines this node's id with each child's members recursively, so a nested DAG or
        // sequence reports every id beneath it.
        Set<T> res = super.members();
        res.add(getId());
        for (ActivityNode<T> node : nodes) {
            res.addAll(node.members());
        }
        return res;
    }

    @Override
    public String toString() {
        return String.format("Dag(%s)", nodes.toString());
    }
}
