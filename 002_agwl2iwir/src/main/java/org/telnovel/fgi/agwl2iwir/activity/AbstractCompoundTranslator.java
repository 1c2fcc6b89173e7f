package org.telnovel.fgi.agwl2iwir.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.SwitchActivity;
import org.telnovel.fgi.agwl2iwir.dataport.PortTypeTranslator;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Cleaner;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.SourceSearchHelper;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.AbstractSimpleCompoundTask;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.DataLink;
import org.telnovel.fgi.iwir.DataType;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.ParallelForEachTask;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Property;

/**
 * This abstract class represents the superclass of the compound translators derived from AbstractTranslator.
 *
 */
public abstract class AbstractCompoundTranslator extends AbstractTranslator {

    ////////////////////
    // Constructors
    ////////////////////

    /**
     * The constructor.
     *
     * @param activity the AGWL activity to be translated
     */
    protected AbstractCompoundTranslator(GenericActivity activity) {
        super(activity);
    }

    ////////////////////
    // Protected methods
    ////////////////////

    /**
     * Translates the body of the compound activity.
     *
     */
    protected void translateBody() {
        // Inner activities are handled block by block. Each inner activity is first reduced by
        // Cleaner.skipActivities, and the resulting block is translated as a unit.
        ActivityBlock innerActivities = getActivity().getInnerActivities();
        // keep track of important information
        List<AbstractTask> currentTasks = new LinkedList<AbstractTask>();
        // This holds the tasks of the block just before the current one. It starts empty, so the
        // first block gets no predecessors from an earlier block.
        List<AbstractTask> previousTasks = new LinkedList<AbstractTask>();
        for (GenericActivity innerActivity : innerActivities) {
            // sort out the activities which not need to be translated
            ActivityBlock activityBlock = Cleaner.skipActivities(innerActivity);
            // translate all activities
            List<HashMap<AbstractDataPort, String>> tmpIPLinkInfo = new ArrayList<HashMap<AbstractDataPort, String>>();
            // Every task of the block is added to the compound before any input link is resolved.
            // This way a child can find a sibling's output port no matter where that sibling sits
            // in the block.
            for (GenericActivity activity : activityBlock) {
                // translate activitiy
                AbstractTranslator at = AGWLTranslator.translate(activity);
                // add IWIR element created by the translator to the complex
                ((AbstractSimpleCompoundTask) getTask()).addTask(at.getTask());
                // remember tasks if Control Links should be translated
                if (AGWLTranslator.withControlLinks()) {
                    // This list stays empty when control links are disabled, so the block
                    // bookkeeping below only matters in that mode.
                    currentTasks.add(at.getTask());
                }
                // remember port link informations
                tmpIPLinkInfo.add(at.getAllInputPortLinkInfo());
            }
            // adding input port links
            for (int i = 0; i < tmpIPLinkInfo.size(); i++) {
                // Input links are resolved only after the whole block is in the compound.
                // Resolving a source may add a new input port to the compound itself.
                addInputPortLinks(tmpIPLinkInfo.get(i));
            }
            // adding control links
            if (AGWLTranslator.withControlLinks()) {
                addControlLinks(currentTasks);
                if (AGWLTranslator.withControlLinks() && previousTasks != null) {
                    // The tasks of the previous block are recorded as predecessors of the tasks in
                    // this block. The result is stored in the PREDECESSORS property that
                    // addControlLinks reads.
                    Utils.addPredecessorProperty(previousTasks, currentTasks);
                }
                // The current block becomes the previous one, and a fresh list is started, so the
                // next block is chained only to this block.
                previousTasks = currentTasks;
                currentTasks = new LinkedList<AbstractTask>();
            }
        }
        // adding links inside the compound task.
        addControlLinks(getTask().getChildren());
    }

