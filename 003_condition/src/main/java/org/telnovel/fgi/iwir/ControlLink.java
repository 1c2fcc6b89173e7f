package org.telnovel.fgi.iwir;

/**
 * A link that orders two tasks.
 */
public class ControlLink extends AbstractLink {

	private AbstractTask fromTask;
	private AbstractTask toTask;

	ControlLink(AbstractTask fromTask, AbstractTask toTask) {
		this.fromTask = fromTask;
		this.toTask = toTask;
	}

	/**
	 * @return the name of the source task
	 */
	@Override
	public String getFrom() {
		return fromTask.getName();
	}

	/**
	 * @return the name of the target task
	 */
	@Override
	public String getTo() {
		return toTask.getName();
	}

	/**
	 * @return the source task
	 */
	public AbstractTask getFromTask() {
		return fromTask;
	}

	/**
	 * @return the target task
	 */
	public AbstractTask getToTask() {
		return toTask;
	}
}
