package org.telnovel.fgi.agwl2iwir.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.CaseBranch;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.SwitchActivity;
import org.askalon.agwl.cgwd.dataport.DataEvalPort;
import org.telnovel.fgi.agwl2iwir.dataport.DataEvalPortTranslator;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Cleaner;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.TranslationException;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.ConditionExpression;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.Property;

/**
 * Translates a switch into a chain of IfTasks. Each IfTask tests the first case group, and a
 * nested SwitchTranslator for the remaining cases goes into its else block.
 */
public class SwitchTranslator extends AbstractCompoundTranslator {
	private String dataEvalPortName = "";

	

	public SwitchTranslator(SwitchActivity activity) {
		super(activity);
		translate();
	}

	
	@Override
	protected void translate() {
		String name = Utils.getOriginalIwirName(getActivity().getProperties(), getActivity().getName());
		
		// IF TASK
		// if this is the not first 'if' inside a switch statement, we need to add the case value to the name!
		Property p = new Property(PropertyKeyEnums.TaskPropertyKey.SWITCHNAME.toString(), name);
		if(getActivity().getProperty(PropertyKeyEnums.TaskPropertyKey.NOT_FIRST_IF_IN_SWITCH.toString()) != null){
			// Keeps nested IfTask names distinct. For example, switch "s" with cases 1 and 2 gives
			// "s" for case 1 and "s_2" for the nested one.
			name += "_" + ((SwitchActivity)getActivity()).getCaseBranches().get(0).getCaseValue();
		}
		setTask(new IfTask(name));
		getTask().addProperty(p);
		
		AGWLTranslator.debug("translating switch-activity '" + name+ "'");
		
		// Must come first: translateDataEvalPort may read the task's first input port.
		super.translate();
		// Must run before translateBody, because setCondition builds the condition from
		// dataEvalPortName.
		translateDataEvalPort();
		translateBody();
		addOutputPortLinks();
		
		AGWLTranslator.debug("translating switch-activity finished");
	}
	
	private void translateDataEvalPort(){
		InputPort ip;
		
		// a nested switch has no named data eval port; it reuses the input port that already exists
		DataEvalPort agwlEvalPort = ((SwitchActivity)getActivity()).getDataEval();
		if(agwlEvalPort != null && agwlEvalPort.getName() != null && !agwlEvalPort.getName().equals("")){
			DataEvalPortTranslator dept = new DataEvalPortTranslator(agwlEvalPort);
			ip = dept.getInputPort();
			for(Map.Entry<InputPort, String> entry : dept.getLinkInfo().entrySet()){
				if(entry.getKey().getName().equals(ip.getName())){
					addInputPortLinkInfo(ip, entry.getValue());
				}
			}
			getTask().addInputPort(ip);
		// use the first input port of the switch instead
		}else{
			// Requires the task to have at least one input port; otherwise get(0) throws.
			ip = getTask().getInputPorts().get(0);
		}
		
		dataEvalPortName = ip.getName();
	}
	
	@Override
	protected void translateBody() {
		// This list belongs to the activity and is mutated below. The nested translator gets the
		// same activity and sees only the branches not yet consumed. At least one branch is
		// required.
		List<CaseBranch> caseBranches =  ((SwitchActivity) getActivity()).getCaseBranches();
		ActivityBlock defaultBranch = ((SwitchActivity) getActivity()).getDefaultBranch();
		
		// A branch with break=true must have a body. A branch with break=false must have an empty
		// body, since it only falls through to the next case.
		checkValidity(caseBranches.get(0));
		
		// create the condition from the first case value(s)
		setCondition(caseBranches);
		
		// translate the first case branch
		translateBranch(caseBranches.get(0).getCaseBody(), true);
		
		// setCondition has already removed the fall-through branches, so this drops the branch
		// whose body was just translated.
		caseBranches.remove(0); // remove first case
		if(caseBranches.size() == 0){ // The end of the branching
			// The default branch goes only into the else block of the last IfTask in the chain.
			if(defaultBranch != null && defaultBranch.size() > 0){ // translate default branch
				translateBranch(defaultBranch, false);
			}
		}else{
			// add a switch statement to the end of the else branch
			getActivity().setProperty(PropertyKeyEnums.TaskPropertyKey.NOT_FIRST_IF_IN_SWITCH.toString(), "");
			// The constructor translates immediately, so recursion depth equals the number of
			// remaining case groups.
			SwitchTranslator st = new SwitchTranslator((SwitchActivity)getActivity());
			((IfTask)getTask()).addTaskToElseBlock(st.getTask());
			
			// Passes the nested task's link info up to this task.
			addInputPortLinks(st.getAllInputPortLinkInfo());
		}
	}
	
