package org.telnovel.fgi.iwir2agwl.task;

import java.util.HashSet;
import java.util.Set;

import org.telnovel.fgi.iwir2agwl.misc.Graph;

/**
 * Represents a node of the AWGL activity tree. A node can either be a single Activity or a
 * structured activity which contains the nodes of its sub-activities
 *
 * @param <T> The object to store the information of the node
 */
public abstract class ActivityNode<T> {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private T id;

    public ActivityNode() {

    }

    public ActivityNode(T id) {
        this.id = id;
    }

    public abstract NodeType getType();

    /**
     * @return the activities contained in this node that need correspond to the child of the node
     * for a taskgraph. Generally this list contains the single id of the node. If it is a
     * structured activity, then all the ids of the elements.
     */
    public Set<T> members() {
        HashSet<T> res = new HashSet<T>();
        res.add(id);
        return res;
    }

    public T getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    /**
     * Compares only the string forms. Subclasses prefix their own tag, so an AtomicNode "N(A)"
     * never matches a Block with the same id.
     */
    public boolean equalsString(ActivityNode<T> node) {
        return toString().equals(node.toString());
    }

    /**
     * Builds sample graphs and prints the least common successor of 3 and 4. In the first graph,
     * the paths from 3 (via 31, 32, 33) and from 4 first meet at 5.
     */
    public static void main(String args[]) {
        Graph<Integer> g = new Graph<Integer>();
        g.addSuccessor(1, 2);
        g.addSuccessor(2, 3);
        g.addSuccessor(3, 31);
        g.addSuccessor(3, 32);
        g.addSuccessor(31, 33);
        g.addSuccessor(32, 33);
        g.addSuccessor(2, 4);
        g.addSuccessor(33, 5);
        g.addSuccessor(4, 5);
        g.addSuccessor(5, 6);
        System.out.println(g.leastCommonSuccessor(new Integer[]{3, 4}));
        Graph<Integer> g2 = new Graph<Integer>();
        g2.addSuccessor(1, 2);
        g2.addSuccessor(1, 3);
        g2.addSuccessor(2, 4);
        g2.addSuccessor(3, 4);
        g2.addSuccessor(2, 5);
        g2.addSuccessor(4, 6);
        g2.addSuccessor(5, 6);
    }
}
