/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the conditions: atomic conditions joined with "and" (the default) or "or".
 */
public abstract class Condition {

	/** The atomic conditions, in order. */
	protected final List<AtomicCondition> atomicConditions = new ArrayList<AtomicCondition>();
	private boolean andCombined = true;

	/** @return true when the atomic conditions are joined with "and", false for "or" */
	public boolean isAndCombined() {
		return andCombined;
	}

	/** @param andCombined true for "and", false for "or" */
	public void setAndCombined(boolean andCombined) {
		this.andCombined = andCombined;
	}

	/** @param atomicCondition an atomic condition to append */
	public void addAtomicCondition(AtomicCondition atomicCondition) {
		atomicConditions.add(atomicCondition);
	}
}
