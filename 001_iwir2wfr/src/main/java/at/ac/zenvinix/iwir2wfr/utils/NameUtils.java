package at.ac.zenvinix.iwir2wfr.utils;

/**
 * Helpers for the names that the IR takes from the IWIR workflow.
 */
public final class NameUtils {

	private NameUtils() {
	}

	/**
	 * Turns a task, port or file name into a valid C++ identifier: letters, digits and '_' are
	 * kept, any other character becomes '_', and a leading digit gets a '_' in front.
	 */
	public static String escapeIdentifierName(String name) {
		String res = name.replaceAll("[^A-Za-z0-9_]", "_");
		if (!res.isEmpty() && Character.isDigit(res.charAt(0))) {
			res = "_" + res;
		}
		return res;
	}
}
