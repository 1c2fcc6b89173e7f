package org.telnovel.fgi.iwir;

/**
 * A parallel loop over a counter.
 */
public class ParallelForTask extends AbstractSimpleCompoundTask {

	/**
	 * @param name the task name
	 */
	public ParallelForTask(String name) {
		super(name);
	}

	/**
	 * @return the loop counter
	 */
	public LoopCounter getLoopCounter() {
		return loopCounter;
	}

	/**
	 * Sets the counter; the counter and its bound ports belong to this task. Links to a replaced
	 * counter move to the new one.
	 *
	 * @param counter the loop counter
	 */
	public void setLoopCounter(LoopCounter counter) {
		setCounter(counter);
	}
}
