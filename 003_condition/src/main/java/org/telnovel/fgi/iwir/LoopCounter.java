package org.telnovel.fgi.iwir;

/**
 * The counter of a for or parallel-for task. Each bound is a constant or comes through a
 * {@link LoopCounterSPort}.
 */
public class LoopCounter extends AbstractDataPort {

	private Integer from;
	private Integer to;
	private Integer step;
	private LoopCounterSPort fromPort;
	private LoopCounterSPort toPort;
	private LoopCounterSPort stepPort;

	/**
	 * A null bound gets a port named {@code name + "/from"} ({@code /to}, {@code /step}).
	 *
	 * @param name the counter name
	 * @param from the first value, or null
	 * @param to the last value, or null
	 * @param step the increment, or null
	 */
	public LoopCounter(String name, Integer from, Integer to, Integer step) {
		super(name, SimpleType.INTEGER);
		this.from = from;
		this.to = to;
		this.step = step;
		fromPort = from == null ? new LoopCounterSPort(name + "/from") : null;
		toPort = to == null ? new LoopCounterSPort(name + "/to") : null;
		stepPort = step == null ? new LoopCounterSPort(name + "/step") : null;
	}

	@Override
	void setMyTask(AbstractTask task) {
		super.setMyTask(task);
		for (LoopCounterSPort p : new LoopCounterSPort[] { fromPort, toPort, stepPort }) {
			if (p != null) {
				p.setMyTask(task);
			}
		}
	}

	/**
	 * @return the constant as a decimal literal, or the name of the bound port
	 */
	public String getFrom() {
		return bound(from, fromPort);
	}

	/**
	 * @return the constant as a decimal literal, or the name of the bound port
	 */
	public String getTo() {
		return bound(to, toPort);
	}

	/**
	 * @return the constant as a decimal literal, or the name of the bound port
	 */
	public String getStep() {
		return bound(step, stepPort);
	}

	private static String bound(Integer value, LoopCounterSPort port) {
		return value != null ? value.toString() : port.getName();
	}

	/**
	 * @return the port of the first value, null if constant
	 */
	public LoopCounterSPort getFromPort() {
		return fromPort;
	}

	/**
	 * @return the port of the last value, null if constant
	 */
	public LoopCounterSPort getToPort() {
		return toPort;
	}

	/**
	 * @return the port of the increment, null if constant
	 */
	public LoopCounterSPort getStepPort() {
		return stepPort;
	}
}
