/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * A union port of a loop: collects a value of every round.
 */
public class DataUnionPort extends DataPort {

	private String source = "";

	/** Creates an unnamed, untyped port. */
	public DataUnionPort() {
		super(null, null);
	}

	/**
	 * @param name the port name
	 * @param type the AGWL type
	 */
	public DataUnionPort(String name, String type) {
		super(name, type);
	}

	/** @return the source, the literal "" when unset */
	public String getSource() {
		return source;
	}

	/** @param source the source; null or empty becomes "" */
	public void setSource(String source) {
		this.source = orEmpty(source);
	}
}
