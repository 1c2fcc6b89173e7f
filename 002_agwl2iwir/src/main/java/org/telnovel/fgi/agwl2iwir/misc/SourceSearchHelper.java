package org.telnovel.fgi.agwl2iwir.misc;

import static org.telnovel.fgi.agwl2iwir.main.AGWLTranslator.debug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractLink;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.AbstractSimpleCompoundTask;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.LoopCounter;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Property;
import org.telnovel.fgi.iwir.WhileTask;

/**
 * Resolves "task/port" names to IWIR ports. Each search returns the first match it finds, or null.
 */
public class SourceSearchHelper {

	/**
	 * Searches the port in the own loop counter, the own input ports and the input port link info.
	 * 
	 * @param searchedPortName
	 * @param myTask
	 * @param inputPortLinkInfo
	 * @return the found port or null
	 */
	public static AbstractPort searchInOwnAllInputPorts(String searchedPortName, AbstractCompoundTask myTask, HashMap<InputPort, String> inputPortLinkInfo) {
		// A port matches under any of the task's names: its own name, iwir-name, switch-name or
		// workflow-name.
		Set<String> taskNames = Utils.getNames(myTask.getProperties(), myTask.getName());

		// ------------------- SEARCH IN OWN LOOP COUNTER -----------------------
		AbstractPort found = searchInOwnLoopCounter(myTask, searchedPortName);
		// Order matters. The loop counter wins over a same-named input port, and link info is only
		// a fallback.
		if (found == null) {
			// ------------------- SEARCH IN OWN PORTS ($in, $out, loop ports)-----------------------
			List<AbstractDataPort> portsToSearch = myTask.getAllInputPorts();
			found = Utils.searchPortInPortList(portsToSearch, searchedPortName, taskNames);
		}

		// ---------------- SEARCH IN OWN INPUT PORT LINK INFO -------------------------
		if (found == null) {
			found = searchInOwnInputPortLinkInfo(inputPortLinkInfo, searchedPortName);
		}

		return found;
	}


	/**
	 * Returns the first input port whose link-info name equals the searched name and which has no
	 * constraints. Ports with constraints are skipped, so a later entry can still match. Returns
	 * null when none qualifies.
	 */
	public static InputPort searchInOwnInputPortLinkInfo(Map<InputPort, String> inputPortLinkInfo, String searchedPortName) {
		for (Map.Entry<InputPort, String> entry : inputPortLinkInfo.entrySet()) {
			String linkInfoSearchedPortName = entry.getValue();
			InputPort linkInfoPort = entry.getKey();
			debug("1   searchedPortName " + searchedPortName + " = " + linkInfoSearchedPortName);

			if (searchedPortName.equals(linkInfoSearchedPortName)) {
				// check if port has constraint -> then dont take this port
				if ((linkInfoPort.getConstraints().size() == 0)) {
					debug(" YES");
					return linkInfoPort;
				} else {
					debug(" YES BUT port has constraint...");
				}
			} else {
				debug(" NO");
			}
		}
		return null;
	}

	/**
	 * Only For, ForEach and While tasks supply loop ports. Any other task searches an empty list
	 * and gets null.
	 */
	public static LoopPort searchInOwnLoopPorts(String searchedPortName, AbstractSimpleCompoundTask task) {
		Set<String> taskNames = Utils.getNames(task.getProperties(), task.getName());

		// ------------------- SEARCH IN OWN LOOP PORTS -----------------------
		List<LoopPort> loopPorts = new LinkedList<>();
		if (task instanceof ForTask)
			loopPorts = ((ForTask) task).getLoopPorts();
		else if (task instanceof ForEachTask)
			loopPorts = ((ForEachTask) task).getLoopPorts();
		else if (task instanceof WhileTask)
			loopPorts = ((WhileTask) task).getLoopPorts();
		List<AbstractDataPort> ports = new LinkedList<AbstractDataPort>(loopPorts);
		return (LoopPort) Utils.searchPortInPortList(ports, searchedPortName, taskNames);
	}


	/**
	 * Searches the children's output ports first. When a compound child only has a matching input
	 * port, that port is exposed through an output port of the child. An output port already
	 * linked from it is reused, otherwise a new one is created, so this can change the task tree.
	 */
	public static AbstractDataPort searchInChildren(String searchedPortName, List<AbstractTask> childTasks) {
		AbstractDataPort searchedPort;
		for (AbstractTask childTask : childTasks) {
			Set<String> taskNames = Utils.getNames(childTask.getProperties(), childTask.getName());

			// ------------------- SEARCH IN CHILD OUTPUT PORTS -----------------------
			List<AbstractDataPort> portsToSearch = childTask.getAllOutputPorts();
			searchedPort = Utils.searchPortInPortList(portsToSearch, searchedPortName, taskNames);
			if (searchedPort == null && childTask instanceof AbstractCompoundTask) {
				// ------------------- SEARCH IN CHILDREN INPUT PORTS (only if no output port was found)-----------------------
				portsToSearch = childTask.getAllInputPorts();
				searchedPort = Utils.searchPortInPortList(portsToSearch, searchedPortName, taskNames);
				if (searchedPort != null) {
					// check if we already have a output port whose source is the search port and take that one

					List<AbstractLink> links = ((AbstractCompoundTask) childTask).getLinks();
					for (AbstractLink link : links) {
						// Link endpoints are compared as "task/port" strings.
						String searchedPortFullName = searchedPort.getMyTask().getName() + "/" + searchedPort.getName();
						if (link.getFrom().equals(searchedPortFullName)) {
							List<OutputPort> childOutputPorts = childTask.getOutputPorts();
							for (OutputPort op : childOutputPorts) {
								String outputPortFullName = op.getMyTask().getName() + "/" + op.getName();
								if (link.getTo().equals(outputPortFullName)) {
									return op;
								}
							}
						}
					}

					// if there is no outputport whose source is the searchPort -> create one
					searchedPort = generateNewOutputPort(searchedPort, (AbstractCompoundTask) childTask);

				}
			}

			// search in port successful
			if (searchedPort != null) {
				return searchedPort;
			}

			// also search in children (only block scope)
			if (childTask instanceof BlockScope) {
				searchedPort = searchInChildren(searchedPortName, childTask.getChildren());
				if (searchedPort != null) {
					return generateNewOutputPort(searchedPort, (AbstractCompoundTask) childTask);
				}
			}
		}
		return null;
	}

