/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;

/**
 * The counter of a for loop. Each bound is an integer literal or a port reference "activity/port".
 */
public class LoopCounter {

	private String name;
	private String from;
	private String to;
	private String step;
	private CGWDProperties properties = new CGWDProperties();
	private CGWDConstraints constraints = new CGWDConstraints();

	/** Creates an unnamed counter. */
	public LoopCounter() {
	}

	/** @param name the counter name */
	public LoopCounter(String name) {
		this.name = name;
	}

	/** @return the counter name */
	public String getName() {
		return name;
	}

	/** @param name the counter name */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the first value, may be null */
	public String getFrom() {
		return from;
	}

	/** @param from the first value */
	public void setFrom(String from) {
		this.from = from;
	}

	/** @return the last value, may be null */
	public String getTo() {
		return to;
	}

	/** @param to the last value */
	public void setTo(String to) {
		this.to = to;
	}

	/** @return the step, may be null */
	public String getStep() {
		return step;
	}

	/** @param step the step */
	public void setStep(String step) {
		this.step = step;
	}

	/** @return the live property map, never null */
	public CGWDProperties getProperties() {
		return properties;
	}

	/** @param properties the property map, stored as given */
	public void setProperties(CGWDProperties properties) {
		this.properties = properties;
	}

	/** @return the live constraint map, never null */
	public CGWDConstraints getConstraints() {
		return constraints;
	}

	/** @param constraints the constraint map, stored as given */
	public void setConstraints(CGWDConstraints constraints) {
		this.constraints = constraints;
	}
}
