package org.telnovel.fgi.agwl2iwir.misc;

/**
 * Unchecked exception for an error during the translation from AGWL to IWIR. Its message is shown
 * to the user as it is.
 */
public class TranslationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the error shown to the user
	 */
	public TranslationException(String message) {
		super(message);
	}

	/**
	 * @param message the error shown to the user
	 * @param cause the underlying exception
	 */
	public TranslationException(String message, Throwable cause) {
		super(message, cause);
	}

}
