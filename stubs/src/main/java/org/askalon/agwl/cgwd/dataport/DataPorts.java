/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

import java.util.LinkedHashMap;

/**
 * Base of the port maps: port name to port, in insertion order.
 */
public class DataPorts extends LinkedHashMap<String, DataPort> {

	/**
	 * Puts a port under its name, replacing a port of the same name.
	 *
	 * @param port the port
	 * @return the replaced port, or null
	 */
	public DataPort put(DataPort port) {
		return put(port.getName(), port);
	}
}
