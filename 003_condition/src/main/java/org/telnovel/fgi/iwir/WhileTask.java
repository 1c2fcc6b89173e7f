package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequential loop that runs its body while the condition holds.
 */
public class WhileTask extends AbstractSimpleCompoundTask {

	private ConditionExpression condition;

	/**
	 * @param name the task name
	 */
	public WhileTask(String name) {
		super(name);
	}

	/**
	 * @return the loop condition
	 */
	public ConditionExpression getCondition() {
		return condition;
	}

	/**
	 * @param condition the loop condition
	 */
	public void setCondition(ConditionExpression condition) {
		this.condition = condition;
	}

	/**
	 * @return a copy of the loop ports
	 */
	public List<LoopPort> getLoopPorts() {
		return new ArrayList<LoopPort>(loopPorts);
	}

	/**
	 * @param port appended; its task becomes this one
	 */
	public void addLoopPort(LoopPort port) {
		addPort(loopPorts, port);
	}

	/**
	 * @return a copy of the union ports
	 */
	public List<UnionPort> getUnionPorts() {
		return new ArrayList<UnionPort>(unionPorts);
	}

	/**
	 * @param port appended; its task becomes this one
	 */
	public void addUnionPort(UnionPort port) {
		addPort(unionPorts, port);
	}
}
