package org.telnovel.fgi.iwir;

/**
 * A block of tasks.
 */
public class BlockScope extends AbstractSimpleCompoundTask {

	/**
	 * @param name the task name
	 */
	public BlockScope(String name) {
		super(name);
	}
}
