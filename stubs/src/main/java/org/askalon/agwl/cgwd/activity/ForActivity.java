/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import org.askalon.agwl.cgwd.dataport.LoopCounter;

/**
 * A sequential loop over a counter.
 */
public class ForActivity extends SequentialLoopActivity {

	private LoopCounter loopCounter;

	/** Creates an unnamed loop. */
	public ForActivity() {
		super(null);
	}

	/** @param name the activity name */
	public ForActivity(String name) {
		super(name);
	}

	/** @return the loop counter */
	public LoopCounter getLoopCounter() {
		return loopCounter;
	}

	/** @param loopCounter the loop counter */
	public void setLoopCounter(LoopCounter loopCounter) {
		this.loopCounter = loopCounter;
	}
}
