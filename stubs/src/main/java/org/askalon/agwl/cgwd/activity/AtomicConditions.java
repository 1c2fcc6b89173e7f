/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import java.util.List;

/**
 * A condition made of atomic comparisons, all joined with "and" or all with "or".
 */
public class AtomicConditions extends Condition {

	/** Creates an empty "and" condition. */
	public AtomicConditions() {
	}

	/** @return the live list of atomic conditions, in order */
	public List<AtomicCondition> getAtomicConditions() {
		return atomicConditions;
	}
}
