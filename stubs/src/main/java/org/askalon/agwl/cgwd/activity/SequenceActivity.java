/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * Activities run one after the other.
 */
public class SequenceActivity extends GenericActivity {

	private ActivityBlock sequenceBody = new ActivityBlock();

	/** @param name the activity name */
	public SequenceActivity(String name) {
		super(name);
	}

	/** @return the live body, never null by default */
	public ActivityBlock getSequenceBody() {
		return sequenceBody;
	}

	/** @param sequenceBody the body, stored as given */
	public void setSequenceBody(ActivityBlock sequenceBody) {
		this.sequenceBody = sequenceBody;
	}

	/** @return the sequence body */
	@Override
	public ActivityBlock getInnerActivities() {
		return sequenceBody;
	}
}
