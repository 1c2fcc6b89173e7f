package org.telnovel.fgi.iwir2agwl.task;

/**
 * Represents a node with only a single activity of the activity tree
 *
 * @param <T> The object to store the information of the node
 */
class AtomicNode<T> extends ActivityNode<T> {

    public AtomicNode() {
        super();
    }

    public AtomicNode(T id) {
        super(id);
    }

    @Override
    public NodeType getType() {
        return NodeType.ATOMIC;
    }

    /**
     * An atomic node with id "A" prints as "N(A)", which is the form equalsString compares.
     */
    @Override
    public String toString() {
        return String.format("N(%s)", getId().toString());
    }

}
