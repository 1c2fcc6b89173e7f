/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;

/**
 * Base of the data ports: name, type, properties and constraints.
 */
public abstract class DataPort {

	private String name;
	private String type;
	private CGWDProperties properties = new CGWDProperties();
	private CGWDConstraints constraints = new CGWDConstraints();

	/**
	 * @param name the port name
	 * @param type the AGWL type, e.g. "xs:integer"
	 */
	protected DataPort(String name, String type) {
		this.name = name;
		this.type = type;
	}

	/** @return the port name */
	public String getName() {
		return name;
	}

	/** @param name the port name */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the AGWL type */
	public String getType() {
		return type;
	}

	/** @param type the AGWL type */
	public void setType(String type) {
		this.type = type;
	}

	/** @return the live property map, never null */
	public CGWDProperties getProperties() {
		return properties;
	}

	/** @param properties the property map, stored as given */
	public void setProperties(CGWDProperties properties) {
		this.properties = properties;
	}

	/**
	 * @param key property key
	 * @return the value, or null when absent
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * @param key   property key
	 * @param value property value
	 */
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/** @return the live constraint map, never null */
	public CGWDConstraints getConstraints() {
		return constraints;
	}

	/** @param constraints the constraint map, stored as given */
	public void setConstraints(CGWDConstraints constraints) {
		this.constraints = constraints;
	}

	/** @return true when there is at least one constraint */
	public boolean hasConstraints() {
		return !constraints.isEmpty();
	}

	/**
	 * @param s a string or null
	 * @return the literal "" for null or empty, else s
	 */
	protected static String orEmpty(String s) {
		return s == null || s.isEmpty() ? "" : s;
	}
}
