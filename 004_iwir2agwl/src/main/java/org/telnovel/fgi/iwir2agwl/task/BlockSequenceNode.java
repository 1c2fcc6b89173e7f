package org.telnovel.fgi.iwir2agwl.task;

import java.util.Collection;

/**
 * Represents a node where the elements have to be grouped into a block
 *
 * @param <T> The object to store the information of the node
 */
class BlockSequenceNode<T> extends SequentialNode<T> {

    public BlockSequenceNode(T id) {
        super(id);
    }

    public BlockSequenceNode(T id, Collection<? extends ActivityNode<T>> nodes) {
        super(id, nodes);
    }

    /**
     * Unlike SequenceNode, this node is converted into one named sequence activity wrapping an
     * ActivityBlock, not into a flat list.
     */
    @Override
    public NodeType getType() {
        return NodeType.BLOCK;
    }

    @Override
    public String toString() {
        return String.format("Block(%s, %s)", getId().toString(), getSequence().toString());
    }

}
