/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * An input port; its source is a port reference "activity/port", a literal, "global" or "".
 */
public class DataInPort extends DataPort {

	private String source = "";

	/**
	 * @param name the port name
	 * @param type the AGWL type
	 */
	public DataInPort(String name, String type) {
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
