/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * A source value: a port reference "activity/port" or a literal.
 */
public class DataSource {

	private String activityName;

	/** @param value a port reference or a literal */
	public DataSource(String value) {
		int slash = value.indexOf('/');
		if (slash > 0) {
			activityName = value.substring(0, slash);
		}
	}

	/** @return the activity of a port reference, null for a literal */
	public String getActivityName() {
		return activityName;
	}
}
