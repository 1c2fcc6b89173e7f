package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequential loop over the elements of collections.
 */
public class ForEachTask extends AbstractSimpleCompoundTask {

	/**
	 * @param name the task name
	 */
	public ForEachTask(String name) {
		super(name);
	}

	/**
	 * @return a copy of the loop elements
	 */
	public List<LoopElement> getLoopElements() {
		return new ArrayList<LoopElement>(loopElements);
	}

	/**
	 * @param element appended; its task becomes this one
	 */
	public void addLoopElement(LoopElement element) {
		addPort(loopElements, element);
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
