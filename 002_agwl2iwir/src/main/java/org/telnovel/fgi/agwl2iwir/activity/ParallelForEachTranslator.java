/*
 * Translates an AGWL parallel-for-each activity into a ParallelForEachTask. It uses the same step
 * order as the sequential for-each, minus the loop-source link step, because it extends
 * AbstractCompoundTranslator. The steps are: create the task, run the superclass translation, add
 * the loop elements, translate the body, and add output-port links. The loop elements' link
 * sources are held separately and merged into getAllInputPortLinkInfo.
 */
package org.telnovel.fgi.agwl2iwir.activity;

import java.util.HashMap;
import java.util.List;

import org.askalon.agwl.cgwd.activity.ParallelForEachActivity;
import org.askalon.agwl.cgwd.dataport.LoopElements;
import org.telnovel.fgi.agwl2iwir.dataport.LoopElementsTranslator;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir.ParallelForEachTask;

public class ParallelForEachTranslator extends AbstractCompoundTranslator {

    /**
     * Written only in translateLoopElements; each loop element maps to the source name from
     * LoopElementsTranslator.
     */
    private HashMap<LoopElement, String> loopElementLinkInfo = new HashMap<LoopElement, String>();

    public ParallelForEachTranslator(ParallelForEachActivity activity) {
	super(activity);

	translate();
    }

    @Override
    protected HashMap<AbstractDataPort, String> getAllInputPortLinkInfo() {
	// add the link information to the link info map
	HashMap<AbstractDataPort, String> allInputPortLinkInfo = super
		.getAllInputPortLinkInfo();
	// Added after the superclass map, so a loop-element entry wins if a key is equal.
	allInputPortLinkInfo.putAll(loopElementLinkInfo);
	return allInputPortLinkInfo;
    }

    @Override
    protected void translate() {
	String name = Utils.getOriginalIwirName(getActivity().getProperties(),
		getActivity().getName());
	AGWLTranslator.debug("translating parallelForEach-activity '" + name
		+ "'");
	setTask(new ParallelForEachTask(name));

	super.translate();

	translateLoopElements();

	translateBody();

	addOutputPortLinks();

	AGWLTranslator.debug("translating parallelForEach-activity finished");
    }

    // translate the loop elements
    private void translateLoopElements() {
	// get loop elements
	LoopElements agwlLoopElements = ((ParallelForEachActivity) getActivity())
		.getLoopElements();

	// translate loop elements
	LoopElementsTranslator let = new LoopElementsTranslator(
		agwlLoopElements);
	// Every translated element is attached to the task, and its link source is then recorded so
	// that the parent can resolve it through getAllInputPortLinkInfo.
	List<LoopElement> loopElements = let.getLoopElements();

	// add all loop elements to the parallelForEach task
	for (LoopElement le : loopElements) {
	    ((ParallelForEachTask) getTask()).addLoopElement(le);
	}

	// add link infos for loop elements to link info map
	loopElementLinkInfo.putAll(let.getLinkInfo());
    }
}
