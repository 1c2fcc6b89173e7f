/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * An output port; its source is one port reference or several, joined by commas.
 */
public class DataOutPort extends DataPort {

	private String source;
	private String saveto = "";

	/**
	 * @param name the port name
	 * @param type the AGWL type
	 */
	public DataOutPort(String name, String type) {
		super(name, type);
	}

	/** @return the source, may be null or blank for none */
	public String getSource() {
		return source;
	}

	/** @param source one port reference, or several joined by commas, optionally in parentheses */
	public void setSource(String source) {
		this.source = source;
	}

	/** @return where the value is saved, the literal "" when unset */
	public String getSaveto() {
		return saveto;
	}

	/** @param saveto where the value is saved; null or empty becomes "" */
	public void setSaveto(String saveto) {
		this.saveto = orEmpty(saveto);
	}
}
