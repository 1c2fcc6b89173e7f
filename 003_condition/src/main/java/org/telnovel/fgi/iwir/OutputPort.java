package org.telnovel.fgi.iwir;

/**
 * An output port of a task.
 */
public class OutputPort extends AbstractDataPort {

	/**
	 * @param name the port name
	 * @param type a type string such as {@code integer} or {@code collection/file}
	 */
	public OutputPort(String name, String type) {
		super(name, DataType.parse(type));
	}

	/**
	 * @param name the port name
	 * @param type the port type
	 */
	public OutputPort(String name, DataType type) {
		super(name, type);
	}
}
