package org.telnovel.fgi.iwir;

/**
 * Thrown when an IWIR file is not well-formed XML or does not describe a valid workflow.
 */
public class NotWellFormedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what is wrong
	 */
	public NotWellFormedException(String message) {
		super(message);
	}

	/**
	 * @param message what is wrong
	 * @param cause the underlying error
	 */
	public NotWellFormedException(String message, Throwable cause) {
		super(message, cause);
	}
}
