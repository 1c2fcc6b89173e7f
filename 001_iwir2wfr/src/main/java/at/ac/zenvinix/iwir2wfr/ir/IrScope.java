/*
 * Indexes the IR's nodes, port structs and ports so passes can find them by id or by the IWIR
 * object they came from. Adding an entry under an existing key replaces the earlier one, and the
 * add methods always return true.
 */
package at.ac.zenvinix.iwir2wfr.ir;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.AbstractTask;

public class IrScope {

	
	public Map<Long, IrNode> nodeIdMap = new HashMap<Long, IrNode>();
	public Map<AbstractTask, IrNode> nodeAbstractTaskMap = new HashMap<AbstractTask, IrNode>();
	public Map<Long, IrPortStruct> portStructIdMap = new HashMap<Long, IrPortStruct>();
	public Map<AbstractPort, IrPort> portIwirMap = new HashMap<AbstractPort, IrPort>();

	
	public boolean addIrNode(IrNode node) {
		nodeIdMap.put(node.getId(), node);
		nodeAbstractTaskMap.put(node.getIwirTask(), node);
		return true;
	}
	
	public  IrNode getIrNode(AbstractTask task) {
		return nodeAbstractTaskMap.get(task);
	}
	
	public Collection<IrNode> getAllIrNodes() {
		// Returns the map's live values view, in no defined order.
		return nodeIdMap.values();
	}
	
	public boolean addIrPortStruct(IrPortStruct portStruct){
		portStructIdMap.put(portStruct.getId(), portStruct);
		return true;
	}
	
	public Collection<IrPortStruct> getPortStructs() {
		return portStructIdMap.values();
	}
	
	public void addIrPort(IrPort port) {
		portIwirMap.put(port.getIwirPort(), port);
	}

	/**
	 * Returns null for a port never added.
	 */
	public IrPort getIrPort(AbstractPort iwirPort) {
		return portIwirMap.get(iwirPort);
	}

}
