/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * Runs the body as long as the condition holds, testing it before each round.
 */
public class WhileActivity extends SequentialLoopActivity {

	private Condition loopCondition;

	/** Creates an unnamed loop. */
	public WhileActivity() {
		super(null);
	}

	/** @param name the activity name */
	public WhileActivity(String name) {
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
