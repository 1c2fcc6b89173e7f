/*
 * Translates every data in port of an activity into an IWIR input port, in the iteration order of
 * the port map, and collects them in a list. For each source other than "global", the source
 * string is recorded keyed by the new port. A source that is not a port reference either stops the
 * translation or, when the translator allows it, is registered as a new global input port before
 * being linked. All work happens in the constructor, so the getters return finished results.
 */
package org.telnovel.fgi.agwl2iwir.dataport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.condition.ConditionToken;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.NoPredecessorPortException;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.Property;

public class DataInPortsTranslator {
	private DataInPorts dataIns;
	private List<InputPort> inputPorts;
	private Map<InputPort, String> linkInfo; 
	
	public DataInPortsTranslator(DataInPorts dataIns){
		this.dataIns = dataIns;
		linkInfo = new HashMap<InputPort, String>();
		inputPorts = new LinkedList<InputPort>();
		translate();
	}
	
	public List<InputPort> getInputPorts(){
		return inputPorts;
	}
	
	public Map<InputPort, String> getLinkInfo(){
		return linkInfo;
	}
	
	private void translate(){
		for(Map.Entry<String, DataPort> entry : dataIns.entrySet()){
			DataInPort dataInPort = (DataInPort)entry.getValue();
			String name = Utils.getOriginalIwirName(dataInPort.getProperties(), dataInPort.getName());
			String type = PortTypeTranslator.translate(dataInPort.getType());
			InputPort ip = new InputPort(name, type);
			
			if(type.startsWith("collection")){
				AGWLTranslator.debug("   -> type of port " + ip.getName() + " unknown");
				Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
				ip.addProperty(property);
			}
			
			String source = dataInPort.getSource();
			boolean sourceIsPort = ConditionToken.isPort(source);
			// A source equal to "global" gets no link entry, but the port still receives its
			// constraints and properties and is added to the list.
			if(!source.equals("global")){
				// With creation of new global ports turned off, a non-port source aborts the whole
				// translation with NoPredecessorPortException, so ports already built for earlier
				// entries are never returned.
				if(!sourceIsPort && !AGWLTranslator.createNewGlobalInputPorts()){
					throw new NoPredecessorPortException("Input port '" + dataInPort.getName() + "' has no preceding port given");
				}
				// a source that is no port becomes a new global input port
				if(!sourceIsPort){
					AGWLTranslator.newGlobalIP(source);
				}
				linkInfo.put(ip,  source);
				AGWLTranslator.debug("  input port new link info: "+ source + " -> " + ip.getName());
			}

			// add constraints
			List<Constraint> constraints = ConstraintTranslator.translate(dataInPort.getConstraints());
			for (Constraint c : constraints) {
				ip.addConstraint(c);
			}
			
			// add properties
			List<Property> properties = PropertyTranslator.translate(dataInPort.getProperties());
			for (Property p : properties) {
				ip.addProperty(p);
			}
			
			inputPorts.add(ip);
		}
	}
}
