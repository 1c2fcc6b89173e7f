/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * An activity that runs one activity (function) type.
 */
public class AtomicActivity extends GenericActivity {

	private String activityType;

	/** Creates an unnamed atomic activity. */
	public AtomicActivity() {
		super(null);
	}

	/** @param name the activity name */
	public AtomicActivity(String name) {
		super(name);
	}

	/** @return the activity type */
	public String getActivityType() {
		return activityType;
	}

	/** @param activityType the activity type */
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	/** @return null: an atomic activity has no children */
	@Override
	public ActivityBlock getInnerActivities() {
		return null;
	}
}
