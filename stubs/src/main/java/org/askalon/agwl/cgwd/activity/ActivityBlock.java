/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import java.util.ArrayList;

/**
 * An ordered list of activities, e.g. a body.
 */
public class ActivityBlock extends ArrayList<GenericActivity> {

	/** Creates an empty block. */
	public ActivityBlock() {
	}

	/**
	 * Creates a block that holds one activity.
	 *
	 * @param activity the activity
	 */
	public ActivityBlock(GenericActivity activity) {
		add(activity);
	}
}
