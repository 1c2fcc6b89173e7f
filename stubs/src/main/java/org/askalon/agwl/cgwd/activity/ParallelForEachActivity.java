/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import org.askalon.agwl.cgwd.dataport.LoopElement;
import org.askalon.agwl.cgwd.dataport.LoopElements;

/**
 * A parallel loop over the elements of a collection.
 */
public class ParallelForEachActivity extends GenericActivity {

	private LoopElements loopElements = new LoopElements();
	private ActivityBlock loopBody = new ActivityBlock();

	/** Creates an unnamed loop. */
	public ParallelForEachActivity() {
		super(null);
	}

	/** @param name the activity name */
	public ParallelForEachActivity(String name) {
		super(name);
	}

	/** @return the live loop elements, never null by default */
	public LoopElements getLoopElements() {
		return loopElements;
	}

	/** @param loopElements the loop elements, stored as given */
	public void setLoopElements(LoopElements loopElements) {
		this.loopElements = loopElements;
	}

	/** @param loopElement a loop element, put under its name */
	public void setLoopElement(LoopElement loopElement) {
		loopElements.put(loopElement);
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
