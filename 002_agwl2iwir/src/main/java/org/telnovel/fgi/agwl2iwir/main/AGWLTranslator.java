package org.telnovel.fgi.agwl2iwir.main;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.askalon.agwl.cgwd.CGWDParser;
import org.askalon.agwl.cgwd.activity.AtomicActivity;
import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.askalon.agwl.cgwd.activity.DoWhileActivity;
import org.askalon.agwl.cgwd.activity.ForActivity;
import org.askalon.agwl.cgwd.activity.ForEachActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.IfActivity;
import org.askalon.agwl.cgwd.activity.ParallelForActivity;
import org.askalon.agwl.cgwd.activity.ParallelForEachActivity;
import org.askalon.agwl.cgwd.activity.SequenceActivity;
import org.askalon.agwl.cgwd.activity.SwitchActivity;
import org.askalon.agwl.cgwd.activity.WhileActivity;
import org.askalon.teuta.gui.TeutaGUI;
import org.askalon.teuta.utils.GuiUtils;
import org.telnovel.fgi.agwl2iwir.activity.AbstractTranslator;
import org.telnovel.fgi.agwl2iwir.activity.AtomicTranslator;
import org.telnovel.fgi.agwl2iwir.activity.DoWhileTranslator;
import org.telnovel.fgi.agwl2iwir.activity.ForEachTranslator;
import org.telnovel.fgi.agwl2iwir.activity.ForTranslator;
import org.telnovel.fgi.agwl2iwir.activity.IfTranslator;
import org.telnovel.fgi.agwl2iwir.activity.ParallelForEachTranslator;
import org.telnovel.fgi.agwl2iwir.activity.ParallelForTranslator;
import org.telnovel.fgi.agwl2iwir.activity.SequenceTranslator;
import org.telnovel.fgi.agwl2iwir.activity.SwitchTranslator;
import org.telnovel.fgi.agwl2iwir.activity.WhileTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Cleaner;
import org.telnovel.fgi.agwl2iwir.misc.RepairableTranslationException;
import org.telnovel.fgi.agwl2iwir.misc.TranslationException;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.IWIR;
import org.xml.sax.SAXException;

/**
 * The main class for the translation process from AGWL to IWIR.
 * It contains global variables and parses the AGWL file. Further, the translator
 * for an activity is chosen.
 * 
 */
public class AGWLTranslator {

	/** The AGWL workflow to be translated. */
	private static CGWDWorkflow cgwdWorkflow;
	
	/** The created IWIR workflow. */
	private static IWIR iwirWorkflow;
	
	/** Option for translation, if control links should be computed. */
	private static boolean withControlLinks = false;
	
	/** Option for translation, should debug messages be printed out, in normal
		case off, on if wanted. */
	private static boolean debug = false;
	
	/** Option for translation, should input ports be created, if there are
	    'free' (not connected) input ports of the inner task. */
	private static boolean createNewGlobalInputPorts = false;
	
	/** Collection of the names of the newly created global input ports. */
	private static List<String> newGlobalIPs;

	/**
	 * Used only as the parent of the warning dialog in getIwirWorkflow.
	 */
	private static TeutaGUI editor = null;


	/**
	 * Sets the Teuta GUI as editor if available.
	 * 
	 * @param editor
	 *            Teuta GUI editor
	 */
	 public static void setEditor(TeutaGUI editor) {
		AGWLTranslator.editor = editor;
	 }

	public static void translateAgwlFileToIwirFile(String fromAGWLFile, String toIWIRFile, boolean withCL,
			boolean withDebug, boolean createNewGlobalIPs) {
		// This option is only assigned by the overloads that take it. The other overloads keep
		// whatever value an earlier call left.
		createNewGlobalInputPorts = createNewGlobalIPs;
		translateAgwlFileToIwirFile(fromAGWLFile, toIWIRFile, withCL, withDebug);
	}

	public static void translateAgwlFileToIwirFile(String fromAGWLFile, String toIWIRFile, boolean withCL,
			boolean withDebug) {
		// All options live in static fields, so each call overwrites the settings of the previous
		// one, and concurrent translations share them.
		withControlLinks = withCL;
		debug = withDebug;
		
		System.out.print("Start translation AGWL to IWIR with");
		if (withControlLinks && debug)
			System.out.println(" options 'control-links' and 'debug'");
		else if (withControlLinks)
			System.out.println(" option 'control-links'");
		else if (debug)
			System.out.println(" option 'debug'");
		else
			System.out.println("out options");
		
		System.out.println("Read AGWl file '" + fromAGWLFile + "'");
		CGWDParser parser = new CGWDParser();
		// A parse failure is reported on stdout and the method returns without writing any output
		// file.
		try {
			parser.parseCGWDFile(fromAGWLFile);
		} catch (IOException ioe) {
			System.out.println("IOException while reading AGWL file: " + ioe.getMessage());
			return;
		} catch (SAXException se) {
			System.out.println("SAXException while reading AGWL file: " + se.getMessage());
			return;
		}
		CGWDWorkflow agwlWorkflow = parser.getCGWDWorkflow();
		
		System.out.println("...translate...");
		debug("\n################################### DEBUG INFO #####################################");
		
		// This local variable shadows the static field of the same name. Both refer to the
		// workflow returned by getIwirWorkflow.
		IWIR iwirWorkflow = getIwirWorkflow(agwlWorkflow);
		
		debug("####################################################################################\n");
		
		System.out.println("Write IWIR file '" + toIWIRFile + "'");
		try (BufferedWriter out = new BufferedWriter(new FileWriter(toIWIRFile))) {
		    out.write(iwirWorkflow.asXMLString());
		} catch (IOException ioe) {
			System.out.println("IOException while writing IWIR file: " + ioe.getMessage());
			return;
		}
		System.out.println("Done!");
	}
	
