package org.telnovel.fgi.iwir;

/**
 * A link from one port to another.
 */
public class DataLink extends AbstractLink {

	private AbstractPort fromPort;
	private AbstractPort toPort;

	DataLink(AbstractPort fromPort, AbstractPort toPort) {
		this.fromPort = fromPort;
		this.toPort = toPort;
	}

	/**
	 * @return {@code task/port} of the source
	 */
	@Override
	public String getFrom() {
		return fromPort.getMyTask().getName() + "/" + fromPort.getName();
	}

	/**
	 * @return {@code task/port} of the target
	 */
	@Override
	public String getTo() {
		return toPort.getMyTask().getName() + "/" + toPort.getName();
	}

	/**
	 * @return the source port
	 */
	public AbstractPort getFromPort() {
		return fromPort;
	}

	/**
	 * @return the target port
	 */
	public AbstractPort getToPort() {
		return toPort;
	}

	void setFromPort(AbstractPort port) {
		fromPort = port;
	}

	void setToPort(AbstractPort port) {
		toPort = port;
	}
}
