/*
 * Builds an IWIR while task from a while activity, and the constructor runs the whole translation
 * at once. It names and creates the task, lets the base class translate, then translates the body,
 * wires the output and loop-source links, and attaches the loop condition last.
 */
package org.telnovel.fgi.agwl2iwir.activity;

import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.WhileActivity;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConditionTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.WhileTask;

public class WhileTranslator extends AbstractSequentialLoopTranslator {
	
	
	public WhileTranslator(WhileActivity activity) {
		super(activity);
		translate();
	}

	
	/**
	 * Translate and add the while task to the task itself!
	 */
	@Override
	protected void translate() {
		String name = Utils.getOriginalIwirName(getActivity().getProperties(), getActivity().getName());
		
		AGWLTranslator.debug("translating while-activity '" + name+ "'");
		
		setTask(new WhileTask(name));
		
		super.translate();
		translateBody();
		addOutputPortLinks();
		addLoopPortLoopSourceLinks();
		// The condition goes last, after the body and links are in place, because its translator
		// is given the finished task and the input port link info gathered so far.
		translateCondition();
		
		AGWLTranslator.debug("translating while-activity finished");
	}
	
	private void translateCondition(){
		// translate the condition necessary for the while loop
		Condition agwlCondition = ((WhileActivity)getActivity()).getLoopCondition();
		ConditionTranslator ct = new ConditionTranslator(agwlCondition, getTask(), getInputPortLinkInfo());
		((WhileTask)getTask()).setCondition(ct.getIwirCondition());
	}
}
