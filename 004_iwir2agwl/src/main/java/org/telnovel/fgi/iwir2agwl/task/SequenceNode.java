/*
 * A sequential node tagged as SEQ, whose string form shows its id and its child nodes in order.
 */
package org.telnovel.fgi.iwir2agwl.task;

import java.util.Collection;

/**
 * A special node, responsible for sequential activities
 */
class SequenceNode<T> extends SequentialNode<T> {

    public SequenceNode(T id) {
        super(id);
    }

    public SequenceNode(T id, Collection<? extends ActivityNode<T>> nodes) {
        super(id, nodes);
    }

    @Override
    public NodeType getType() {
        return NodeType.SEQ;
    }

    @Override
    public String toString() {
        return String.format("Sequ(%s, %s)", getId().toString(), getSequence().toString());
    }
}
