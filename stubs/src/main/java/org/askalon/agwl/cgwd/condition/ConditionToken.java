/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.condition;

/**
 * Tells port references apart from other condition tokens.
 */
public final class ConditionToken {

	private ConditionToken() {
	}

	/**
	 * @param s a token, may be null
	 * @return true iff s is "activity/port": one '/', both parts non-empty, no quote or space, and
	 *         the activity part not a number
	 */
	public static boolean isPort(String s) {
		if (s == null || s.indexOf('"') >= 0 || s.indexOf(' ') >= 0) {
			return false;
		}
		int slash = s.indexOf('/');
		if (slash <= 0 || slash == s.length() - 1 || s.indexOf('/', slash + 1) >= 0) {
			return false;
		}
		for (int i = 0; i < slash; i++) {
			char c = s.charAt(i);
			if (!Character.isDigit(c) && c != '.' && c != '-') {
				return true;
			}
		}
		return false;
	}
}
