/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * The port whose value a switch compares with its case values.
 */
public class DataEvalPort extends DataPort {

	private String source = "";

	/** Creates an unnamed, untyped port. */
	public DataEvalPort() {
		super(null, null);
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
