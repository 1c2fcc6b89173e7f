/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.askalon.agwl.cgwd.dataport.DataUnionPorts;

/**
 * Base of the sequential loops (for, forEach, while, doWhile): loop ports, union ports and a body.
 */
public abstract class SequentialLoopActivity extends GenericActivity {

	private DataLoopPorts dataLoopPorts = new DataLoopPorts();
	private DataUnionPorts dataUnionPorts = new DataUnionPorts();
	private ActivityBlock loopBody = new ActivityBlock();

	/** @param name the activity name, may be null */
	protected SequentialLoopActivity(String name) {
		super(name);
	}

	/** @return the live loop ports, never null by default */
	public DataLoopPorts getDataLoopPorts() {
		return dataLoopPorts;
	}

	/** @param dataLoopPorts the loop ports, stored as given */
	public void setDataLoopPorts(DataLoopPorts dataLoopPorts) {
		this.dataLoopPorts = dataLoopPorts;
	}

	/** @return the live union ports, never null by default */
	public DataUnionPorts getDataUnionPorts() {
		return dataUnionPorts;
	}

	/** @param dataUnionPorts the union ports, stored as given */
	public void setDataUnionPorts(DataUnionPorts dataUnionPorts) {
		this.dataUnionPorts = dataUnionPorts;
	}

	/** @return the live loop body, an empty block by default */
	public ActivityBlock getLoopBody() {
		return loopBody;
	}

	/** @param loopBody the loop body, stored as given */
	public void setLoopBody(ActivityBlock loopBody) {
		this.loopBody = loopBody;
	}

	/** @return the loop body */
	@Override
	public ActivityBlock getInnerActivities() {
		return loopBody;
	}
}
