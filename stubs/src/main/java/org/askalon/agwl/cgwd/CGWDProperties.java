/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd;

import java.util.LinkedHashMap;

/**
 * Properties of an activity or port: key to value (always a String), in insertion order.
 */
public class CGWDProperties extends LinkedHashMap<String, Object> {

	/** Creates an empty property map. */
	public CGWDProperties() {
	}
}
