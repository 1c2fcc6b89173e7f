/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * Runs the body, then again as long as the condition holds.
 */
public class DoWhileActivity extends SequentialLoopActivity {

	private Condition loopCondition;

	/** Creates an unnamed loop. */
	public DoWhileActivity() {
		super(null);
	}

	/** @param name the activity name */
	public DoWhileActivity(String name) {
		super(name);
	}

	/** @return the loop condition */
	public Condition getLoopCondition() {
		return loopCondition;
	}

	/** @param loopCondition the loop condition */
	public void setLoopCondition(Condition loopCondition) {
		this.loopCondition = loopCondition;
	}
}
