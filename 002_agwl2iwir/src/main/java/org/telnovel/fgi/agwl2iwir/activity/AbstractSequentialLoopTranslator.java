package org.telnovel.fgi.agwl2iwir.activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.activity.SequentialLoopActivity;
import org.telnovel.fgi.agwl2iwir.dataport.DataLoopPortsTranslator;
import org.telnovel.fgi.agwl2iwir.dataport.DataUnionPortsTranslator;
import org.telnovel.fgi.agwl2iwir.dataport.PortTypeTranslator;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.SourceSearchHelper;
import org.telnovel.fgi.agwl2iwir.misc.TranslationException;
import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractSimpleCompoundTask;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.UnionPort;
import org.telnovel.fgi.iwir.WhileTask;

/**
 * This abstract class represents the superclass of the sequential loop translators derived from AbstractCompoundTranslator.
 *
 */
public abstract class AbstractSequentialLoopTranslator extends AbstractCompoundTranslator {

    ////////////////////
    // Attributes
    ////////////////////

    private HashMap<LoopPort, String[]> loopPortLinkInfo;
    /**
     * For loop ports, element 0 is the init source and element 1 is the loop source. Union ports
     * have a single source reference.
     */
    private HashMap<UnionPort, String> unionPortLinkInfo;

    ////////////////////
    // Constructors
    ////////////////////

    /**
     * The constructor.
     *
     * @param activity the AGWL activity to be translated
     */
    protected AbstractSequentialLoopTranslator(SequentialLoopActivity activity) {
        super(activity);

        loopPortLinkInfo = new HashMap<LoopPort, String[]>();
        unionPortLinkInfo = new HashMap<UnionPort, String>();
    }

    ////////////////////
    // Protected methods
    ////////////////////

    /**
     * Returns all (in children and in loop ports) input port link informations.
     *
     * @return the hashmap
     */
    protected HashMap<AbstractDataPort, String> getAllInputPortLinkInfo() {
        // Loop ports are listed with their init source, so the initial value is linked from
        // outside like an ordinary input. The loop source is linked inside by
        // addLoopPortLoopSourceLinks.
        HashMap<AbstractDataPort, String> allInputPortLinkInfo = super.getAllInputPortLinkInfo();
        for (Map.Entry<LoopPort, String[]> entry : loopPortLinkInfo.entrySet()) {
            LoopPort lp = entry.getKey();
            String initSource = entry.getValue()[0];
            allInputPortLinkInfo.put(lp, initSource);
            AGWLTranslator.debug("------> adding loop port init source to allinputportslinkinfo " + initSource);
        }
        return allInputPortLinkInfo;
    }

    /**
     * Returns all (in children and in union ports) output port link informations.
     * @return the hashmap
     */
    protected HashMap<AbstractDataPort, HashSet<String>> getAllOutputPortLinkInfo() {
        // The map is copied so that adding union ports does not change the base translator's
        // stored output link info.
        HashMap<AbstractDataPort, HashSet<String>> allOutputPortLinkInfo =
            new HashMap<AbstractDataPort, HashSet<String>>(super.getAllOutputPortLinkInfo());
        for (Map.Entry<UnionPort, String> entry : unionPortLinkInfo.entrySet()) {
            UnionPort up = entry.getKey();
            HashSet<String> value = new HashSet<String>();
            value.add(entry.getValue());
            allOutputPortLinkInfo.put(up, value);
        }
        return allOutputPortLinkInfo;
    }

    protected void translate() {
        // Plain ports, constraints and properties come first. Loop ports and union ports are added
        // after them.
        super.translate();

        translateDataLoopPorts();
        translateDataUnionPorts();
    }

    ////////////////////
    // Private methods
    ////////////////////

    /**
     * Translates the loop source and collection port of the given activity.
     *
     */
    private void translateDataLoopPorts() {
        DataLoopPortsTranslator dlpt = new DataLoopPortsTranslator(((SequentialLoopActivity) getActivity()).getDataLoopPorts());
        List<LoopPort> loopPorts = dlpt.getLoopPorts();
        for (LoopPort lp : loopPorts) {
            // Loop ports are attached only to for, for-each and while tasks. Their link info is
            // recorded for any task type.
            if (getTask() instanceof ForTask) {
                ((ForTask) getTask()).addLoopPort(lp);
            } else if (getTask() instanceof ForEachTask) {
                ((ForEachTask) getTask()).addLoopPort(lp);
            } else if (getTask() instanceof WhileTask) {
                ((WhileTask) getTask()).addLoopPort(lp);
            }

        }
        // A loop port that is already present is overwritten by the newer link info.
        loopPortLinkInfo.putAll(dlpt.getLinkInfo());
    }

