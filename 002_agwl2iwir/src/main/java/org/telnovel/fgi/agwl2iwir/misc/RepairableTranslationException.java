package org.telnovel.fgi.agwl2iwir.misc;

/**
 * Superclass for repairable exceptions thrown during the translation.
 * 
 * 
 */
public class RepairableTranslationException extends TranslationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Catching this type handles every repairable subclass, such as NoPredecessorPortException,
	 * apart from other TranslationExceptions.
	 */
	public RepairableTranslationException(String message, Throwable cause) {
		super(message, cause);
	}

	public RepairableTranslationException(String message) {
		super(message);
	}

}
