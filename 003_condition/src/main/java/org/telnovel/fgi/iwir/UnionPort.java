package org.telnovel.fgi.iwir;

/**
 * A union port of a loop task: it collects a value from every iteration.
 */
public class UnionPort extends AbstractDataPort {

	/**
	 * @param name the port name
	 * @param type a type string such as {@code integer} or {@code collection/file}
	 */
	public UnionPort(String name, String type) {
		super(name, DataType.parse(type));
	}
}
