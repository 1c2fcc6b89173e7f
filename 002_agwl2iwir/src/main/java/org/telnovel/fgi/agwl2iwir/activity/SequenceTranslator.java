/*
 * Translates an AGWL sequence activity into a BlockScope named after it, then runs the superclass
 * translation, the body and the output-port links. As a last step it marks linked input ports with
 * an "agwl-source" property that carries their AGWL source name.
 */
package org.telnovel.fgi.agwl2iwir.activity;

import java.util.Map;

import org.askalon.agwl.cgwd.activity.SequenceActivity;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.Property;

public class SequenceTranslator extends AbstractCompoundTranslator {

    public SequenceTranslator(SequenceActivity activity) {
	super(activity);

	translate();
    }

    @Override
    protected void translate() {
	String name = Utils.getOriginalIwirName(getActivity().getProperties(),
		getActivity().getName());
	AGWLTranslator.debug("translating sequence-activity '" + name + "'");

	// generate BlockScope
	setTask(new BlockScope(name));

	super.translate();

	// translate body
	translateBody();

	// addSourceProperty comes after this, so it sees the link map as left by every earlier step.
	addOutputPortLinks();
	// add agwl specific <source-property> to input ports
	addSourceProperty();

	AGWLTranslator.debug("translating sequence-activity finished");
    }

    // adds to all input ports with not global source the property:
    // "agwl-source"
    private void addSourceProperty() {
	for (Map.Entry<InputPort, String> entry : getInputPortLinkInfo().entrySet()) {
	    String source = entry.getValue();
	    // Sources equal to "global" or empty get no property; for example, a port linked to
	    // "seq/x" gets agwl-source "seq/x".
	    if (!source.equals("global") && !source.equals("")) {
		InputPort ip = entry.getKey();
		Property p = new Property("agwl-source", source);
		ip.addProperty(p);
	    }
	}
    }
}
