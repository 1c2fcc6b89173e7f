/*
 * Holds an ordered list of child activity nodes under one id, and subclasses supply the node type.
 */
package org.telnovel.fgi.iwir2agwl.task;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * An abstract activity nodes which holds other activity nodes in a sequential
 * structure
 */
abstract class SequentialNode<T> extends ActivityNode<T> {
    private List<ActivityNode<T>> sequ = new LinkedList<ActivityNode<T>>();

    public SequentialNode(T id) {
        super(id);
    }

    public SequentialNode(T id, Collection<? extends ActivityNode<T>> nodes) {
        super(id);
        // The given collection is copied, so later changes to it don't alter this node's order.
        sequ = new LinkedList<ActivityNode<T>>(nodes);
    }

    public void addNode(ActivityNode<T> node) {
        sequ.add(node);
    }

    public ActivityNode<T> getNode(int i) {
        // Throws IndexOutOfBoundsException unless i is from 0 to size() minus 1.
        return sequ.get(i);
    }

    public int size() {
        return sequ.size();
    }

    public List<ActivityNode<T>> getSequence() {
        // Returns a copy, so callers can't change the held order, and addNode is the only way to
        // append.
        return new LinkedList<ActivityNode<T>>(sequ);
    }

    @Override
    public Set<T> members() {
        // Collects the superclass members plus this id and each child's members, so nested nodes
        // flatten into one set.
        Set<T> res = super.members();
        res.add(getId());
        for (ActivityNode<T> node : sequ) {
            res.addAll(node.members());
        }
        return res;
    }

    @Override
    public String toString() {
        return String.format("Sequ(%s, %s)", getId().toString(), sequ.toString());
    }
}
