/*
 * Graph node for a do-while activity: it reports type DOWHILE and adds its own id to the member
 * set inherited from ActivityNode.
 */
package org.telnovel.fgi.iwir2agwl.task;

import java.util.Set;

class DoWhileNode<T> extends ActivityNode<T> {

	public DoWhileNode(T id) {
		super(id);
	}

	@Override
	public NodeType getType() {
		return NodeType.DOWHILE;
	}

	@Override
	public Set<T> members() {
		Set<T> res = super.members();
		res.add(getId());
		return res;
	}

	@Override
	public String toString() {
		return String.format("DOWHILE(%s)", getId().toString());
	}
}
