/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * Runs the then body when the condition holds, the else body otherwise.
 */
public class IfActivity extends GenericActivity {

	private Condition condition;
	private ActivityBlock thenBody = new ActivityBlock();
	private ActivityBlock elseBody = new ActivityBlock();

	/** Creates an unnamed if activity. */
	public IfActivity() {
		super(null);
	}

	/** @param name the activity name */
	public IfActivity(String name) {
		super(name);
	}

	/** @return the condition, may be null */
	public Condition getCondition() {
		return condition;
	}

	/** @param condition the condition */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/** @return the live then body, an empty block by default */
	public ActivityBlock getThenBody() {
		return thenBody;
	}

	/** @param thenBody the then body, stored as given */
	public void setThenBody(ActivityBlock thenBody) {
		this.thenBody = thenBody;
	}

	/** @return the live else body, an empty block by default */
	public ActivityBlock getElseBody() {
		return elseBody;
	}

	/** @param elseBody the else body, stored as given */
	public void setElseBody(ActivityBlock elseBody) {
		this.elseBody = elseBody;
	}

	/** @return then body followed by else body */
	@Override
	public ActivityBlock getInnerActivities() {
		ActivityBlock all = new ActivityBlock();
		all.addAll(thenBody);
		all.addAll(elseBody);
		return all;
	}
}
