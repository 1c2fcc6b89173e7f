/* Stand-in for the Teuta editor (a host program that is not rebuilt): only the type is needed. */
package org.askalon.teuta.gui;

/**
 * The editor window; only its type is used.
 */
public class TeutaGUI {
}
