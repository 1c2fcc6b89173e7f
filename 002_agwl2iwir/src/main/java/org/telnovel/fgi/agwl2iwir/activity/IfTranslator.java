/*
 * Translates an AGWL if-activity into an IfTask. After the task is created and the superclass
 * translation has run, the condition is converted, then the then-branch and the else-branch are
 * translated, and output-port links are added last. Each branch walks its top-level activities and
 * unwraps each one through Cleaner.skipActivities into a group. Every activity in the group is
 * translated by AGWLTranslator.translate and added to the matching block. When control links are
 * enabled, each group's tasks get the previous group's tasks as predecessors.
 */
package org.telnovel.fgi.agwl2iwir.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.IfActivity;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Cleaner;
import org.telnovel.fgi.agwl2iwir.misc.ConditionTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.IfTask;

public class IfTranslator extends AbstractCompoundTranslator {

    public IfTranslator(IfActivity activity) {
	super(activity);

	translate();
    }

    @Override
    protected void translate() {
	String name = Utils.getOriginalIwirName(getActivity().getProperties(),
		getActivity().getName());
	AGWLTranslator.debug("translating if-activity '" + name + "'");

	// generate If task
	setTask(new IfTask(name));

	super.translate();

	translateCondition();

	translateBody();

	addOutputPortLinks();

	AGWLTranslator.debug("translating if-activity finished");
    }

    // translate the condition
    private void translateCondition() {
	// get condition from AGWL if activity
	Condition agwlCondition = ((IfActivity) getActivity()).getCondition();

	// translate condition
	ConditionTranslator ct = new ConditionTranslator(agwlCondition,
		getTask(), getInputPortLinkInfo());
	((IfTask) getTask()).setCondition(ct.getIwirCondition());
    }

    @Override
    protected void translateBody() {
	// translate ThenBlock
	translateThenBranch();
	// translate ElseBlock
	translateElseBranch();
    }

    // translate the ThenBranch
    private void translateThenBranch() {
	// get then-activities from AGWL if activity
	ActivityBlock activities = ((IfActivity) getActivity()).getThenBody();

	// currentTasks holds the tasks of the group being translated. previousTasks holds the group
	// before it and starts empty, so the first group is passed to Utils.addPredecessorProperty
	// with no predecessors.
	List<AbstractTask> currentTasks = new LinkedList<AbstractTask>();
	List<AbstractTask> previousTasks = new LinkedList<AbstractTask>();
	for (GenericActivity innerActivity : activities) {
	    ActivityBlock activityBlock = Cleaner.skipActivities(innerActivity);
	    // Link maps are collected during the inner loop and applied after it, so every task of a
	    // group is already in the then-block before any of their input ports is linked.
	    List<HashMap<AbstractDataPort, String>> tmpIPLinkInfo = new ArrayList<HashMap<AbstractDataPort, String>>();
	    for (GenericActivity activity : activityBlock) {
		// translate
		AbstractTranslator at = AGWLTranslator.translate(activity);
		// add to task
		((IfTask) getTask()).addTaskToThenBlock(at.getTask());
		// collect tasks for control links
		if (AGWLTranslator.withControlLinks()) {
		    // Tasks are collected only with control links enabled; otherwise currentTasks stays
		    // empty and the grouping below is skipped.
		    currentTasks.add(at.getTask());
		}
		tmpIPLinkInfo.add(at.getAllInputPortLinkInfo());
	    }
	    for (int i = 0; i < tmpIPLinkInfo.size(); i++) {
		addInputPortLinks(tmpIPLinkInfo.get(i));
	    }
	    if (AGWLTranslator.withControlLinks()) {
		addControlLinks(currentTasks);
		if (AGWLTranslator.withControlLinks()
			&& previousTasks != null) {
		    Utils.addPredecessorProperty(previousTasks, currentTasks);
		}
		// Rotating the lists chains the groups. For example, with groups [A] then [B, C], both B
		// and C receive A as predecessor, and [B, C] then becomes the predecessor group for the
		// next one.
		previousTasks = currentTasks;
		currentTasks = new LinkedList<AbstractTask>();
	    }
	}
	// This call runs whatever the control-link setting is, and it covers all children of the
	// IfTask, not only the then-block's tasks.
	addControlLinks(getTask().getChildren());

    }

    // translate the ElseBranch
    private void translateElseBranch() {
	// get else-activities from AGWL if activity
	ActivityBlock activities = ((IfActivity) getActivity()).getElseBody();

	// Same steps as the then-branch, but the tasks go into the else block. previousTasks starts
	// empty again here, so no else task gets a then-branch task as predecessor.
	List<AbstractTask> currentTasks = new LinkedList<AbstractTask>();
	List<AbstractTask> previousTasks = new LinkedList<AbstractTask>();
	for (GenericActivity innerActivity : activities) {
	    ActivityBlock activityBlock = Cleaner.skipActivities(innerActivity);
	    List<HashMap<AbstractDataPort, String>> tmpIPLinkInfo = new ArrayList<HashMap<AbstractDataPort, String>>();
	    for (GenericActivity activity : activityBlock) {
		// translate
		AbstractTranslator at = AGWLTranslator.translate(activity);
		// add to task
		((IfTask) getTask()).addTaskToElseBlock(at.getTask());
		// collect tasks for control links
		if (AGWLTranslator.withControlLinks()) {
		    currentTasks.add(at.getTask());
		}
		tmpIPLinkInfo.add(at.getAllInputPortLinkInfo());
	    }
	    for (int i = 0; i < tmpIPLinkInfo.size(); i++) {
		addInputPortLinks(tmpIPLinkInfo.get(i));
	    }
	    if (AGWLTranslator.withControlLinks()) {
		addControlLinks(currentTasks);
		if (AGWLTranslator.withControlLinks()
			&& previousTasks != null) {
		    Utils.addPredecessorProperty(previousTasks, currentTasks);
		}
		previousTasks = currentTasks;
		currentTasks = new LinkedList<AbstractTask>();
	    }
	}
	addControlLinks(getTask().getChildren());
    }
}