	public static IWIR translateAgwlWfToIwirWf(CGWDWorkflow workflow, boolean withCL, boolean withDebug) {
		withControlLinks = withCL;
		debug = withDebug;
		return getIwirWorkflow(workflow);
	}

	public static IWIR translateAgwlWfToIwirWf(CGWDWorkflow workflow, boolean withCL, boolean withDebug,
			boolean createNewGlobalIPs) {
		createNewGlobalInputPorts = createNewGlobalIPs;
		return translateAgwlWfToIwirWf(workflow, withCL, withDebug);
	}
	
	private static IWIR getIwirWorkflow(CGWDWorkflow workflow) {
		// set CGWDWorkflow to be translated
		cgwdWorkflow = workflow;
		// prebuilding of global input ports names array
		newGlobalIPs = new LinkedList<String>();
		
		// create new IWIR workflow with name from AGWL workflow
		iwirWorkflow = new IWIR(cgwdWorkflow.getName());
		
		// get the top level activity on which the translation is started
		GenericActivity topLevelActivity = Utils.getTopLevelActivity(cgwdWorkflow);

		// copy the properties of the CGWDWorkflow to the top level activity
		topLevelActivity.setProperty("version", cgwdWorkflow.getVersion());
		topLevelActivity.setProperty("author", cgwdWorkflow.getAuthor());
		topLevelActivity.setProperty("domain", cgwdWorkflow.getDomain());

		// start translation on the top level activity
		AbstractTask topLevelTask = translate(topLevelActivity).getTask();
		
		try {
			// The signature check is given the count of newly created global input ports.
			Utils.checkSignature(topLevelActivity, topLevelTask, newGlobalIPs.size());
		} catch (RuntimeException re) {
			// Only repairable errors reach the caller. Any other RuntimeException is shown as a
			// warning dialog, and cleaning and output continue.
			if (re instanceof RepairableTranslationException) {
				// rethrow the exception so that the caller can repair it
				throw re;
			}
			GuiUtils.showWarningDialog(editor, "ERROR", "Exception while translating from AGWL to IWIR:\n" 
					+ re.getMessage() + ".");
		}
		
		// clean() may return a different task, so its result replaces the task reference.
		topLevelTask = Cleaner.clean(topLevelTask, cgwdWorkflow);
		
		iwirWorkflow.setTask(topLevelTask);

		// The warning appears only when at least one global input port was created.
		if (newGlobalIPs.size() > 0) {
			System.out.println("\n\n##################################### WARNING ######################################"
					+ "\n##                                                                                ##"
					+ "\n##      Translator had to create " + newGlobalIPs.size() + " input port(s) because inner activity had       ##"
					+ "\n##      input port with fixed value as source, which is not allowed in IWIR.      ##"
					+ "\n##                                                                                ##"
					+ "\n####################################################################################\n\n");
		}

		return iwirWorkflow;
	}
	
	/**
	 * The central point where the translation starts on an activity.
	 * Each activity type has its own translator.
	 * @param activity the activity which should be translated
	 * @return translator which can be used to get the IWIR of the activity the
	 * aggregated IWIR task
	 */
	public static AbstractTranslator translate(GenericActivity activity) {
		// Every activity type needs its own branch here. Anything else fails with an unchecked
		// TranslationException.
		if (activity instanceof AtomicActivity) {
			return new AtomicTranslator((AtomicActivity) activity);
		} else if (activity instanceof SequenceActivity) {
			return new SequenceTranslator((SequenceActivity) activity);
		} else if (activity instanceof IfActivity) {
			return new IfTranslator((IfActivity) activity);
		} else if (activity instanceof ForActivity) {
			return new ForTranslator((ForActivity) activity);
		} else if (activity instanceof ForEachActivity) {
			return new ForEachTranslator((ForEachActivity) activity);
		} else if (activity instanceof ParallelForActivity) {
			return new ParallelForTranslator((ParallelForActivity) activity);
		} else if (activity instanceof ParallelForEachActivity) {
			return new ParallelForEachTranslator((ParallelForEachActivity) activity);
		} else if (activity instanceof WhileActivity) {
			return new WhileTranslator((WhileActivity) activity);
		} else if (activity instanceof DoWhileActivity) {
			return new DoWhileTranslator((DoWhileActivity) activity);
		} else if (activity instanceof SwitchActivity) {
			return new SwitchTranslator((SwitchActivity) activity);
		} else {
			throw new TranslationException("Type of activity '" + activity.getName() + "' not recognized");
		}
	}
	
	/**
	 * The option, if control links should be computed. 
	 * @return true, if control links should be computed
	 */
	public static boolean withControlLinks() {
		return withControlLinks;
	}
	
	/**
	 * The option, if input ports should be created, if there are 'free'
	 * (not connected) input ports of the inner task.
	 * @return true, if new global input ports should be created if needed
	 */
	public static boolean createNewGlobalInputPorts() {
		return createNewGlobalInputPorts;
	}

	/**
	 * A new global input port with the given name that is needed to substitute
	 * a fixed value.
	 * @param name
	 *            the name of the new global input port
	 */
	public static void newGlobalIP(String name) {
		// A non-empty name that is already recorded is not added again, so it counts only once in
		// the warning.
		if (!newGlobalIPs.contains(name) || name.equals("")) {
			debug("New global input port '" + name + "' !!!");
			newGlobalIPs.add(name);
		}
	}
	
	
	/**
	 * If debug option is used, the given string is printed out, else nothing
	 * happens.
	 * @param s the string to be printed
	 */
	public static void debug(String s) {
		if (debug)
			System.out.println(s);
	}
	
	
	/**
	 * Private constructor because only static members are used.
	 */
	private AGWLTranslator() {}
}
