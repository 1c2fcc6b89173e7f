package org.telnovel.fgi.iwir;

import org.telnovel.fgi.iwir.condition.ConditionNode;

/**
 * The condition of an if or while task, kept as text.
 */
public class ConditionExpression {

	private String condition;

	/**
	 * Stores the text; it is parsed only by {@link #getConditionAsNode()}.
	 *
	 * @param condition the condition text
	 */
	public ConditionExpression(String condition) {
		this.condition = condition;
	}

	/**
	 * @return the condition text
	 */
	public String getConditionAsString() {
		return condition;
	}

	/**
	 * @return a newly parsed tree of the condition on every call
	 */
	public ConditionNode getConditionAsNode() {
		return ConditionNode.createAST(condition);
	}
}
