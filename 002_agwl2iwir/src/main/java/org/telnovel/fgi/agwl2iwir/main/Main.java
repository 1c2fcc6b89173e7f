package org.telnovel.fgi.agwl2iwir.main;

/**
 * Main class for the translation process.
 *
 */
public class Main {

	/**
	 * Convert from AGWL file to IWIR file.
	 * 
	 * @param args
	 *            first: args[0] = AGWL file; second: args[1] = IWIR file, other
	 *            arguments are
	 *            <ul>
	 *            <li>'control-links': set, that generated IWIR workflow has control links</li>
	 *            <li>'debug': set debug mode</li> 
	 *            <li>'new-global-ips': set option, that in cases where the inner task of a
	 *            hierarchical task (if, loop, ...) has input ports with fixed values as
	 *            source "global input ports" for the outer activity are created</li> 
	 *            </ul>
	 */
	public static void main(String[] args) {
		// Accepts two file arguments plus at most three options.
		if (args.length < 2 || args.length > 5) {
			System.out.println("Wrong number of parameters!!! Usage:\n\tjava -jar agwl2iwir.jar"
					+" <agwl-file> <iwir-file> [control-links] [debug] [new-global-ips]");
		} else {
			String fromAGWLFile = args[0];
			String toIWIRFile = args[1];
			boolean withControlLinks = false; 
			boolean debug = false; 
			boolean newGlobalIPs = false;
			
			// Options are matched exactly and case-sensitively, in any order. Unknown options are
			// reported and ignored, not rejected.
			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("control-links"))
					withControlLinks = true;
				else if (args[i].equals("debug"))
					debug = true;
				else if (args[i].equals("new-global-ips"))
					newGlobalIPs = true;
				else
					System.out.println("Ignore unrecognized option '" + args[i] + "'");
			}
			// Read and write I/O errors are handled inside the translator. Only unchecked
			// exceptions such as TranslationException reach this handler, which prints the message
			// instead of a stack trace.
			try {
				AGWLTranslator.translateAgwlFileToIwirFile(fromAGWLFile, toIWIRFile, withControlLinks, debug, newGlobalIPs);
			} catch (RuntimeException re) {
				System.out.println("ERROR! Exception while translating from AGWL to IWIR:\n" 
						+ re.getMessage());
			}
		}
	}

}
