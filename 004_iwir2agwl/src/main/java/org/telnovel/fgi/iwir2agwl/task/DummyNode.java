/*
 * Graph node of type DUMMY, printed as Dum(id), which can be constructed with or without an id.
 */
package org.telnovel.fgi.iwir2agwl.task;

class DummyNode<T> extends ActivityNode<T> {

	public DummyNode() {
	}
	
	public DummyNode(T id) {
		super(id);
	}

	@Override
	public NodeType getType() {
		return NodeType.DUMMY;
	}

	@Override
	public String toString() {
		return String.format("Dum(%s)", getId().toString());
	}
}
