/*
 * Prints an IR program as indented text, walking the node tree depth-first from its top-level node
 * and printing each node's id, name and type before its children, branch by branch.
 */
package at.ac.zenvinix.iwir2wfr.utils;

import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.PrintStream;

public class PrintIR {

	public static void printIR(PrintStream stream, IrProgram program){
		IrNode tlNode = program.getTopLeveNode();
		printIRnode(stream,tlNode,"");
	}
	
	public static void printIRnode(PrintStream stream, IrNode node, String prefix){
		stream.println();
		stream.println(prefix+"Node-ID: "+node.getId());
		stream.println(prefix+"Node-Name: "+node.getNodeName());		
		stream.println(prefix+"Node-Type: "+node.getNodeType());
		// Children get one more tab of prefix, so depth shows as indentation; a node with zero
		// branches prints only its three lines.
		for(int t=0; t<node.getBranchCount();t++){
			stream.println(prefix+"Children of branch "+t+":");
			for(IrNode n : node.getChildren(t)){
				printIRnode(stream, n, prefix+"\t");
			}			
		}
	}
	
}