	/**
	 * Only If tasks are examined. An output port matches when a property whose name starts with
	 * "source" has the searched name as its value.
	 */
	public static AbstractDataPort searchInPropertiesOfChildren(String searchedPortName, List<AbstractTask> tasks) {
		debug("SEARCH IN PROPERTIES OF CHILDREN");
		for (AbstractTask task : tasks) {
			if (task instanceof IfTask) {
				debug(" search in task " + task.getName());
				for (OutputPort port : ((IfTask) task).getOutputPorts()) {
					debug("  should search in output port " + port.getName() + " ?");
					List<Property> properties = port.getProperties();
					if (properties.size() > 0) {
						debug("  search in output port " + port.getName());
						for (Property property : properties) {
							debug("   property given with name=" + property.getName() + " and value=" + property.getValue());
							if (property.getName().startsWith("source")) {
								if (property.getValue().equals(searchedPortName)) {
									debug("    port found!!!");
									return port;
								}

							}

						}
					}
				}

			}
		}
		return null;
	}

	/**
	 * Returns a map with "to" (an output port) and "from" (a matching input port of activityName),
	 * or null if nothing matched. Later matches overwrite both keys. Matched source names are
	 * removed from the link info sets.
	 */
	public static Map<String, AbstractDataPort> searchInOwnInputPortsSwitch(HashMap<OutputPort, HashSet<String>> outputPortLinkInfo, List<InputPort> inputPorts, String activityName) {
		Map<String, AbstractDataPort> returnSet = new HashMap<>();
		List<String> foundSources = new LinkedList<String>();

		// search for the input in the links Info
		for (Map.Entry<OutputPort, HashSet<String>> entry : outputPortLinkInfo.entrySet()) {
			OutputPort op = entry.getKey();

			// Check for all output ports their links
			for (String sourceName : entry.getValue()) {
				// check if the portname of the link is a portname of an inputport
				debug("   check if " + sourceName + " is one of my inputports");

				// The source must start with the activity name and end with an input port name.
				// For example, activity "A" and input "x" match "A/x".
				if (sourceName.startsWith(activityName + "/")) {
					for (InputPort ip : inputPorts) {
						if (sourceName.endsWith("/" + ip.getName())) {
							returnSet.put("to", op);
							returnSet.put("from", ip);
							debug("  YES");
							foundSources.add(sourceName);
							break;
						}
					}
				}
			}
			// remove the source links that are my own input port
			for (String s : foundSources) {
				// foundSources keeps growing across entries, so names matched earlier are also
				// removed from later sets.
				entry.getValue().remove(s);
			}
		}
		if (returnSet.size() > 0) {
			return returnSet;
		}
		return null;
	}

	/**
	 * Searches for the searched PortName. Only take it if the port name has the myTask name included
	 * 
	 * @param myTask
	 * @param searchedPortName
	 * @return
	 */
	private static LoopCounter searchInOwnLoopCounter(AbstractTask myTask, String searchedPortName) {
		LoopCounter lc = null;
		// ------------------- SEARCH IN OWN LOOP COUNTER -----------------------
		if (myTask instanceof ParallelForTask) {
			lc = ((ParallelForTask) myTask).getLoopCounter();
		} else if (myTask instanceof ForTask) {
			lc = ((ForTask) myTask).getLoopCounter();
		}
		// Only ParallelFor and For tasks supply a counter. Every task name is combined with every
		// counter name, for example "loop1/i".
		if (lc != null) {
			Set<String> taskNames = Utils.getNames(myTask.getProperties(), myTask.getName());
			Set<String> loopCounterNames = Utils.getNames(lc.getProperties(), lc.getName());

			for (String taskName : taskNames) {
				for (String loopCounterName : loopCounterNames) {
					String fullPortName = taskName + "/" + loopCounterName;
					if (searchedPortName.equals(fullPortName)) {
						// found the searchedPortName in the loopCounter
						return lc;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates a new output port in the task and links the given port to it.
	 */
	private static AbstractDataPort generateNewOutputPort(AbstractDataPort p, AbstractCompoundTask t) {
		// The new name must not clash with any input or output port of t.
		String name = Utils.getUniquePortNameInTask(p.getName(), t);
		OutputPort newOp = new OutputPort(name, p.getType());
		debug("    create new output port " + t.getName() + "/" + newOp.getName());

		// check if type of source has property type:unknown -> copy
		Property typeProperty = Utils.hasProperty(p.getProperties(), PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
		// An "unknown" type marker is copied so the new port is treated like its source.
		if (typeProperty != null) {
			debug("   -> type of port " + newOp.getName() + " unknown");
			newOp.addProperty(typeProperty);
		}

		// Must come before the debug call and the link, which both read newOp's owning task.
		t.addOutputPort(newOp);
		debug("   adding link " + p.getMyTask().getName() + "/" + p.getName() + " -> " + newOp.getMyTask().getName() + "/" + newOp.getName());
		t.addLink(p, newOp);
		return newOp;
	}

}
