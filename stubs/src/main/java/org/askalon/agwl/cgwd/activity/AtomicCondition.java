/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * One comparison: data1 operator data2. A data value is a port reference "activity/port", a
 * literal, or a DataPort.
 */
public class AtomicCondition {

	private Object data1;
	private String operator;
	private Object data2;

	/** Creates an empty comparison. */
	public AtomicCondition() {
	}

	/** @return the left value */
	public Object getData1() {
		return data1;
	}

	/** @param data1 the left value */
	public void setData1(Object data1) {
		this.data1 = data1;
	}

	/** @return the operator, e.g. "=" or "&gt;" */
	public String getOperator() {
		return operator;
	}

	/** @param operator the operator */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/** @return the right value */
	public Object getData2() {
		return data2;
	}

	/** @param data2 the right value */
	public void setData2(Object data2) {
		this.data2 = data2;
	}
}
