package org.telnovel.fgi.agwl2iwir.activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.telnovel.fgi.agwl2iwir.dataport.DataInPortsTranslator;
import org.telnovel.fgi.agwl2iwir.dataport.DataOutPortsTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.Property;

/**
 * This abstract class represents the superclass of all translators. Each translator bundles in itself the translation of one specific activity type.
 *
 */
public abstract class AbstractTranslator {

    ////////////////////
    // Attributes
    ////////////////////

    private GenericActivity activity;
    /**
     * The task must be set through setTask before translate runs, because every translate step
     * adds ports or properties to it.
     */
    private AbstractTask task;
    /**
     * Each input port maps to one source reference written as "task/port". Adding the same port
     * again replaces the earlier reference.
     */
    private HashMap<InputPort, String> inputPortLinkInfo;
    /**
     * Each output port maps to a set of source references. Compound tasks such as if-tasks can
     * take their output from several children.
     */
    private HashMap<OutputPort, HashSet<String>> outputPortLinkInfo;

    ////////////////////
    // Constructors
    ////////////////////

    /**
     * The constructor.
     *
     * @param activity the AGWL activity to be translated
     */
    protected AbstractTranslator(GenericActivity activity) {
        this.activity = activity;
        inputPortLinkInfo =  new HashMap<InputPort, String>();
        outputPortLinkInfo = new HashMap<OutputPort, HashSet<String>>();
    }

    ////////////////////
    // Setters
    ////////////////////

    /**
     * Sets the given activity as source activity for the translation.
     *
     * @param activity AGWL activitiy
     */
    protected void setActivity(GenericActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets the given task as the translation result.
     *
     * @param task IWIR task element
     */
    protected void setTask(AbstractTask task) {
        this.task = task;
    }

    /**
     * Adds a new input port link information to the list of link informations.
     *
     * @param destPort IWIR input port
     * @param sourcePortName name of the suspected source port separated by '/'
     */
    protected void addInputPortLinkInfo(InputPort destPort, String sourcePortName) {
        // remember the relation between the given ports
        inputPortLinkInfo.put(destPort, sourcePortName);
    }

    /**
     * Adds a new output port link information to the list of link informations.
     *
     * @param destPort IWIR output port
     * @param sourcePortName name of the suspected source port separated by '/'
     */
    protected void addOutputPortLinkInfo(OutputPort destPort, HashSet<String> sourcePortName) {
        // remember the relations between the given ports
        outputPortLinkInfo.put(destPort, sourcePortName);
    }

    ////////////////////
    // Getters
    ////////////////////

    /**
     * Returns the given activity from translation.
     *
     * @return AGWL activity
     */
    protected GenericActivity getActivity() {
        return activity;
    }

    /**
     * Returns the translation result.
     *
     * @return IWIR task element
     */
    public AbstractTask getTask() {
        return task;
    }

    /**
     * Returns the link informations for all input ports.
     *
     * @return hashmap with input port and source port name
     */
    protected HashMap<InputPort, String> getInputPortLinkInfo() {
        // This returns the live map, so callers see later additions and can change it.
        return inputPortLinkInfo;
    }

    /**
     * Returns the link informations for all qualified input ports.
     *
     * @return hashmap with qualified input port and source port name
     */
    protected HashMap<AbstractDataPort, String> getAllInputPortLinkInfo() {
        // A shallow copy is returned, so subclasses can add their own port types without touching
        // the stored map.
        return new HashMap<AbstractDataPort, String>(inputPortLinkInfo);
    }

    /**
     * Returns the link informations for all output ports.
     *
     * @return hashmap with output port and source port name
     */
    protected HashMap<OutputPort, HashSet<String>> getOutputPortLinkInfo() {
        return outputPortLinkInfo;
    }

    /**
     * Returns the link informations for all qualified output ports.
     *
     * @return hashmap with qualified output port and source port name
     */
    protected HashMap<AbstractDataPort, HashSet<String>> getAllOutputPortLinkInfo() {
        // Only the map is copied. The HashSet values are shared with the stored map.
        return new HashMap<AbstractDataPort, HashSet<String>>(outputPortLinkInfo);
    }

    ////////////////////
    // Protected methods
    ////////////////////

    protected void translate() {
        // Ports are translated before constraints and properties. Output ports depend only on the
        // activity's declarations here, not on the children.
        translateDataInPorts();
        translateDataOutPorts();
        translateConstraints();
        translateProperties();
    }

    /**
     * Translates all data input ports of the given activity.
     *
     */
    protected void translateDataInPorts() {
        // translate the inputPorts of the given activity using an extra class
        DataInPortsTranslator dipt = new DataInPortsTranslator(activity.getDataInPorts());
        List<InputPort> inputPorts = dipt.getInputPorts();
        for (InputPort ip : inputPorts) {
            this.getTask().addInputPort(ip);
        }
        // A port already present in the map gets its reference replaced by the newer one.
        inputPortLinkInfo.putAll(dipt.getLinkInfo());
    }

    /**
     * Translates all data output ports of the given activity.
     *
     */
    private void translateDataOutPorts() {
        // translate the outputPorts of the given activity using an extra class
        DataOutPortsTranslator dopt = new DataOutPortsTranslator(activity.getDataOutPorts());
        List<OutputPort> outputPorts = dopt.getOutputPorts();
        for (OutputPort op : outputPorts) {
            this.getTask().addOutputPort(op);
        }
        outputPortLinkInfo.putAll(dopt.getLinkInfo());
    }

    /**
     * Translates all constraints of the given activity.
     *
     */
    private void translateConstraints() {
        // translate the constraints of the given activity using an extra class
        List<Constraint> constraints = ConstraintTranslator.translate(activity.getConstraints());
        for (Constraint c : constraints) {
            getTask().addConstraint(c);
        }
    }

    /**
     * Translates all properties of the given activity.
     *
     */
    private void translateProperties() {
        // translate the properties of the given activity using an extra class
        List<Property> properties = PropertyTranslator.translate(activity.getProperties());
        for (Property p : properties) {
            getTask().addProperty(p);
        }
    }

}
