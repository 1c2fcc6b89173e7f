/*
 * Turns one data eval port into a single IWIR input port, built in the constructor so that
 * getInputPort and getLinkInfo can be read right after construction. The port gets its translated
 * type, an "unknown" TYPE property for collection types, and its constraints and properties. A
 * non-empty source is stored in the link info map keyed by the new port, so the map holds at most
 * one entry.
 */
package org.telnovel.fgi.agwl2iwir.dataport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.dataport.DataEvalPort;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.Property;

public class DataEvalPortTranslator {
	private DataEvalPort dataEvalPort;
	private InputPort inputPort;
	private Map<InputPort, String> linkInfo; 
	
	public DataEvalPortTranslator(DataEvalPort dataEvalPort){
		this.dataEvalPort = dataEvalPort;
		linkInfo = new HashMap<InputPort, String>();
		
		translate();
	}
	
	public InputPort getInputPort(){
		return inputPort;
	}
	
	public Map<InputPort, String> getLinkInfo(){
		return linkInfo;
	}
	
	private void translate(){
		String name = Utils.getOriginalIwirName(dataEvalPort.getProperties(), dataEvalPort.getName());
		String type = PortTypeTranslator.translate(dataEvalPort.getType());
		inputPort = new InputPort(name, type);
		
		// For a collection type, the "unknown" TYPE property is added before the port's own
		// translated properties are copied on.
		if(type.startsWith("collection")){
			AGWLTranslator.debug("   -> type of port " + inputPort.getName() + " unknown");
			Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
			inputPort.addProperty(property);
		}
		
		String source = dataEvalPort.getSource();
		// Only the exact empty string is skipped; a null source fails the equals test with the
		// literal first and is stored as a link.
		if(!"".equals(source)){
			linkInfo.put(inputPort,  source);
			AGWLTranslator.debug("  eval port new link info: "+ source + " -> " + inputPort.getName());
		}

		// add constraints
		List<Constraint> constraints = ConstraintTranslator.translate(dataEvalPort.getConstraints());
		for (Constraint c : constraints) {
			inputPort.addConstraint(c);
		}
		
		// add properties
		List<Property> properties = PropertyTranslator.translate(dataEvalPort.getProperties());
		for (Property p : properties) {
			inputPort.addProperty(p);
		}
	}
}
