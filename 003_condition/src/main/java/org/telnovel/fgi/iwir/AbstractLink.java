package org.telnovel.fgi.iwir;

/**
 * A link inside a compound task. Links compare by class and endpoint strings.
 */
public abstract class AbstractLink {

	/**
	 * @return the source: {@code task/port} for a data link, {@code task} for a control link
	 */
	public abstract String getFrom();

	/**
	 * @return the target: {@code task/port} for a data link, {@code task} for a control link
	 */
	public abstract String getTo();

	/**
	 * @return whether o is a link of the same class with equal endpoint strings
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		AbstractLink l = (AbstractLink) o;
		return getFrom().equals(l.getFrom()) && getTo().equals(l.getTo());
	}

	/**
	 * @return a hash of the endpoint strings
	 */
	@Override
	public int hashCode() {
		return getFrom().hashCode() * 31 + getTo().hashCode();
	}
}
