/*
 * Groups a node's ports into two named records, one for what flows in and one for what flows out,
 * and registers both in the program's global scope. Each struct takes a numeric id from a
 * class-wide counter and keeps its members in the order they were added.
 */
package at.ac.zenvinix.iwir2wfr.ir;

import java.util.Vector;

public class IrPortStruct {

	public enum IrStructType{
		INSTRUCT, OUTSTRUCT
	}
	
	/**
	 * Class-wide counter starting at 1, so the first struct created gets id 1, which is its key in
	 * the scope's struct map.
	 */
	private static long nextID = 1;
	
	public long id;
	public String name;
	public Vector<IrPort> members = new Vector<IrPort>();
	public IrNode parentNode;
	
	IrStructType structType;
	
	public IrPortStruct(String name, IrNode parentNode, IrStructType structType) {
		synchronized (this) {
			id = nextID++;
		}
		this.name = name;
		this.parentNode = parentNode;
		this.structType = structType;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Vector<IrPort> getMembers() {
		return members;
	}
	
	public IrNode getParentNode() {
		return parentNode;
	}
	
	public IrStructType getStructType() {
		return structType;
	}
	
	/**
	 * create portstructs for a IrNode
	 * @param node
	 * @param program
	 */
	public static void createPortStructs(IrNode node, IrProgram program) {
		//create in struct
		String nameIn = node.getNodeName()+"_in";
		// Members are added in a fixed order: input ports, loop elements, the from, step and to
		// counters when present, then loop ports.
		IrPortStruct inStruct = new IrPortStruct(nameIn, node, IrStructType.INSTRUCT);
		for(IrPort p:node.getInputPorts()) {
			inStruct.getMembers().add(p);
		}
		for(IrPort p:node.getLoopElements()) {
			inStruct.getMembers().add(p);
		}
		if(node.getLoopCounterFrom()!=null) {
			inStruct.getMembers().add(node.getLoopCounterFrom());
		}
		if(node.getLoopCounterStep()!=null) {
			inStruct.getMembers().add(node.getLoopCounterStep());
		}
		if(node.getLoopCounterTo()!=null) {
			inStruct.getMembers().add(node.getLoopCounterTo());
		}
		for(IrPort p:node.getLoopPorts()) {
			inStruct.getMembers().add(p);
		}
		node.setInPortStruct(inStruct);
		program.getGlobalScope().addIrPortStruct(inStruct);
		//create out struct
		String nameOut = node.getNodeName()+"_out";
		IrPortStruct outStruct = new IrPortStruct(nameOut, node, IrStructType.OUTSTRUCT);
		for(IrPort p:node.getOutputPorts()) {
			outStruct.getMembers().add(p);
		}
		for(IrPort p:node.getUnionPorts()) {
			outStruct.getMembers().add(p);
		}
		// Loop ports are added here as well, so the same port objects are members of both the in
		// and the out struct.
		for(IrPort p:node.getLoopPorts()) {
			outStruct.getMembers().add(p);
		}
		node.setOutPortStruct(outStruct);
		program.getGlobalScope().addIrPortStruct(outStruct);
		
	}

}
