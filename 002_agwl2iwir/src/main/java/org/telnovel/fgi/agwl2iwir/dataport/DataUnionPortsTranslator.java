/*
 * Translates each data union port into an IWIR union port, built in the constructor and listed in
 * map iteration order. Each port gets its translated type, an "unknown" TYPE property for
 * collection types, and its constraints and properties. Link info keeps the raw source string per
 * port, with none of the list parsing done for output ports.
 */
package org.telnovel.fgi.agwl2iwir.dataport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.dataport.DataPort;
import org.askalon.agwl.cgwd.dataport.DataUnionPort;
import org.askalon.agwl.cgwd.dataport.DataUnionPorts;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.Property;
import org.telnovel.fgi.iwir.UnionPort;

public class DataUnionPortsTranslator {
	private DataUnionPorts dataUnionPorts;
	private List<UnionPort> unionPorts;
	private Map<UnionPort, String> linkInfo; 
	
	public DataUnionPortsTranslator(DataUnionPorts dataUnionPorts){
		this.dataUnionPorts = dataUnionPorts;
		linkInfo = new HashMap<UnionPort, String>();
		unionPorts = new LinkedList<UnionPort>();
		translate();
	}
	
	public List<UnionPort> getUnionPorts(){
		return unionPorts;
	}
	
	public Map<UnionPort, String> getLinkInfo(){
		return linkInfo;
	}
	
	private void translate(){
		for(Map.Entry<String, DataPort> entry : dataUnionPorts.entrySet()){
			DataUnionPort dataUnionPort = (DataUnionPort)entry.getValue();
			String name = Utils.getOriginalIwirName(dataUnionPort.getProperties(), dataUnionPort.getName());
			String type = PortTypeTranslator.translate(dataUnionPort.getType());
			UnionPort up = new UnionPort(name, type);
			
			if(type.startsWith("collection")){
				AGWLTranslator.debug("   -> type of port " + up.getName() + " unknown");
				Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
				up.addProperty(property);
			}
			
			String source = dataUnionPort.getSource();
			// Only the exact empty string counts as no source. A null source fails the equals test
			// and is stored in the map, and a blank "  " is stored as is.
			if(!"".equals(source)){
				linkInfo.put(up,  source);
				AGWLTranslator.debug("  union port new link info: "+ source + " -> " + up.getName());
			}
			
			// add constraints
			List<Constraint> constraints = ConstraintTranslator.translate(dataUnionPort.getConstraints());
			for (Constraint c : constraints) {
				up.addConstraint(c);
			}
			
			// add properties
			List<Property> properties = PropertyTranslator.translate(dataUnionPort.getProperties());
			for (Property p : properties) {
				up.addProperty(p);
			}
			
			// The port is added to the list even when it has no link entry, so the list and the
			// map's key set can differ.
			unionPorts.add(up);
		}
	
	}
	
}
