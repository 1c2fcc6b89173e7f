package org.telnovel.fgi.agwl2iwir.activity;

import java.util.HashMap;

import org.askalon.agwl.cgwd.activity.ParallelForActivity;
import org.askalon.agwl.cgwd.dataport.LoopCounter;
import org.telnovel.fgi.agwl2iwir.dataport.LoopCounterTranslator;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.ParallelForTask;

/**
 * Translates an AGWL ParallelFor into a ParallelForTask with a loop counter; unlike For it adds no
 * loop-port loop-source links.
 */
public class ParallelForTranslator extends AbstractCompoundTranslator {

    private HashMap<AbstractDataPort, String> loopCounterLinkInfo = new HashMap<AbstractDataPort, String>();

    public ParallelForTranslator(ParallelForActivity activity) {
	super(activity);

	// Called after super(), so loopCounterLinkInfo is already initialised when translate() fills
	// it.
	translate();
    }

    @Override
    protected HashMap<AbstractDataPort, String> getAllInputPortLinkInfo() {
	// add the link information to the link info map
	HashMap<AbstractDataPort, String> allInputPortLinkInfo = super
		.getAllInputPortLinkInfo();
	// Counter bound links join the port links read by the enclosing translator.
	allInputPortLinkInfo.putAll(loopCounterLinkInfo);
	return allInputPortLinkInfo;
    }

    @Override
    protected void translate() {
	String name = Utils.getOriginalIwirName(getActivity().getProperties(),
		getActivity().getName());
	AGWLTranslator.debug("translating parallelFor-activity '" + name + "'");

	setTask(new ParallelForTask(name));

	super.translate();

	translateLoopCounter();

	translateBody();

	addOutputPortLinks();

	AGWLTranslator.debug("translating parallelFor-activity finished");
    }

    // translate the loop counter
    private void translateLoopCounter() {
	// get loop counter
	LoopCounter agwlLoopCounter = ((ParallelForActivity) getActivity())
		.getLoopCounter();

	// translate loop counter
	LoopCounterTranslator lct = new LoopCounterTranslator(agwlLoopCounter);
	((ParallelForTask) getTask()).setLoopCounter(lct.getLoopCounter());

	// add loop counter link information for the param: from
	addLoopCounterLinkInfo("from", lct);
	// add loop counter link information for the param: to
	addLoopCounterLinkInfo("to", lct);
	// add loop counter link information for the param: step
	addLoopCounterLinkInfo("step", lct);
    }

    /**
     * prefix is "from", "to" or "step"; for counter "i" and prefix "step" the port looked up is
     * "i/step". A bound without an AGWL source records nothing.
     */
    private void addLoopCounterLinkInfo(String prefix, LoopCounterTranslator lct) {
	// from, to or step
	String searchedPortName = lct.getLinkInfo().get(prefix);
	// if AGWL defines a link source
	if (searchedPortName != null) {
	    // the loop counter has port on that name
	    String givenPortName = lct.getLoopCounter().getName() + "/"
		    + prefix;
	    // get the port
	    AbstractDataPort givenPort = (AbstractDataPort) ((ParallelForTask) getTask())
		    .getPort(givenPortName);
	    // add link info to map
	    loopCounterLinkInfo.put(givenPort, searchedPortName);
	}
    }
}
