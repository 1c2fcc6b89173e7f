package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that runs its then-tasks if the condition holds, else its else-tasks.
 */
public class IfTask extends AbstractCompoundTask {

	private ConditionExpression condition;
	private List<AbstractTask> thenTasks = new ArrayList<AbstractTask>();
	private List<AbstractTask> elseTasks = new ArrayList<AbstractTask>();

	/**
	 * @param name the task name
	 */
	public IfTask(String name) {
		super(name);
	}

	/**
	 * @return the condition
	 */
	public ConditionExpression getCondition() {
		return condition;
	}

	/**
	 * @param condition the condition
	 */
	public void setCondition(ConditionExpression condition) {
		this.condition = condition;
	}

	/**
	 * @return a copy of the then-tasks
	 */
	public List<AbstractTask> getThenTasks() {
		return new ArrayList<AbstractTask>(thenTasks);
	}

	/**
	 * @return a copy of the else-tasks, possibly empty
	 */
	public List<AbstractTask> getElseTasks() {
		return new ArrayList<AbstractTask>(elseTasks);
	}

	/**
	 * @param task appended to the then-tasks; its parent becomes this task
	 */
	public void addTaskToThenBlock(AbstractTask task) {
		task.setParentTask(this);
		thenTasks.add(task);
	}

	/**
	 * @param task appended to the else-tasks; its parent becomes this task
	 */
	public void addTaskToElseBlock(AbstractTask task) {
		task.setParentTask(this);
		elseTasks.add(task);
	}

	/**
	 * @return a new list of the then-tasks followed by the else-tasks
	 */
	@Override
	public List<AbstractTask> getChildren() {
		List<AbstractTask> res = getThenTasks();
		res.addAll(elseTasks);
		return res;
	}
}
