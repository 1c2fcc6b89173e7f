package org.telnovel.fgi.iwir;

/**
 * A loop element of a for-each task; its type is the collection iterated over.
 */
public class LoopElement extends AbstractDataPort {

	/**
	 * @param name the port name
	 * @param type a type string such as {@code integer} or {@code collection/file}
	 */
	public LoopElement(String name, String type) {
		super(name, DataType.parse(type));
	}

	/**
	 * @param name the port name
	 * @param type the port type
	 */
	public LoopElement(String name, DataType type) {
		super(name, type);
	}
}
