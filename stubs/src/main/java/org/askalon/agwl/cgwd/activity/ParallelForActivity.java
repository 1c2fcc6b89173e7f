/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import org.askalon.agwl.cgwd.dataport.LoopCounter;

/**
 * A parallel loop over a counter.
 */
public class ParallelForActivity extends GenericActivity {

	private LoopCounter loopCounter;
	private ActivityBlock loopBody = new ActivityBlock();

	/** Creates an unnamed loop. */
	public ParallelForActivity() {
		super(null);
	}

	/** @param name the activity name */
	public ParallelForActivity(String name) {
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

	/** @return the live loop body, an empty block by default */
	public ActivityBlock getLoopBody() {
		return loopBody;
	}

	/** @param loopBody the loop body, stored as given */
	public void setLoopBody(ActivityBlock loopBody) {
		this.loopBody = loopBody;
	}

	/** @return the loop body */
	@Override
	public ActivityBlock getInnerActivities() {
		return loopBody;
	}
}
