package org.telnovel.fgi.agwl2iwir.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.DoWhileActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.WhileActivity;
import org.askalon.agwl.cgwd.dataport.DataLoopPort;
import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.telnovel.fgi.agwl2iwir.dataport.PortTypeTranslator;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Cleaner;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.Property;

/**
 * Translates an AGWL DoWhile into a BlockScope that holds one pass of the loop body, followed by a
 * While task over the same body.
 */
public class DoWhileTranslator extends AbstractSequentialLoopTranslator {

    public DoWhileTranslator(DoWhileActivity activity) {
	super(activity);

	translate();
    }

    /**
     * Order matters: step 2 reads each loop port's init source, and generating the While
     * afterwards overwrites that init source with the loop source on the same port objects.
     */
    @Override
    protected void translate() {
	String name = Utils.getOriginalIwirName(getActivity().getProperties(),
		getActivity().getName());
	AGWLTranslator.debug("translating dowhile-activity '" + name + "'");
	// AGWL profile: The DoWhile can be modeled using the iwir basetyp
	// WhileTask.
	// Instead of a TaskContainer Block, a BlockScope is used.
	setTask(new BlockScope(name + "_block"));
	// 1. translate data in ports
	translateDataInPorts();
	// 2. create input ports for loop ports
	generateInputPortsFromLoopPorts();
	// 3. translate body
	translateBody();
	// generate a while activity out of the DoWhile
	WhileActivity whileActivity = generateWhileFromDoWhile();
	// 4. translate generated while activity
	translateWhile(whileActivity);
	// the block, not the inner while, takes the do-while's place in control links
	for (PropertyKeyEnums.TaskPropertyKey mark : new PropertyKeyEnums.TaskPropertyKey[] {
		PropertyKeyEnums.TaskPropertyKey.FIRST, PropertyKeyEnums.TaskPropertyKey.LAST }) {
	    if (getActivity().getProperties().containsKey(mark.toString())) {
		getTask().addProperty(new Property(mark.toString(), ""));
	    }
	}

	AGWLTranslator.debug("translating dowhile-activity finished");
    }

    @Override
    protected void translateBody() {
	ActivityBlock innerActivities = getActivity().getInnerActivities();

	List<AbstractTask> currentTasks = new LinkedList<AbstractTask>();
	List<AbstractTask> previousTasks = new LinkedList<AbstractTask>();
	for (GenericActivity innerActivity : innerActivities) {
	    ActivityBlock activityBlock = Cleaner.skipActivities(innerActivity);
	    List<HashMap<AbstractDataPort, String>> tmpIPLinkInfo = new ArrayList<HashMap<AbstractDataPort, String>>();
	    for (GenericActivity activity : activityBlock) {
		// translate
		AbstractTranslator at = AGWLTranslator.translate(activity);
		// add translated task to body
		((BlockScope) getTask()).addTask(at.getTask());
		// extract link info
		HashMap<AbstractDataPort, String> inputPortLinkInfo = at
			.getAllInputPortLinkInfo();
		// change all links form '<doWhileName>/...' to
		// '<newWhileName>/...'
		HashMap<AbstractDataPort, String> newInputPortLinkInfo = new HashMap<AbstractDataPort, String>();
		for (Map.Entry<AbstractDataPort, String> entry : inputPortLinkInfo
			.entrySet()) {
		    AbstractDataPort key = entry.getKey();
		    String source = entry.getValue();
		    // Sources that name the DoWhile itself are retargeted to the block scope, which now
		    // owns these input ports.
		    if (source.startsWith(getActivity().getName() + "/")) {
			// The slash is kept: with task name "w_block", source "w/x" becomes "w_block/x".
			String portname = source.substring(source.indexOf('/'));
			source = getTask().getName() + portname;
		    }
		    newInputPortLinkInfo.put(key, source);
		}
		// collect tasks for control links
		if (AGWLTranslator.withControlLinks()) {
		    currentTasks.add(at.getTask());
		}
		tmpIPLinkInfo.add(newInputPortLinkInfo);
	    }
	    // Input links are added only after every task of this block is in the scope.
	    for (int i = 0; i < tmpIPLinkInfo.size(); i++) {
		addInputPortLinks(tmpIPLinkInfo.get(i));
	    }
	    if (AGWLTranslator.withControlLinks()) {
		addControlLinks(currentTasks);
		if (AGWLTranslator.withControlLinks()
			&& previousTasks != null) {
		    Utils.addPredecessorProperty(previousTasks, currentTasks);
		}
		// The next block's tasks get a predecessor property pointing at this block's tasks.
		previousTasks = currentTasks;
		currentTasks = new LinkedList<AbstractTask>();
	    }
	}
	// Runs before translateWhile, so the While task is not among these children.
	addControlLinks(getTask().getChildren());
    }

