/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * A condition given as free text, tokens separated by single spaces, e.g. "A/out > 5".
 */
public class SimpleCondition extends Condition {

	private String condition;

	/** @param condition the condition text */
	public SimpleCondition(String condition) {
		this.condition = condition;
	}

	/** @return exactly {@code <condition>text</condition>}, with &amp;, &lt; and &gt; escaped */
	public String toXml() {
		String text = condition == null ? "" : condition;
		return "<condition>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</condition>";
	}
}
