package org.telnovel.fgi.agwl2iwir.misc;

/**
 * Exception indicating that a port has no predecessor.
 * 
 */
public class NoPredecessorPortException extends RepairableTranslationException {

	private static final long serialVersionUID = 1L;

	/**
	 * A repairable error, so callers catching RepairableTranslationException also catch this one.
	 */
	public NoPredecessorPortException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoPredecessorPortException(String message) {
		super(message);
	}

}
