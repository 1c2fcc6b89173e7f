package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A parallel loop over the elements of collections.
 */
public class ParallelForEachTask extends AbstractSimpleCompoundTask {

	/**
	 * @param name the task name
	 */
	public ParallelForEachTask(String name) {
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
}
