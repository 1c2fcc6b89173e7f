/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import org.askalon.agwl.cgwd.dataport.LoopElement;
import org.askalon.agwl.cgwd.dataport.LoopElements;

/**
 * A sequential loop over the elements of a collection.
 */
public class ForEachActivity extends SequentialLoopActivity {

	private LoopElements loopElements = new LoopElements();

	/** Creates an unnamed loop. */
	public ForEachActivity() {
		super(null);
	}

	/** @param name the activity name */
	public ForEachActivity(String name) {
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
}
