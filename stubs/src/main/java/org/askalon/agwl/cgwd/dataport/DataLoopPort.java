/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * A loop port: its value comes from the init source first, then from the loop source.
 */
public class DataLoopPort extends DataPort {

	private String initSource = "";
	private String loopSource = "";

	/**
	 * @param name the port name
	 * @param type the AGWL type
	 */
	public DataLoopPort(String name, String type) {
		super(name, type);
	}

	/** @return the source before the first round, the literal "" when unset */
	public String getInitSource() {
		return initSource;
	}

	/** @param initSource the source before the first round; null or empty becomes "" */
	public void setInitSource(String initSource) {
		this.initSource = orEmpty(initSource);
	}

	/** @return the source of later rounds, the literal "" when unset */
	public String getLoopSource() {
		return loopSource;
	}

	/** @param loopSource the source of later rounds; null or empty becomes "" */
	public void setLoopSource(String loopSource) {
		this.loopSource = orEmpty(loopSource);
	}
}
