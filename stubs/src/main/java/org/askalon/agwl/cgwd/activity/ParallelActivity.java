/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of activities that run in parallel.
 */
public class ParallelActivity extends GenericActivity {

	private List<ActivityBlock> parallelBody = new ArrayList<ActivityBlock>();

	/** Creates an unnamed parallel activity. */
	public ParallelActivity() {
		super(null);
	}

	/** @param name the activity name */
	public ParallelActivity(String name) {
		super(name);
	}

	/** @param section a section to append */
	public void addParallelSection(ActivityBlock section) {
		parallelBody.add(section);
	}

	/** @return the live list of sections, in order */
	public List<ActivityBlock> getParallelBody() {
		return parallelBody;
	}

	/** @return the activities of all sections, flattened */
	@Override
	public ActivityBlock getInnerActivities() {
		ActivityBlock all = new ActivityBlock();
		for (ActivityBlock section : parallelBody) {
			all.addAll(section);
		}
		return all;
	}
}