    /**
     * Translates the union ports of the given activity.
     *
     */
    private void translateDataUnionPorts() {
        DataUnionPortsTranslator dupt = new DataUnionPortsTranslator(((SequentialLoopActivity) getActivity())
                .getDataUnionPorts());
        List<UnionPort> unionPorts = dupt.getUnionPorts();
        for (UnionPort up : unionPorts) {
            if (getTask() instanceof ForTask) {
                ((ForTask) getTask()).addUnionPort(up);
            } else if (getTask() instanceof ForEachTask) {
                ((ForEachTask) getTask()).addUnionPort(up);
            } else if (getTask() instanceof WhileTask) {
                ((WhileTask) getTask()).addUnionPort(up);
            }
        }
        unionPortLinkInfo.putAll(dupt.getLinkInfo());
    }

    /**
     * Overrides the addOutputPortLinks method of its superclass.
     *
     */
    protected void addOutputPortLinks() {
        AbstractDataPort sourcePort = null;
        // This covers both ordinary output ports and union ports. Each must resolve to exactly one
        // source, or translation stops.
        for (Map.Entry<AbstractDataPort, HashSet<String>> entry : getAllOutputPortLinkInfo().entrySet()) {
            AbstractDataPort givenPort = entry.getKey();
            // Only one element of the reference set is used. If the set holds several, which one
            // is picked is not defined by HashSet order. An empty set throws
            // NoSuchElementException.
            String searchedPortName = entry.getValue().iterator().next();
            sourcePort = findSourceOP(givenPort, searchedPortName);
            if (sourcePort != null) {
                AGWLTranslator.debug("   adding link "
                        + sourcePort.getMyTask().getName() + "/" + sourcePort.getName()
                        + " -> " + givenPort.getMyTask().getName() + "/"
                        + givenPort.getName());
                ((AbstractSimpleCompoundTask) getTask()).addLink(sourcePort, givenPort);
            } else {
                throw new TranslationException("Sequential loop '" + givenPort.getMyTask().getName()
                        + "': source of output port '" + givenPort.getName()
                        + "' not found in loop ports: " + searchedPortName);
            }
        }
    }

    /**
     * Adds the links between loop source ports and the corresponding loop ports inside the compound task.
     *
     */
    protected void addLoopPortLoopSourceLinks() {
        AbstractDataPort sourcePort = null;
        for (Map.Entry<LoopPort, String[]> entry : loopPortLinkInfo.entrySet()) {
            LoopPort givenPort = entry.getKey();
            // Element 1 is the loop source, the value fed back into the loop port for the next
            // iteration.
            String searchedPortName = entry.getValue()[1];
            sourcePort = findSourceLP(givenPort, searchedPortName);
            if (sourcePort != null) {
                AGWLTranslator.debug("   adding link "
                        + sourcePort.getMyTask().getName() + "/" + sourcePort.getName()
                        + " -> " + givenPort.getMyTask().getName() + "/"
                        + givenPort.getName());
                ((AbstractCompoundTask) getTask()).addLink(sourcePort, givenPort);
            } else {
                throw new TranslationException("Sequential loop '" + givenPort.getMyTask().getName()
                        + "': loop source of loop port '" + givenPort.getName()
                        + "' not found in ports of children: " + searchedPortName);
            }
        }
    }

    /**
     * Searches the given port in the loop ports resp. the children's ports.
     *
     * @param givenPort corresponding compound's own output port
     * @param searchedPortName name of the searched child's output port separated by '/'
     *
     * @return the found port or null
     */
    private AbstractDataPort findSourceOP(AbstractDataPort givenPort, String searchedPortName) {
        // Loop ports take priority over the children's ports when both match the reference.
        LoopPort searchedPort = SourceSearchHelper.searchInOwnLoopPorts(searchedPortName, (AbstractSimpleCompoundTask) getTask());
        if (searchedPort != null) {
            // check and (if necessary) adjust data type of source output port
            if (givenPort instanceof OutputPort) {
                // Ordinary output ports need matching types. Union ports use the collection rule,
                // where an array can map to its element type.
                PortTypeTranslator.checkType(searchedPort, givenPort);
            } else {
                // peculiarity of ForEach and Compound Loop Task: array type can be mapped to element type
                PortTypeTranslator.checkTypeCollection(searchedPort, givenPort);
            }
            return searchedPort;
        } else {
            AbstractDataPort childPort = SourceSearchHelper.searchInChildren(searchedPortName, getTask().getChildren());
            if (childPort != null) {
                // check and (if necessary) adjust data type of source output port
                if (givenPort instanceof OutputPort) {
                    PortTypeTranslator.checkType(childPort, givenPort);
                } else {
                    // peculiarity of ForEach and Compound Loop Task: array type can be mapped to element type
                    PortTypeTranslator.checkTypeCollection(childPort, givenPort);
                }
            }
            return childPort;
        }
    }

    /**
     * Searches the given port in the children's ports.
     *
     * @param givenPort corresponding compound's own loop port
     * @param searchedPortName name of the searched child's loop source port separated by '/'
     *
     * @return the found port or null
     */
    private AbstractDataPort findSourceLP(LoopPort givenPort, String searchedPortName) {
        //LoopSourcePorts of compound can only be in the children pointed to by link
        return SourceSearchHelper.searchInChildren(searchedPortName, ((AbstractCompoundTask) getTask()).getChildren());
    }
}