    /**
     * Adds link from internal ports to the compound's own output ports.
     *
     */
    protected void addOutputPortLinks() {
        // Each compound output port maps to a set of child port references written as "task/port".
        // Every reference is resolved separately.
        AbstractPort sourcePort = null;
        // entry: compound's own output port
        for (Map.Entry<OutputPort, HashSet<String>> entry : getOutputPortLinkInfo().entrySet()) {
            OutputPort givenPort = entry.getKey();
            // set of references to children's output port
            Iterator<String> it = entry.getValue().iterator();
            while (it.hasNext()) {
                String searchedPortName = it.next();
                // The result can be null, but only for a switch activity, because findSourceOP
                // does not create ports there.
                sourcePort = findSourceOP(givenPort, searchedPortName);
                if (sourcePort != null) {
                    // links from if-activities can be multiple; if-task does only use one of them; property is set to avoid translating them multiple times
                    if (getActivity() instanceof SwitchActivity) {
                        // A link is recorded when the source is not the if-task itself, or when
                        // the if-task has no else branch.
                        if (!(sourcePort.getMyTask().getName().equals(getTask().getName()))
                                || (((IfTask) getTask()).getElseTasks() == null)
                                || (((IfTask) getTask()).getElseTasks().size() == 0)) {
                            Property p = Utils.hasProperty(givenPort.getProperties(), PropertyKeyEnums.PortPropertyKey.LINKS_TO
                                    .toString(), null);
                            // LINKS_TO collects every resolved reference, newest first, each
                            // followed by a comma. For example, "x/a" then "x/b" gives "x/b,x/a,".
                            // findSourceOP later splits this value to match branch outputs.
                            String value = "";
                            if (p != null) {
                                value = p.getValue();
                                // delete old property
                                givenPort.removeProperty(p);
                            }
                            // add new link as property
                            p = new Property(PropertyKeyEnums.PortPropertyKey.LINKS_TO.toString(), searchedPortName + "," + value);
                            givenPort.addProperty(p);
                            boolean add = true;
                            // check if dataLink does already exist
                            for (DataLink link : ((AbstractCompoundTask) getTask()).getDataLinks()) {
                                if (link.getTo().equals(
                                        givenPort.getMyTask().getName() + "/"
                                        + givenPort.getName())
                                        && link.getFrom()
                                                .equals(
                                                        sourcePort.getMyTask().getName() + "/"
                                                        + sourcePort.getName())) {
                                    add = false;
                                }
                            }
                            if (add) {
                                AGWLTranslator.debug("   adding link "
                                        + sourcePort.getMyTask().getName() + "/" + sourcePort.getName()
                                        + " -> " + givenPort.getMyTask().getName() + "/"
                                        + givenPort.getName());
                                ((AbstractCompoundTask) getTask()).addLink(sourcePort, givenPort);
                            }
                        }
                    } else { // not a conditional
                        AGWLTranslator.debug("   adding link "
                                + sourcePort.getMyTask().getName() + "/" + sourcePort.getName()
                                + " -> " + givenPort.getMyTask().getName() + "/"
                                + givenPort.getName());
                        ((AbstractCompoundTask) getTask()).addLink(sourcePort, givenPort);
                    }
                }
            }
        }
    }

    /**
     * Adds the input port links of the children to the compound task.
     *
     * @param childLinkInfo hashmap with the child's input port as key and the port reference as value
     */
    protected void addInputPortLinks(HashMap<AbstractDataPort, String> childLinkInfo) {
        // The map holds a child's input port and the reference of its source. The key may also be
        // a loop port supplied by a loop translator.
        AbstractPort sourcePort = null;
        for (HashMap.Entry<AbstractDataPort, String> entry : childLinkInfo.entrySet()) {
            AbstractDataPort givenPort = entry.getKey();
            String searchedPortName = entry.getValue();
            // findSourceIP always returns a port, creating a compound input port when nothing
            // matches, so the result is not checked for null here.
            sourcePort = findSourceIP(givenPort, searchedPortName);
            AGWLTranslator.debug("   adding link "
                    + sourcePort.getMyTask().getName() + "/" + sourcePort.getName()
                    + " -> " + givenPort.getMyTask().getName() + "/"
                    + givenPort.getName());
            ((AbstractCompoundTask) getTask()).addLink(sourcePort, givenPort);
        }
    }

