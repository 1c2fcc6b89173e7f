package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

/**
 * A port of a task. Ports compare by identity.
 */
public abstract class AbstractPort {

	private String name;
	private DataType type;
	private AbstractTask myTask;
	private List<Property> properties = new ArrayList<Property>();
	private List<Constraint> constraints = new ArrayList<Constraint>();

	/**
	 * @param name the bare port name
	 * @param type the port type
	 */
	protected AbstractPort(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * @return the bare port name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the unique id of the owning task, a slash and the port name
	 */
	public String getUniqueId() {
		return (myTask == null ? "" : myTask.getUniqueId()) + "/" + name;
	}

	/**
	 * @return the port type
	 */
	public DataType getType() {
		return type;
	}

	/**
	 * @param type a type string such as {@code integer} or {@code collection/file}
	 */
	public void setType(String type) {
		this.type = DataType.parse(type);
	}

	/**
	 * @return the owning task, null before the port is added to one
	 */
	public AbstractTask getMyTask() {
		return myTask;
	}

	void setMyTask(AbstractTask task) {
		myTask = task;
	}

	/**
	 * @return whether this is an {@link InputPort}
	 */
	public boolean isInputPort() {
		return this instanceof InputPort;
	}

	/**
	 * @return whether this is an {@link OutputPort}
	 */
	public boolean isOutputPort() {
		return this instanceof OutputPort;
	}

	/**
	 * @return the sources of the data links into this port, parent scope first
	 */
	public List<AbstractPort> getPredecessors() {
		return linked(true);
	}

	/**
	 * @return the targets of the data links out of this port, parent scope first
	 */
	public List<AbstractPort> getSuccessors() {
		return linked(false);
	}

	/**
	 * @return the direct successors, as {@link #getSuccessors()}
	 */
	public List<AbstractPort> getAllSuccessors() {
		return getSuccessors();
	}

	/**
	 * Ports linked with this one in the links of the parent of the owning task (first) and of the owning task.
	 */
	private List<AbstractPort> linked(boolean predecessors) {
		List<AbstractPort> res = new ArrayList<AbstractPort>();
		if (myTask == null) {
			return res;
		}
		res.addAll(linked(myTask.getParentTask(), predecessors));
		res.addAll(linked(myTask, predecessors));
		return res;
	}

	private List<AbstractPort> linked(AbstractTask scope, boolean predecessors) {
		List<AbstractPort> res = new ArrayList<AbstractPort>();
		if (scope instanceof AbstractCompoundTask) {
			for (DataLink l : ((AbstractCompoundTask) scope).getDataLinks()) {
				if (predecessors && l.getToPort() == this) {
					res.add(l.getFromPort());
				} else if (!predecessors && l.getFromPort() == this) {
					res.add(l.getToPort());
				}
			}
		}
		return res;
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
