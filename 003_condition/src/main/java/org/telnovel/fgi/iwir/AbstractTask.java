package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of a workflow. Tasks compare by identity.
 */
public abstract class AbstractTask {

	private String name;
	private AbstractTask parentTask;
	private List<InputPort> inputPorts = new ArrayList<InputPort>();
	private List<OutputPort> outputPorts = new ArrayList<OutputPort>();
	private List<Property> properties = new ArrayList<Property>();
	private List<Constraint> constraints = new ArrayList<Constraint>();

	/**
	 * @param name the task name
	 */
	protected AbstractTask(String name) {
		this.name = name;
	}

	/**
	 * @return the task name
	 */
	public String getName() {
		return name;
	}

	/**
	 * The names from the top task down to this one, joined by dots; a task that follows a
	 * same-named sibling gets {@code _n} appended (n = number of such siblings before it).
	 *
	 * @return an id unique in the workflow, without a slash
	 */
	public String getUniqueId() {
		if (parentTask == null) {
			return name;
		}
		int before = 0;
		for (AbstractTask t : parentTask.getChildren()) {
			if (t == this) {
				break;
			}
			if (t.getName().equals(name)) {
				before++;
			}
		}
		return parentTask.getUniqueId() + "." + name + (before > 0 ? "_" + before : "");
	}

	/**
	 * @return the enclosing compound task, null for a top-level task
	 */
	public AbstractTask getParentTask() {
		return parentTask;
	}

	void setParentTask(AbstractTask parentTask) {
		this.parentTask = parentTask;
	}

	/**
	 * @return whether this task has no parent
	 */
	public boolean isTopLevelTask() {
		return parentTask == null;
	}

	/**
	 * @return a new list of the direct children (empty for an atomic task)
	 */
	public List<AbstractTask> getChildren() {
		return new ArrayList<AbstractTask>();
	}

	/**
	 * @return a copy of the declared input ports
	 */
	public List<InputPort> getInputPorts() {
		return new ArrayList<InputPort>(inputPorts);
	}

	/**
	 * @return a copy of the declared output ports
	 */
	public List<OutputPort> getOutputPorts() {
		return new ArrayList<OutputPort>(outputPorts);
	}

	/**
	 * @return a new list of input ports, loop ports, loop elements and loop-counter bound ports
	 */
	public List<AbstractDataPort> getAllInputPorts() {
		return new ArrayList<AbstractDataPort>(inputPorts);
	}

	/**
	 * @return a new list of output ports and union ports
	 */
	public List<AbstractDataPort> getAllOutputPorts() {
		return new ArrayList<AbstractDataPort>(outputPorts);
	}

	/**
	 * @param name a port name, e.g. {@code x} or {@code i/from}
	 * @return the first port of this task with that name (inputs before outputs), or null
	 */
	public AbstractPort getPort(String name) {
		List<AbstractDataPort> ports = getAllInputPorts();
		ports.addAll(getAllOutputPorts());
		for (AbstractDataPort p : ports) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * @param port appended; its task becomes this one
	 */
	public void addInputPort(InputPort port) {
		port.setMyTask(this);
		inputPorts.add(port);
	}

	/**
	 * @param port appended; its task becomes this one
	 */
	public void addOutputPort(OutputPort port) {
		port.setMyTask(this);
		outputPorts.add(port);
	}

	/**
	 * @return a copy of the properties
	 */
	public List<Property> getProperties() {
		return new ArrayList<Property>(properties);
	}

	/**
	 * @param property appended
	 */
	public void addProperty(Property property) {
		properties.add(property);
	}

	/**
	 * @param property removed (first match)
	 */
	public void removeProperty(Property property) {
		properties.remove(property);
	}

	/**
	 * @return a copy of the constraints
	 */
	public List<Constraint> getConstraints() {
		return new ArrayList<Constraint>(constraints);
	}

	/**
	 * @param constraint appended
	 */
	public void addConstraint(Constraint constraint) {
		constraints.add(constraint);
	}
}