    /**
     * Adds the control links inside the compound task.
     *
     * @param tasks tasks inside the compound task.
     */
    protected void addControlLinks(List<AbstractTask> tasks) {
        // Only tasks with a PREDECESSORS property get incoming control links. Predecessor names
        // are looked up only within the given list.
        AbstractTask task;
        Property predProperty;
        Iterator<AbstractTask> it = tasks.iterator();
        while (it.hasNext()) {
            task = it.next();
            predProperty = Utils.hasProperty(
                    task.getProperties(),
                    PropertyKeyEnums.TaskPropertyKey.PREDECESSORS.toString(), null);
            if (predProperty != null) {
                Set<String> predecessors = new HashSet<String>();
                String value = predProperty.getValue();
                // Only names followed by a comma are read, and text after the last comma is
                // ignored. For example, "A,B," gives {A, B}, while "A,B" gives {A}. Repeated names
                // collapse in the set.
                int sep1 = 0;
                int sep2 = value.indexOf(",");
                while (sep2 > -1) {
                    predecessors.add(value.substring(sep1, sep2));
                    sep1 = sep2 + 1;
                    sep2 = value.indexOf(",", sep1);
                }
                Iterator<String> it2 = predecessors.iterator();
                while (it2.hasNext()) {
                    String predName = it2.next();
                    AbstractTask predTask = Utils.searchTaskInTaskList(tasks,
                                    predName);
                    // A link is skipped when the predecessor is not in the list, or when
                    // Utils.existsPath already finds a path from it to this task among the
                    // compound's links.
                    if (predTask != null && !Utils.existsPath(((AbstractCompoundTask) getTask()).getLinks(),
                    					predTask.getName(), task.getName())) {
                        ((AbstractCompoundTask) getTask()).addLink(predTask, task);
                        AGWLTranslator.debug("\n" + "  Link tasks "
                                + predTask.getName() + " -> "
                                + task.getName());
                    }
                }
            }
        }
    }

    ////////////////////
    // Private methods
    ////////////////////

