package org.telnovel.fgi.iwir;

/**
 * A loop port of a sequential loop task: initialised from outside, fed back from the body.
 */
public class LoopPort extends AbstractDataPort {

	/**
	 * @param name the port name
	 * @param type a type string such as {@code integer} or {@code collection/file}
	 */
	public LoopPort(String name, String type) {
		super(name, DataType.parse(type));
	}

	/**
	 * @param name the port name
	 * @param type the port type
	 */
	public LoopPort(String name, DataType type) {
		super(name, type);
	}

	/**
	 * @return the source of the link into this port held by the parent task (the value from outside), or null
	 */
	public AbstractPort getInitSource() {
		return source(getMyTask() == null ? null : getMyTask().getParentTask());
	}

	/**
	 * @return the source of the link into this port held by the loop task itself (fed back), or null
	 */
	public AbstractPort getLoopSource() {
		return source(getMyTask());
	}

	private AbstractPort source(AbstractTask scope) {
		if (scope instanceof AbstractCompoundTask) {
			for (DataLink l : ((AbstractCompoundTask) scope).getDataLinks()) {
				if (l.getToPort() == this) {
					return l.getFromPort();
				}
			}
		}
		return null;
	}
}
