package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequential loop over a counter.
 */
public class ForTask extends AbstractSimpleCompoundTask {

	/**
	 * @param name the task name
	 */
	public ForTask(String name) {
		super(name);
	}

	/**
	 * @return the loop counter
	 */
	public LoopCounter getLoopCounter() {
		return loopCounter;
	}

	/**
	 * Sets the counter; the counter and its bound ports belong to this task. Links to a replaced
	 * counter move to the new one.
	 *
	 * @param counter the loop counter
	 */
	public void setLoopCounter(LoopCounter counter) {
		setCounter(counter);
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
