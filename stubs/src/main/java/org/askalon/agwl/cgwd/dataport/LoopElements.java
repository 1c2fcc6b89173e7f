/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * The loop elements of an activity, by name, in insertion order.
 */
public class LoopElements extends DataPorts {

	/** Creates an empty map. */
	public LoopElements() {
	}
}
