package org.telnovel.fgi.iwir;

/**
 * An atomic task.
 */
public class Task extends AbstractTask {

	private String tasktype;

	/**
	 * @param name the task name
	 * @param tasktype the task type
	 */
	public Task(String name, String tasktype) {
		super(name);
		this.tasktype = tasktype;
	}

	/**
	 * @return the task type
	 */
	public String getTasktype() {
		return tasktype;
	}
}
