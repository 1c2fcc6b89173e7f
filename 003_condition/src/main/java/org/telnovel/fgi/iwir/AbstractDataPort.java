package org.telnovel.fgi.iwir;

/**
 * A port that carries data: every concrete port kind.
 */
public abstract class AbstractDataPort extends AbstractPort {

	/**
	 * @param name the bare port name
	 * @param type the port type
	 */
	protected AbstractDataPort(String name, DataType type) {
		super(name, type);
	}
}
