package org.telnovel.fgi.iwir;

/**
 * An input port of a task.
 */
public class InputPort extends AbstractDataPort {

	/**
	 * @param name the port name
	 * @param type a type string such as {@code integer} or {@code collection/file}
	 */
	public InputPort(String name, String type) {
		super(name, DataType.parse(type));
	}

	/**
	 * @param name the port name
	 * @param type the port type
	 */
	public InputPort(String name, DataType type) {
		super(name, type);
	}
}
