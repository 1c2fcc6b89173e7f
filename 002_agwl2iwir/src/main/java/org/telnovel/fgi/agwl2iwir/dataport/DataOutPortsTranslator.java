/*
 * Translates each data out port into an IWIR output port. Because one output may be fed by several
 * sources, link info maps each port to a set of source names rather than a single string. The
 * source text is parsed into that set, a non-empty saveto value becomes an "agwl-saveto" property,
 * and constraints and properties are copied on, all inside the constructor.
 */
package org.telnovel.fgi.agwl2iwir.dataport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.Property;

public class DataOutPortsTranslator {
	private DataOutPorts dataOuts;
	private List<OutputPort> outputPorts;
	private Map<OutputPort, HashSet<String>> linkInfo; 
	
	public DataOutPortsTranslator(DataOutPorts dataOuts){
		this.dataOuts = dataOuts;
		linkInfo = new HashMap<OutputPort, HashSet<String>>();
		outputPorts = new LinkedList<OutputPort>();
		translate();
	}
	
	public List<OutputPort> getOutputPorts(){
		return outputPorts;
	}
	
	public Map<OutputPort, HashSet<String>> getLinkInfo(){
		return linkInfo;
	}
	
	private void translate(){
		for(Map.Entry<String, DataPort> entry : dataOuts.entrySet()){
			DataOutPort dataOutPort = (DataOutPort)entry.getValue();
			String name = Utils.getOriginalIwirName(dataOutPort.getProperties(), dataOutPort.getName());
			String type = PortTypeTranslator.translate(dataOutPort.getType());
			OutputPort op = new OutputPort(name, type);
			
			if(type.startsWith("collection")){
				AGWLTranslator.debug("   -> type of port " + op.getName() + " unknown");
				Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
				op.addProperty(property);
			}
			
			String source = dataOutPort.getSource();
			// Null or blank sources leave the port without link info. Otherwise a leading
			// parenthesis marks a list: "(a, b)" loses its first and last characters to become "a,
			// b", which is split on commas with each part trimmed, giving {a, b}. A single "a"
			// gives {a}.
			if(!(source == null || source.trim().isEmpty())){
				if(source.startsWith("(")){
					source = source.substring(1, source.length() - 1);
				}
				String[] sources = source.split(",");
				// A HashSet collapses duplicates, so "(a, a)" yields one entry, and the order in
				// which the sources were written is not kept.
				HashSet<String> sourceSet = new HashSet<String>(sources.length);
				AGWLTranslator.debug("  output port new link info: ");
				for(String s : sources){
					s = s.trim();
					sourceSet.add(s);
					AGWLTranslator.debug(s + ",");
				}
				linkInfo.put(op,  sourceSet);
				AGWLTranslator.debug(" -> " + op.getName());
			}
			
			String saveto = dataOutPort.getSaveto();
			if(!"".equals(saveto)){
				op.addProperty(new Property("agwl-saveto",saveto));
			}

			// add constraints
			List<Constraint> constraints = ConstraintTranslator.translate(dataOutPort.getConstraints());
			for (Constraint c : constraints) {
				op.addConstraint(c);
			}
			
			// add properties
			List<Property> properties = PropertyTranslator.translate(dataOutPort.getProperties());
			for (Property p : properties) {
				op.addProperty(p);
			}
			
			outputPorts.add(op);
		}
	
	}
	
}
