package org.telnovel.fgi.iwir.condition;

/**
 * Thrown when a condition cannot be scanned, parsed or evaluated.
 */
public class ConditionParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConditionParseException(String message) {
		super(message);
	}

	public ConditionParseException(Throwable cause) {
		super(cause);
	}
}
