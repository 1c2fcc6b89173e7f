/* Stand-in for the Teuta editor (a host program that is not rebuilt): warnings go to standard error. */
package org.askalon.teuta.utils;

import org.askalon.teuta.gui.TeutaGUI;

/**
 * Dialog helpers of the editor.
 */
public final class GuiUtils {

	private GuiUtils() {
	}

	/**
	 * Prints "title: message" to standard error; never throws.
	 *
	 * @param parent  the editor, may be null (unused)
	 * @param title   the title
	 * @param message the message
	 */
	public static void showWarningDialog(TeutaGUI parent, String title, String message) {
		System.err.println(title + ": " + message);
	}
}