	/**
	 * Translates one case body into the then block, or the default body into the else block.
	 */
	private void translateBranch(ActivityBlock activities, boolean addToThenBranch){
		List<AbstractTask> currentTasks = new LinkedList<AbstractTask>();
		List<AbstractTask> previousTasks = new LinkedList<AbstractTask>();
		
		// for-loop for translating up the children of the activity
		for (GenericActivity innerActivity : activities){
			List<HashMap<AbstractDataPort, String>> tmpIPLinkInfo = new ArrayList<HashMap<AbstractDataPort, String>>();
			
			// clean away all not-needed activities, which does not become to an IWIR task (skip their children & remember data-ports for linking)
			ActivityBlock activityBlock = Cleaner.skipActivities(innerActivity);
			
			// translate every innerActivity to an IWIR task
			for (GenericActivity activity : activityBlock) {
				AbstractTranslator at = AGWLTranslator.translate(activity);
				// add to then- or else-branch of the if-task
				if(addToThenBranch){
					((IfTask)getTask()).addTaskToThenBlock(at.getTask());
				} else {
					((IfTask)getTask()).addTaskToElseBlock(at.getTask());
				}
				if(AGWLTranslator.withControlLinks()) currentTasks.add(at.getTask());
				tmpIPLinkInfo.add(at.getAllInputPortLinkInfo());
			}

			// add input port links
			for(int i = 0; i < tmpIPLinkInfo.size(); i++){
				addInputPortLinks(tmpIPLinkInfo.get(i));
			}

			// add control links
			if(AGWLTranslator.withControlLinks()){
				addControlLinks(currentTasks);
				// Records tasks from the previous top-level activity as predecessors of the
				// current ones.
				if (AGWLTranslator.withControlLinks() && (previousTasks != null)) {
					Utils.addPredecessorProperty(previousTasks, currentTasks);
				}
				previousTasks = currentTasks;
				currentTasks = new LinkedList<AbstractTask>();
			}
		}
		addControlLinks(getTask().getChildren());
	}
	
	private void checkValidity(CaseBranch caseBranch){
		if(caseBranch.getCaseBreak() && (caseBranch.getCaseBody() == null || caseBranch.getCaseBody().size() < 1)){
			throw new TranslationException("Error in SwitchActivity: case branch has set break=true, but no activities are inside the case body!");
		}
		if(!caseBranch.getCaseBreak() && caseBranch.getCaseBody() != null && caseBranch.getCaseBody().size() > 0){
			throw new TranslationException("Error in SwitchActivity: case branch has set break=false, but there are activities inside the case body!");
		}
	}
	
	/**
	 * Joins a run of fall-through cases with "or". For example, port "x" with cases 1
	 * (break=false) and 2 (break=true) gives "x = 1 or x = 2". A break=true branch must follow any
	 * fall-through branches, and each joined branch must pass checkValidity.
	 */
	private void setCondition(List<CaseBranch> caseBranches){
		String caseBranchValue = caseBranches.get(0).getCaseValue();
		String conditionString = dataEvalPortName + " = " + caseBranchValue;
		boolean caseBreak = caseBranches.get(0).getCaseBreak();
		while(!caseBreak){
			caseBranches.remove(0);
			if(caseBranches.isEmpty()){
				throw new TranslationException("Error in SwitchActivity: the last case branch has set break=false!");
			}
			checkValidity(caseBranches.get(0));
			caseBranchValue = caseBranches.get(0).getCaseValue();
			conditionString += " or " + dataEvalPortName + " = " + caseBranchValue;
			caseBreak = caseBranches.get(0).getCaseBreak();
		}
		((IfTask)getTask()).setCondition(new ConditionExpression(conditionString));
	}
}
