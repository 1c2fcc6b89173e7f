package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A compound task with one body: a block or a loop. It also keeps the loop ports, union ports,
 * loop elements and loop counter that the loop subclasses expose.
 */
public abstract class AbstractSimpleCompoundTask extends AbstractCompoundTask {

	private List<AbstractTask> body = new ArrayList<AbstractTask>();
	List<LoopPort> loopPorts = new ArrayList<LoopPort>();
	List<UnionPort> unionPorts = new ArrayList<UnionPort>();
	List<LoopElement> loopElements = new ArrayList<LoopElement>();
	LoopCounter loopCounter;

	/**
	 * @param name the task name
	 */
	protected AbstractSimpleCompoundTask(String name) {
		super(name);
	}

	/**
	 * @param task appended to the body; its parent becomes this task
	 */
	public void addTask(AbstractTask task) {
		task.setParentTask(this);
		body.add(task);
	}

	/**
	 * @return a copy of the body
	 */
	public List<AbstractTask> getBodyTasks() {
		return new ArrayList<AbstractTask>(body);
	}

	/**
	 * @return a copy of the body
	 */
	@Override
	public List<AbstractTask> getChildren() {
		return getBodyTasks();
	}

	/**
	 * @return a new list of input ports, loop ports, loop elements and loop-counter bound ports
	 */
	@Override
	public List<AbstractDataPort> getAllInputPorts() {
		List<AbstractDataPort> res = super.getAllInputPorts();
		res.addAll(loopPorts);
		res.addAll(loopElements);
		if (loopCounter != null) {
			for (AbstractDataPort p : boundPorts(loopCounter)) {
				if (p != null) {
					res.add(p);
				}
			}
		}
		return res;
	}

	/**
	 * @return a new list of output ports and union ports
	 */
	@Override
	public List<AbstractDataPort> getAllOutputPorts() {
		List<AbstractDataPort> res = super.getAllOutputPorts();
		res.addAll(unionPorts);
		return res;
	}

	/**
	 * @param name a port name; the loop counter is found by its own name
	 * @return the port, or null
	 */
	@Override
	public AbstractPort getPort(String name) {
		if (loopCounter != null && loopCounter.getName().equals(name)) {
			return loopCounter;
		}
		return super.getPort(name);
	}

	<T extends AbstractPort> void addPort(List<T> ports, T port) {
		port.setMyTask(this);
		ports.add(port);
	}

	/**
	 * Sets the counter; links of this task and its parent that used a replaced counter or its
	 * bound ports are moved to the new ones (or dropped when the new counter has no such port).
	 */
	void setCounter(LoopCounter counter) {
		LoopCounter old = loopCounter;
		loopCounter = counter;
		counter.setMyTask(this);
		if (old == null) {
			return;
		}
		List<AbstractCompoundTask> scopes = new ArrayList<AbstractCompoundTask>();
		scopes.add(this);
		if (getParentTask() instanceof AbstractCompoundTask) {
			scopes.add((AbstractCompoundTask) getParentTask());
		}
		LoopCounterSPort[] oldPorts = boundPorts(old);
		LoopCounterSPort[] newPorts = boundPorts(counter);
		for (AbstractCompoundTask scope : scopes) {
			scope.replacePort(old, counter);
			for (int i = 0; i < oldPorts.length; i++) {
				if (oldPorts[i] != null) {
					scope.replacePort(oldPorts[i], newPorts[i]);
				}
			}
		}
	}

	private static LoopCounterSPort[] boundPorts(LoopCounter c) {
		return new LoopCounterSPort[] { c.getFromPort(), c.getToPort(), c.getStepPort() };
	}
}