    /**
     * The cast holds only if translating a WhileActivity yields a WhileTranslator.
     */
    private void translateWhile(WhileActivity whileActivity) {
	// translate while activity
	WhileTranslator wt = (WhileTranslator) AGWLTranslator
		.translate(whileActivity);
	// add while task to this task
	((BlockScope) getTask()).addTask(wt.getTask());
	// add links
	addInputPortLinks(wt.getAllInputPortLinkInfo());
    }

    /**
     * Each loop port becomes an input of the block, fed from its init source, so the first pass of
     * the body reads the initial values.
     */
    private void generateInputPortsFromLoopPorts() {
	// get loop ports
	DataLoopPorts dataLoopPorts = ((DoWhileActivity) getActivity())
		.getDataLoopPorts();
	for (Map.Entry<String, DataPort> entry : dataLoopPorts.entrySet()) {
	    DataLoopPort lp = ((DataLoopPort) entry.getValue());
	    String name = lp.getName();
	    String type = PortTypeTranslator.translate(lp.getType());

	    // generate input port
	    InputPort inputPort = new InputPort(name, type);
	    // set property for collections
	    if (type.startsWith("collection/")) {
		// Collection-typed ports get the type property "unknown".
		Property p = new Property(
			PropertyKeyEnums.PortPropertyKey.TYPE.toString(),
			"unknown");
		inputPort.addProperty(p);
	    }

	    getTask().addInputPort(inputPort);
	    // input port link info
	    getInputPortLinkInfo().put(inputPort, lp.getInitSource());
	}
    }

    /**
     * Copies the DoWhile into a While with the same name, ports, union ports, condition and body;
     * only the loop ports' init sources differ.
     */
    private WhileActivity generateWhileFromDoWhile() {
	// while-activity
	WhileActivity whileActivity = new WhileActivity(getActivity().getName());
	// constraints
	whileActivity.setConstraints(getActivity().getConstraints());
	// properties
	whileActivity.setProperties(getActivity().getProperties());
	// data in ports
	whileActivity.setDataInPorts(getActivity().getDataInPorts());
	// data out ports
	whileActivity.setDataOutPorts(getActivity().getDataOutPorts());
	// loop ports
	DataLoopPorts dataLoopPorts = ((DoWhileActivity) getActivity())
		.getDataLoopPorts();
	DataLoopPorts newDataLoopPorts = new DataLoopPorts();
	for (Map.Entry<String, DataPort> entry : dataLoopPorts.entrySet()) {
	    String key = entry.getKey();
	    DataLoopPort lp = (DataLoopPort) entry.getValue();
	    // change map: init source = loop source
	    lp.setInitSource(lp.getLoopSource());
	    newDataLoopPorts.put(key, lp);
	}
	whileActivity.setDataLoopPorts(newDataLoopPorts);
	// union ports
	whileActivity.setDataUnionPorts(((DoWhileActivity) getActivity())
		.getDataUnionPorts());
	// loop body: as an ActivityBlock
	whileActivity.setLoopBody(((DoWhileActivity) getActivity())
		.getLoopBody());
	// loop condition
	whileActivity.setLoopCondition(((DoWhileActivity) getActivity())
		.getLoopCondition());
	return whileActivity;
    }
}
