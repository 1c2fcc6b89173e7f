package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A task that holds other tasks and the links between them and its own ports.
 */
public abstract class AbstractCompoundTask extends AbstractTask {

	private List<AbstractLink> links = new ArrayList<AbstractLink>();

	/**
	 * @param name the task name
	 */
	protected AbstractCompoundTask(String name) {
		super(name);
	}

	/**
	 * @return the data links held by this task, in insertion order
	 */
	public List<DataLink> getDataLinks() {
		List<DataLink> res = new ArrayList<DataLink>();
		for (AbstractLink l : links) {
			if (l instanceof DataLink) {
				res.add((DataLink) l);
			}
		}
		return res;
	}

	/**
	 * @return the control links held by this task, in insertion order
	 */
	public List<ControlLink> getControlLinks() {
		List<ControlLink> res = new ArrayList<ControlLink>();
		for (AbstractLink l : links) {
			if (l instanceof ControlLink) {
				res.add((ControlLink) l);
			}
		}
		return res;
	}

	/**
	 * @return a new list of all links held by this task
	 */
	public List<AbstractLink> getLinks() {
		return new ArrayList<AbstractLink>(links);
	}

	/**
	 * Adds a data link; both ports must already belong to this task or a direct child.
	 *
	 * @param from the source port
	 * @param to the target port
	 */
	public void addLink(AbstractPort from, AbstractPort to) {
		links.add(new DataLink(from, to));
	}

	/**
	 * Adds a control link between direct children (or this task).
	 *
	 * @param from the task that runs first
	 * @param to the task that runs after it
	 */
	public void addLink(AbstractTask from, AbstractTask to) {
		links.add(new ControlLink(from, to));
	}

	/**
	 * Makes the data links of this task that use old use now instead; drops them if now is null.
	 */
	void replacePort(AbstractPort old, AbstractPort now) {
		Iterator<AbstractLink> it = links.iterator();
		while (it.hasNext()) {
			AbstractLink l = it.next();
			if (l instanceof DataLink) {
				DataLink d = (DataLink) l;
				if ((d.getFromPort() == old || d.getToPort() == old) && now == null) {
					it.remove();
				} else if (d.getFromPort() == old) {
					d.setFromPort(now);
				} else if (d.getToPort() == old) {
					d.setToPort(now);
				}
			}
		}
	}
}
