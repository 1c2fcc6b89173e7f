package org.telnovel.fgi.iwir;

/**
 * A name/value constraint of a task or port.
 */
public class Constraint {

	private String name;
	private String value;

	/**
	 * @param name the key
	 * @param value the value, may be empty
	 */
	public Constraint(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the key
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
