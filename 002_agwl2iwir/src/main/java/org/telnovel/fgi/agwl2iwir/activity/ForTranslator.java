package org.telnovel.fgi.agwl2iwir.activity;

import java.util.HashMap;

import org.askalon.agwl.cgwd.activity.ForActivity;
import org.askalon.agwl.cgwd.dataport.LoopCounter;
import org.telnovel.fgi.agwl2iwir.dataport.LoopCounterTranslator;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.ForTask;

/**
 * Translates an AGWL For into a ForTask with a loop counter, body, output links and loop-port
 * loop-source links.
 */
public class ForTranslator extends AbstractSequentialLoopTranslator {

    private HashMap<AbstractDataPort, String> loopCounterLinkInfo = new HashMap<AbstractDataPort, String>();

    public ForTranslator(ForActivity activity) {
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
	AGWLTranslator.debug("translating for-activity '" + name + "'");

	setTask(new ForTask(name));

	super.translate();

	translateLoopCounter();

	translateBody();

	addOutputPortLinks();

	addLoopPortLoopSourceLinks();

	AGWLTranslator.debug("translating for-activity finished");
    }

    // translate the loop counter
    private void translateLoopCounter() {
	// get loop counter
	LoopCounter agwlLoopCounter = ((ForActivity) getActivity())
		.getLoopCounter();

	// translate loop counter
	LoopCounterTranslator lct = new LoopCounterTranslator(agwlLoopCounter);
	((ForTask) getTask()).setLoopCounter(lct.getLoopCounter());

	// add loop counter link information for the param: from
	addLoopCounterLinkInfo("from", lct);
	// add loop counter link information for the param: to
	addLoopCounterLinkInfo("to", lct);
	// add loop counter link information for the param: step
	addLoopCounterLinkInfo("step", lct);
    }

    /**
     * Records the link source of one counter bound. prefix is "from", "to" or "step"; for counter
     * "i" and prefix "to" the port looked up is "i/to". If AGWL gives no source for that bound,
     * nothing is recorded.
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
	    AbstractDataPort givenPort = (AbstractDataPort) ((ForTask) getTask())
		    .getPort(givenPortName);
	    // add link info to map
	    loopCounterLinkInfo.put(givenPort, searchedPortName);
	}
    }
}
