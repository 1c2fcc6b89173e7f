/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * One case of a switch: a value, a break flag (default true) and a body.
 */
public class CaseBranch {

	private String caseValue;
	private boolean caseBreak = true;
	private ActivityBlock caseBody;

	/** Creates a case with break set. */
	public CaseBranch() {
	}

	/** @return the case value */
	public String getCaseValue() {
		return caseValue;
	}

	/** @param caseValue the case value */
	public void setCaseValue(String caseValue) {
		this.caseValue = caseValue;
	}

	/** @return true when the case ends here, false for a fall-through */
	public boolean getCaseBreak() {
		return caseBreak;
	}

	/** @param caseBreak the break flag */
	public void setCaseBreak(boolean caseBreak) {
		this.caseBreak = caseBreak;
	}

	/** @return the body, may be null */
	public ActivityBlock getCaseBody() {
		return caseBody;
	}

	/** @param caseBody the body, stored as given */
	public void setCaseBody(ActivityBlock caseBody) {
		this.caseBody = caseBody;
	}
}
