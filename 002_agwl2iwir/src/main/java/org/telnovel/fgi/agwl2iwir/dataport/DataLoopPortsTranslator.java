/*
 * Translates each data loop port into an IWIR loop port, built in the constructor and listed in
 * map iteration order. Unlike the single-source port translators, every loop port gets a link info
 * entry: a two-element array holding both of its sources, whether or not either is empty. Type,
 * the "unknown" marker for collections, constraints and properties are handled as for the other
 * port kinds.
 */
package org.telnovel.fgi.agwl2iwir.dataport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.dataport.DataLoopPort;
import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir.Property;

public class DataLoopPortsTranslator {
	private DataLoopPorts agwlLoopPorts;
	private List<LoopPort> loopPorts;
	private Map<LoopPort, String[]> linkInfo; 
	
	public DataLoopPortsTranslator(DataLoopPorts agwlLoopPorts){
		this.agwlLoopPorts = agwlLoopPorts;
		linkInfo = new HashMap<LoopPort, String[]>();
		loopPorts = new LinkedList<LoopPort>();
		translate();
	}
	
	public List<LoopPort> getLoopPorts(){
		return loopPorts;
	}
	
	public Map<LoopPort, String[]> getLinkInfo(){
		return linkInfo;
	}
	
	private void translate(){
		for(Map.Entry<String, DataPort> entry : agwlLoopPorts.entrySet()){
			DataLoopPort agwlLoopPort = (DataLoopPort)entry.getValue();
			String name = Utils.getOriginalIwirName(agwlLoopPort.getProperties(), agwlLoopPort.getName());
			String type = PortTypeTranslator.translate(agwlLoopPort.getType());
			LoopPort lp = new LoopPort(name, type);
			
			// Collection types get an extra TYPE property set to "unknown" before the port's own
			// properties are copied on.
			if(type.startsWith("collection")){
				AGWLTranslator.debug("   -> type of port " + lp.getName() + " unknown");
				Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
				lp.addProperty(property);
			}
			
			// Index 0 holds getInitSource and index 1 holds getLoopSource. The debug line prints
			// them in that order, so init source a and loop source b on port i show as "a,b -> i".
			String[] sources = new String[]{agwlLoopPort.getInitSource(), agwlLoopPort.getLoopSource()};
			linkInfo.put(lp, sources);
			AGWLTranslator.debug("  loop port new link info: "+ sources[0] + "," + sources[1] + " -> " + lp.getName());

			// add constraints
			List<Constraint> constraints = ConstraintTranslator.translate(agwlLoopPort.getConstraints());
			for (Constraint c : constraints) {
				lp.addConstraint(c);
			}
			
			// add properties
			List<Property> properties = PropertyTranslator.translate(agwlLoopPort.getProperties());
			for (Property p : properties) {
				lp.addProperty(p);
			}
			
			loopPorts.add(lp);
		}
	}
}