    /**
     * Searches the given port in the children's input port and, if the searched port is not found, creates a new input port in the the compound task.
     *
     * @param givenPort corresponding compound's own output port
     * @param searchedPortName name of the searched child's output port separated by '/'
     *
     * @return the found or the new port
     */
    private AbstractPort findSourceOP(OutputPort givenPort, String searchedPortName) {
        // The search order is: the compound's own input ports (resolved through their link info),
        // then the children's ports, then, for a switch only, the LINKS_TO values on the
        // children's output ports.
        AbstractPort sourcePort = SourceSearchHelper.searchInOwnAllInputPorts(searchedPortName, (AbstractCompoundTask) getTask(),
                        getInputPortLinkInfo());
        if (sourcePort == null) {
        	sourcePort = SourceSearchHelper.searchInChildren(searchedPortName, ((AbstractCompoundTask) getTask()).getChildren());
        	// Parallel loops collect one value per iteration. For them, the child's port is
        	// checked against the output port with the collection rule instead of the plain type
        	// check.
        	if (sourcePort != null &&
                    (getTask() instanceof ParallelForEachTask || getTask() instanceof ParallelForTask)) {
                PortTypeTranslator.checkTypeCollection(sourcePort, givenPort);
            }
        }
        // only if/else task can have this link
        if (sourcePort == null && getActivity() instanceof SwitchActivity) {
            for (AbstractTask child : ((IfTask) getTask()).getChildren()) {
                for (OutputPort op : child.getOutputPorts()) {
                    Property p = Utils.hasProperty(op.getProperties(), PropertyKeyEnums.PortPropertyKey.LINKS_TO
                            .toString(), null);
                    if (p != null) {
                        // split drops the trailing empty entry left by the final comma. The break
                        // leaves only the innermost loop, so a later matching port replaces an
                        // earlier match.
                        for (String source : p.getValue().split(",")) {
                            if (source.equals(searchedPortName)) {
                                sourcePort = op;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // create new input port
        if (sourcePort == null && !(getActivity() instanceof SwitchActivity)) {
            AGWLTranslator.debug("Port not found inside, create new port");
            // The output port's name is used as a base and made unique within this task, so it
            // does not clash with existing ports.
            String name = Utils.getUniquePortNameInTask(givenPort.getName(),
                    getTask());
            DataType type = givenPort.getType();
            InputPort newIp = new InputPort(name, type);
            Property p = Utils.hasProperty(givenPort.getProperties(),
                    PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
            // Set property if type of port is not yet set
            if (p != null) {
                AGWLTranslator
                        .debug("   -> type of port " + newIp.getName()
                                + " unknown");
                newIp.addProperty(p);
            }
            Property condPortProperty = Utils.hasProperty(givenPort
                    .getProperties(), PropertyKeyEnums.PortPropertyKey.COND_PORT.toString(), "");
            // Set property if port is cond-port
            if (condPortProperty != null) {
                AGWLTranslator.debug("   -> port " + newIp.getName()
                        + " is condition port");
                newIp.addProperty(condPortProperty);
            }
            getTask().addInputPort(newIp);
            addInputPortLinkInfo(newIp, searchedPortName);
            sourcePort = newIp;
        }
        // Parallel loops were already checked with the collection rule above. For a switch, sourcePort may
        // be null at this point, so it is not checked here.
        if (!(getTask() instanceof ParallelForEachTask) && !(getTask() instanceof ParallelForTask)
                && !(getActivity() instanceof SwitchActivity)) {
            // check and (if necessary) adjust data type of source output port
            PortTypeTranslator.checkType(sourcePort, givenPort);
        }

        return sourcePort;
    }

    /**
     * Searches the given port in the compound task's resp. the children's output port and, if the searched port is not found, creates a new input port.
     *
     * @param givenPort corresponding children's input port
     * @param searchedPortName name of the searched output port of the compound task or one of the children
     *
     * @return the found or the new port
     */
    private AbstractPort findSourceIP(AbstractDataPort givenPort, String searchedPortName) {
    	AbstractPort sourcePort = null;
    	// An empty reference skips the search and always leads to a new compound input port.
    	if(!searchedPortName.equals("")) {
    		sourcePort = SourceSearchHelper.searchInOwnAllInputPorts(searchedPortName, (AbstractCompoundTask) getTask(),
    				getInputPortLinkInfo());
    		if (sourcePort == null) {
    			List<AbstractTask> childTasks = ((AbstractCompoundTask)getTask()).getChildren();
    			// The child that owns the input port is left out of the children search, so its
    			// input is not matched against its own ports.
    			childTasks.remove(givenPort.getMyTask());
    			sourcePort = SourceSearchHelper.searchInChildren(searchedPortName, childTasks);
    		}
    	} else {
    		System.out.println("");
    	}
        // create new input port
        if (sourcePort == null) {
            // The new port copies the child port's name (made unique), its type, and its
            // "unknown"-type and condition-port properties, so these markers carry over to the
            // compound.
            String name = Utils.getUniquePortNameInTask(givenPort.getName(), getTask());
            AGWLTranslator.debug("    adding new input port "
                    + getTask().getName() + "/" + name);
            DataType type = givenPort.getType();
            InputPort newIp = new InputPort(name, type);
            Property p = Utils.hasProperty(givenPort.getProperties(),
                    PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
            // Set property if type of port is not yet set
            if (p != null) {
                AGWLTranslator.debug("   -> type of port " + newIp.getName()
                        + " unknown");
                newIp.addProperty(p);
            }
            Property condPortProperty = Utils.hasProperty(givenPort.getProperties(),
                    PropertyKeyEnums.PortPropertyKey.COND_PORT.toString(), "");
            // Set property if port is cond-port
            if (condPortProperty != null) {
                AGWLTranslator.debug("   -> port " + newIp.getName()
                        + " is condition port");
                newIp.addProperty(condPortProperty);
            }
            // The reference is kept on the new port so that the enclosing translator links it from
            // outside.
            addInputPortLinkInfo(newIp, searchedPortName);
            getTask().addInputPort(newIp);
            sourcePort = newIp;
        }
        // check and (if necessary) adjust data type of source output port
        PortTypeTranslator.checkType(sourcePort, givenPort);

        return sourcePort;
    }
}
