package org.telnovel.fgi.iwir;

/**
 * The port of a loop counter bound that comes from a link, named {@code <counter>/from}, {@code /to} or {@code /step}.
 */
public class LoopCounterSPort extends AbstractDataPort {

	LoopCounterSPort(String name) {
		super(name, SimpleType.INTEGER);
	}
}
