package org.telnovel.fgi.agwl2iwir.misc;

import static org.telnovel.fgi.agwl2iwir.main.AGWLTranslator.debug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.SequenceActivity;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractLink;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.ControlLink;
import org.telnovel.fgi.iwir.DataLink;
import org.telnovel.fgi.iwir.Property;

/**
 * Contains helper methods used in different classes.
 * 
 */
public class Utils {

	/**
	 * Save original name to a new property with the key "iwir-name".
	 * 
	 * @param properties
	 * @param name
	 * @return the original name
	 */
	public static String getOriginalIwirName(CGWDProperties properties, String name) {
		// The current name is stored as iwir-name only when an agwl-name key exists. Returning
		// right after the put stops the iteration over the changed map.
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			String key = entry.getKey();
			if (key.equals(PropertyKeyEnums.TaskPropertyKey.AGWLNAME.toString())) {
				String value = (String) entry.getValue();
				properties.put(PropertyKeyEnums.TaskPropertyKey.IWIRNAME.toString(), name);
				return value;
			}
		}
		// no original IWIR name found -> return given name
		return name;
	}

	/**
	 * Collects every name an element can be referenced by. It is used for ports as well as tasks,
	 * with the same property keys.
	 */
	public static Set<String> getNames(List<Property> properties, String name) {
		Set<String> names = new HashSet<String>();
		names.add(name);

		Property p = hasProperty(properties, PropertyKeyEnums.TaskPropertyKey.IWIRNAME.toString(), null);
		if (p != null) {
			names.add(p.getValue());
		}

		p = hasProperty(properties, PropertyKeyEnums.TaskPropertyKey.SWITCHNAME.toString(), null);
		if (p != null) {
			names.add(p.getValue());
		}

		p = hasProperty(properties, PropertyKeyEnums.TaskPropertyKey.WORKFLOWNAME.toString(), null);
		if (p != null) {
			names.add(p.getValue());
		}

		return names;
	}

	/**
	 * Returns a port name that is unique in the task.
	 * 
	 * @param name
	 * @param task
	 * @return
	 */
	public static String getUniquePortNameInTask(String name, AbstractTask task) {
		// shorten the name if it contains a '/'
		int index = name.indexOf('/');
		if (index != -1) {
			name = name.substring(0, index);
		}

		// uniquify
		boolean unique = true;
		// Each clash appends "_new". For example, a taken "x" becomes "x_new", then "x_new_new".
		// Input ports are checked first, then output ports.
		do {
			unique = true;
			for (AbstractDataPort port : task.getAllInputPorts()) {
				if (port.getName().equals(name)) {
					unique = false;
					name = name + "_new";
					break;
				}
			}
		} while (unique == false);
		unique = false;
		// a suffixed name must not clash with an input port either
		List<AbstractDataPort> ports = new ArrayList<AbstractDataPort>(task.getAllOutputPorts());
		ports.addAll(task.getAllInputPorts());
		do {
			unique = true;
			for (AbstractDataPort port : ports) {
				if (port.getName().equals(name)) {
					unique = false;
					name = name + "_new";
					break;
				}
			}
		} while (unique == false);
		return name;
	}

	/**
	 * Checks if the property list has a property with the given name and value. If value is null, only the name is checked.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public static Property hasProperty(List<Property> properties, String name, String value) {
		// A null value matches any value. The first property with the name wins.
		for (Property p : properties) {
			if (p.getName().equals(name)) {
				if (value == null || p.getValue().equals(value)) {
					return p;
				}
			}
		}
		return null;
	}

	public static Constraint hasConstraint(List<Constraint> constraint, String name, String value) {
		for (Constraint c : constraint) {
			if (c.getName().equals(name)) {
				if (value == null || c.getValue().equals(value)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first task that answers to the name under any of its names.
	 */
	public static AbstractTask searchTaskInTaskList(List<AbstractTask> tasks, String searchedTaskName) {
		for (AbstractTask task : tasks) {
			Set<String> taskNames = getNames(task.getProperties(), task.getName());
			for (String name : taskNames) {
				if (name.equals(searchedTaskName)) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * Searches for a port in a given list.
	 * 
	 * @param ports
	 * @param searchedPortName
	 * @param taskNames
	 * @return
	 */
	public static AbstractDataPort searchPortInPortList(List<AbstractDataPort> ports, String searchedPortName, Set<String> taskNames) {
		// Tries every task name with every port name. For example, task names {wf, toplevel} and
		// port name {in1} give "wf/in1" and "toplevel/in1".
		for (AbstractDataPort port : ports) {
			Set<String> portNames = getNames(port.getProperties(), port.getName());
			for (String taskName : taskNames) {
				for (String portName : portNames) {
					String fullPortName = taskName + "/" + portName;
					debug("2  searchedPortName " + searchedPortName + " = " + fullPortName);
					if (searchedPortName.equals(fullPortName)) {
						debug(" YES");
						return port;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks if from task to task a path exists (with recursion).
	 * 
	 * @param links
	 *            List<Links> to check
	 * @param fromTaskName
	 * @param toTaskName
	 * @return
	 */
	public static boolean existsPath(List<AbstractLink> links, String fromTaskName, String toTaskName) {
		Set<String> predTaskNames = new HashSet<String>();
		String to = "";
		String from = "";
		// Links are matched by task name only. Any link that is not a DataLink is cast to
		// ControlLink.
		for (AbstractLink link : links) {
			if (link instanceof DataLink) {
				to = ((DataLink) link).getToPort().getMyTask().getName();
				from = ((DataLink) link).getFromPort().getMyTask().getName();
			} else {
				to = ((ControlLink) link).getToTask().getName();
				from = ((ControlLink) link).getFromTask().getName();
			}
			if (to.equals(toTaskName)) {
				if (from.equals(fromTaskName)) {
					debug("path: " + from + " -> " + to);
					return true;
				} else {
					predTaskNames.add(from);
				}
			}
		}
		// Recurses on each direct predecessor of toTaskName. A path exists if fromTaskName reaches
		// any of them.
		for (String s : predTaskNames) {
			if (existsPath(links, fromTaskName, s)) {
				debug(" -> " + toTaskName);
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the workflow's body, ports, constraints and properties in a sequence named "toplevel".
	 * The workflow name is kept as a workflow-name property so name lookups still match it.
	 */
	public static GenericActivity getTopLevelActivity(CGWDWorkflow cgwdWorkflow) {
		// Add TopLevelActivity to CGWDWorkflow
		GenericActivity topLevelActivity = new SequenceActivity("toplevel");
		((SequenceActivity) topLevelActivity).setSequenceBody(cgwdWorkflow.getInnerActivities());
		topLevelActivity.setDataInPorts(cgwdWorkflow.getDataInPorts());
		topLevelActivity.setDataOutPorts(cgwdWorkflow.getDataOutPorts());
		topLevelActivity.setConstraints(cgwdWorkflow.getConstraints());
		topLevelActivity.setProperties(cgwdWorkflow.getProperties());
		topLevelActivity.setProperty(PropertyKeyEnums.TaskPropertyKey.WORKFLOWNAME.toString(), cgwdWorkflow.getName());

		// Move the sources of the top level input ports to the properties
		moveSourceToProperties(topLevelActivity.getDataInPorts());

		return topLevelActivity;
	}

	/**
	 * Checks that the signature of the translated IWIR workflow and the original AGWL workflow match.
	 * 
	 * @param topLevelActivity
	 * @param topLevelTask
	 */
	public static void checkSignature(GenericActivity topLevelActivity, AbstractTask topLevelTask, int globalIPCount) {
		// Check signature was not changed

		int activityDataIns = topLevelActivity.getDataInPorts().size();
		// globalIPCount input ports are added during translation and are subtracted before
		// comparing. For example, 5 task inputs with 2 global leaves 3 to match the AGWL count.
		int taskAllIPs = topLevelTask.getAllInputPorts().size() - globalIPCount;
		int activityDataOuts = topLevelActivity.getDataOutPorts().size();
		int taskAllOPs = topLevelTask.getAllOutputPorts().size();
		// Inputs are checked before outputs, so only the first mismatch is reported.
		if (activityDataIns > taskAllIPs) {
			throw new TranslationException("Translated IWIR workflow has less global input ports (" + taskAllIPs + ")\nthan the original AGWL workflow (" + activityDataIns + ").");
		} else if (activityDataIns < taskAllIPs) {
			throw new TranslationException("Translated IWIR workflow has more global input ports (" + taskAllIPs + ")\nthan the original AGWL workflow (" + activityDataIns
					+ ").\nMost likely the source port of a port does not exist.");
		} else if (activityDataOuts > taskAllOPs) {
			throw new TranslationException("Translated IWIR workflow has less global output ports (" + taskAllOPs + ")\nthan the original AGWL workflow (" + activityDataOuts + ")");
		} else if (activityDataOuts < taskAllOPs) {
			throw new TranslationException("Translated IWIR workflow has more global output ports (" + taskAllOPs + ")\nthan the original AGWL workflow (" + activityDataOuts + ")");
		}
	}

	/**
	 * Gives each successor marked first a predecessors property listing every predecessor marked
	 * last, each followed by a comma, for example "a,b,". No property is added when no predecessor
	 * is marked last.
	 */
	public static void addPredecessorProperty(List<AbstractTask> predTasks, List<AbstractTask> succTasks) {
		String predList = "";
		for (AbstractTask succ : succTasks) {
			if (hasProperty(succ.getProperties(), PropertyKeyEnums.TaskPropertyKey.FIRST.toString(), null) != null) {
				for (AbstractTask pred : predTasks) {
					if (hasProperty(pred.getProperties(), PropertyKeyEnums.TaskPropertyKey.LAST.toString(), null) != null) {
						predList += pred.getName() + ",";
					}
				}
				if (predList != "") {
					succ.addProperty(new Property(PropertyKeyEnums.TaskPropertyKey.PREDECESSORS.toString(), predList));
					debug(succ.getName() + " has predecessors: " + predList);
					predList = "";
				}
			}
		}
	}

	/**
	 * Every input port gets the source "global". Its former source is kept as an "agwl-source"
	 * property.
	 */
	private static void moveSourceToProperties(DataInPorts dataPorts) {
		for (Map.Entry<String, DataPort> entry : dataPorts.entrySet()) {
			DataPort port = entry.getValue();
			String source = ((DataInPort) port).getSource();
			((DataInPort) port).setSource("global");
			if (!"".equals(source)) {
				port.setProperty("agwl-source", source);
			}
		}
	}

}
