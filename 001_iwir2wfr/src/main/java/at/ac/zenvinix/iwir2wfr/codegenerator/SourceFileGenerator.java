/*
 * Generates the C++ source file for a workflow from an IrProgram. After the includes it writes
 * hook functions for every node and implementation tables for atomic nodes. It then writes a
 * WFR_WORKFLOW macro whose trailing arguments are the activity table entries of all nodes,
 * followed by a wfstart entry point and, depending on the configuration, a main function. Per-node
 * output is dispatched by node type to task-specific generators, which can call the public hook
 * writers and id-list helpers defined here. The hook pass also stores default hook names on the
 * nodes, so it runs before every later pass.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator;

import at.ac.zenvinix.iwir2wfr.GlobalConfig;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.BlockScopeGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.ForEachGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.ForGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.IfGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.ParallelForEachGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.ParallelForGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.TaskGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific.WhileGenerator;
import at.ac.zenvinix.iwir2wfr.coderepository.CodeRepository;
import at.ac.zenvinix.iwir2wfr.ir.IrDataType;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrNode.NodeType;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class SourceFileGenerator
{
	/**
	 * Function for generation of the main cpp source file.
	 * The input parameter $irProgram defines the program which should
	 * be converted to c++ source code.
	 * The global configuration has to be initialized before this function
	 * is called; it provides the name of the output file.
	 * 
	 * @param irProgram The program which should be converted to source code.
	 * @throws IOException
	 */
	public static void generateSourceFile(IrProgram irProgram) throws IOException
	{
		// The GlobalConfig singleton must already be set up, because both output file names are
		// read from it.
		GlobalConfig conf = GlobalConfig.getInstance();
		FileWriter writer = new FileWriter(conf.getOutputFileSource());
		IrNode tlNode = irProgram.getTopLeveNode();
		Vector<IrNode> irNodes = irProgram.getNodes(); 
		// The include line uses only the name of the header file.
		writer.write("#include \"" + conf.getOutputFileHeader().getName() + "\"\n");
		writer.write("#include <algorithm>\n");
		writer.write("#include <iostream>\n");
		
		CodeRepository cr = CodeRepository.getInstance();
		{	
			// Extra includes from the code repository are written only when that text is present
			// and not empty.
			String includes = cr.getSourceIncludes();
			if (includes != null && !includes.isEmpty()) {
				writer.write(includes);
			}
		}
		
		writer.write("\n");
		
		// Generation of hook functions
		for (IrNode n : irProgram.getNodes()) {
			// This pass also writes default hook names into each IrNode, so it changes the IR as
			// well as writing output.
			writeHookFunctions(writer, n, irProgram);
		}
		
		// Generation of implementation tables		
		for (IrNode n : irProgram.getNodes()) {
			// Only atomic nodes reach writeImplementationTables, which accepts no other node type
			// anyway.
			if (n.getNodeType() == NodeType.AtomicNode) {
				writeImplementationTables(writer, n, irProgram);
			}
		}
		
		// Workflow definition
		writer.write("\n\nWFR_WORKFLOW(workflow, \"" + irProgram.getWfName() + "\", " + StringConstants.wfActivityStructDefaultName + ", " + irNodes.size() + ", " + tlNode.getId() + ", \\\n");
		
		// ActivityTableEntry
		for (IrNode n : irNodes) {
			// Each entry is appended inside the argument list of the WFR_WORKFLOW macro opened
			// above, which receives the size of the node list and the id of the top-level node.
			writeActivityTableEntry(writer, n, irProgram);
		}
		
		// finish workflow definition
		writer.write(");\n");
		
		// Workflow interface
		writer.write("\n\nint wfstart(" + tlNode.getInPortStruct().getName() + " &wfInput, " + tlNode.getOutPortStruct().getName() + " &wfOutput, int argc, char** argv) {\n" +
					 "	wfr::WorkflowRuntime::init(argc, argv);\n" +
					 "	" + StringConstants.wfStructDefaultName + ".execute(&wfInput, &wfOutput);\n" +
					 "	wfr::WorkflowRuntime::finish();\n" +
					 "	return 0;\n" +
					 "}\n");
		
		// main function
		if (!conf.isSkipmain()) {
			// Repository code fragments fill the generated main; a null fragment becomes empty
			// text.
			String wfInputCode = cr.getWfInputCode();
			String wfOutputCode = cr.getWfOutputCode();
			writer.write("\n\nint main(int argc, char** argv) {\n\n" +
					 "	" + tlNode.getInPortStruct().getName() + " wfInput;\n" +
					 "	// Fill workflow input struct\n" +
					 (wfInputCode == null ? "" : wfInputCode) +
					 "\n	" + tlNode.getOutPortStruct().getName() + " wfOutput;\n" +
					 "\n	wfstart(wfInput, wfOutput, argc, argv);\n" + 
					 "	// Do something with workflow output\n" +
					 (wfOutputCode == null ? "" : wfOutputCode) +
					 "\n	return 0;\n" +
					 "}\n");
		}
		
		// The writer is flushed and closed only after everything has been written, so the whole
		// file comes from this one call.
		writer.flush();
		writer.close();
	}
	
	/**
	 * Function to write the ActivityTableEntry for every IrNode depending on
	 * its type.
	 * @param writer
	 * @param node
	 * @param irProgram 
	 * @throws IOException
	 */
	private static void writeActivityTableEntry(FileWriter writer, IrNode node, IrProgram irProgram) throws IOException
	{
		// Node types without a case write no activity table entry.
		switch (node.getNodeType()) {
		case AtomicNode:
			TaskGenerator.writeActivityTableEntry(writer, irProgram, node);
			break;
		case BlockScopeNode: 
			BlockScopeGenerator.writeActivityTableEntry(writer, irProgram, node); 
			break;
		case ForNode:
			ForGenerator.writeActivityTableEntry(writer, irProgram, node);
			break;
		case ForEachNode:
			ForEachGenerator.writeActivityTableEntry(writer, irProgram, node);
			break;
		case IfNode:
			IfGenerator.writeActivityTableEntry(writer, irProgram, node);
			break;
		case ParallelForNode:
			ParallelForGenerator.writeActivityTableEntry(writer, irProgram, node);
			break;
		case ParallelForEachNode:
			ParallelForEachGenerator.writeActivityTableEntry(writer, irProgram, node);
			break;
		case WhileNode:
			WhileGenerator.writeActivityTableEntry(writer, irProgram, node);
			break;
		default: break;
		}
	}
	
	/**
	 * Function to write all hook functions for a task.
	 * Hook names which are not set yet are derived from the node name.
	 * @param writer
	 * @param irProgram 
	 * @param node
	 * @throws IOException
	 */
	private static void writeHookFunctions(FileWriter writer, IrNode node, IrProgram irProgram) throws IOException
	{		
		// Each hook name that is not set yet gets a default: a node named "sum" gets
		// "sumInputFunc", "sumOutputFunc", "sumCounterFunc" and so on. Names that are already set
		// are kept. Every node gets all of these names, whatever its type.
		if (node.getInputHookName() == null) {
			node.setInputHookName(node.getNodeName() + StringConstants.inputHookFuncPostfix);
		}
		if (node.getOutputHookName() == null) {
			node.setOutputHookName(node.getNodeName() + StringConstants.outputHookFuncPostfix);
		}
		if (node.getForCounterHookName() == null) {
			node.setForCounterHookName(node.getNodeName() + StringConstants.forCounterHookFuncPostfix);
		}
		if (node.getLoopIterationHookName() == null) {
			node.setLoopIterationHookName(node.getNodeName() + StringConstants.loopIterationHookFuncPostfix);
		}
		if (node.getWhileConditionHookName()== null) {
			node.setWhileConditionHookName(node.getNodeName() + StringConstants.whileConditionHookFuncPostfix);
		}
		if (node.getBranchConditionHookName()== null) {
			node.setBranchConditionHookName(node.getNodeName() + StringConstants.branchConditionHookFuncPostfix);
		}
		if (node.getBranchConditionHookName()== null) {
			node.setBranchConditionHookName(node.getNodeName() + StringConstants.branchConditionHookFuncPostfix);
		}
		if (node.getExecHookName() == null) {
			node.setExecHookName(node.getNodeName() + StringConstants.execHookFuncPostfix);
		}
		
		// Dispatch happens after the names are assigned, so the type-specific generators always
		// see non-null hook names.
		switch (node.getNodeType()) {
		case AtomicNode: TaskGenerator.writeHookFunctions(writer, irProgram, node); break;
		case BlockScopeNode: BlockScopeGenerator.writeHookFunctions(writer, irProgram, node); break;
		case ForNode: ForGenerator.writeHookFunctions(writer, irProgram, node); break;
		case ForEachNode: ForEachGenerator.writeHookFunctions(writer, irProgram, node); break;
		case IfNode: IfGenerator.writeHookFunctions(writer, irProgram, node); break;
		case ParallelForNode: ParallelForGenerator.writeHookFunctions(writer, irProgram, node); break;
		case ParallelForEachNode: ParallelForEachGenerator.writeHookFunctions(writer, irProgram, node); break;
		case WhileNode: WhileGenerator.writeHookFunctions(writer, irProgram, node); break;
		default: break;
		}
	}	
	
	/**
	 * Function to write the implementation tables of an atomic task.
	 * @param writer
	 * @param irProgram 
	 * @param node
	 * @throws IOException
	 */
	private static void writeImplementationTables(FileWriter writer, IrNode node, IrProgram irProgram) throws IOException
	{
		// Node types other than AtomicNode write nothing here.
		switch (node.getNodeType()) {
		case AtomicNode: TaskGenerator.writeImplementationTables(writer, node, irProgram); break;
		default: break;
		}
	}
	
	/**
	 * Generation of the input hook function of an IrNode.
	 * The input hook function depends on the parent and predecessors of this IrNode.
	 * @param writer
	 * @param irProgram 
	 * @param task
	 * @throws IOException
	 */
	public static void writeInputHookFunction(FileWriter writer, IrProgram irProgram, IrNode task) throws IOException
	{
		// The generated hook has a fixed frame: prolog, typed view of the node's own input buffer
		// as sin, collection setup, data copies from each source node, an optional readiness
		// check, and the epilog.
		writer.write("\n\nWFR_INPUT_HOOK(" + task.getInputHookName() + ") {\n");
		writer.write("	WFR_INPUT_HOOK_PROLOG;\n");
		writer.write("	WFR_SELF_INBUFFER_INIT(sin, " + task.getInPortStruct().name + ");\n");
		
		// checkString collects a conjunction over all input ports: ports x and y give
		// "sin->x.isReady() && sin->y.isReady()".
		boolean isFirst = true;
		String checkString = "";
		// Initialize collections
		for (IrPort pm : task.getInPortStruct().members) {
			// Collection ports are initialised before any data is copied into them.
			if (pm.getDataType().getType() == IrDataType.Type.IWIRCOLLECTION) {
				writer.write("	WFR_PORT_INIT_COLLECTION(sin->" + pm.getName() + ");\n");
			}
			if (isFirst) {
					isFirst = false;
			} else {
				checkString += " && ";
			}
			checkString += "sin->" + pm.getName() + ".isReady()";
		}
		// Copy data
		int nodeCount = 1;
		// Each source node gets its own buffer variable a1in, a2in, and so on, numbered in the
		// iteration order of the map's key set. The parent's input buffer is read, a sibling (same
		// parent) has its output buffer read by its predecessor index, and any other source
		// throws.
		for (IrNode fn : task.getInPortNodeMap().keySet()) {
			if (task.getParent() == fn) {
				writer.write("	WFR_PARENT_INBUFFER_GET(a" + nodeCount + "in, " + task.getParent().getInPortStruct().getName() + ", a" + nodeCount + ");\n");
			} else if (fn.getParent() == task.getParent()) {
				writer.write("	WFR_PRED_OUTBUFFER_GET(a" + nodeCount + "in, " + fn.getOutPortStruct().getName() + ", a" + nodeCount + ", " + task.getPredecessorsIndex(fn, true) + ");\n");
			} else {
				throw new RuntimeException("writeInputHookFunction - remote task \"" + fn.getNodeName() + "\" is not a child nor a parent");
			}
			// A missing source buffer yields nullptr, and the copies for that source are then
			// skipped.
			writer.write("	if (a" + nodeCount + "in != nullptr) {\n");
			Vector<IrPort> ports = task.getInPortNodeMap().get(fn);
			for (IrPort inPort : ports) {

				// Only the first predecessor is used
				IrPort outPort = inPort.getPredecessors().iterator().next();
				// The copy style depends on the source port type first. For LoopElements sources,
				// loopPortBufferCopy picks the element by the current iteration id, with an extra
				// "1" argument when the target is itself a LoopPort.
				if (outPort.getPortType() == IrPort.PortType.LoopElements) {
					if (inPort.getPortType() == IrPort.PortType.LoopPort) {
						writer.write("		" + StringConstants.loopPortBufferCopy("sin->", inPort, "a" + nodeCount + "in" + "->", outPort, "WFR_SELF_GETITERATIONID()", "1", true) + ";\n");
					} else {
						writer.write("		" + StringConstants.loopPortBufferCopy("sin->", inPort, "a" + nodeCount + "in" + "->", outPort, "WFR_SELF_GETITERATIONID()", true) + ";\n");
					}
				} else if (outPort.getPortType() == IrPort.PortType.LoopCounter) {
					// Loop counter values are read through the counter macro rather than copied
					// from a port buffer.
					writer.write("		WFR_FORLOOP_GET_COUNTER_VALUE(a" + nodeCount + ", sin->" + inPort.getName() + ");\n");
				} else if (outPort.getPortType() == IrPort.PortType.LoopPort) {
					// A LoopPort source needs an identical data type. The iteration id is passed
					// only when the source port belongs to the target node's parent, that is, when
					// a loop feeds a child inside it.
					if (inPort.getDataType().equals(outPort.getDataType())) {
						if (outPort.getParentNode().equals(inPort.getParentNode().getParent())) {
							writer.write("		" + StringConstants.portBufferCopy("sin->", inPort, "a" + nodeCount + "in" + "->", outPort, "WFR_SELF_GETITERATIONID()", true) + ";\n");
						} else {
							writer.write("		" + StringConstants.portBufferCopy("sin->", inPort, "a" + nodeCount + "in" + "->", outPort, true) + ";\n");
						}
					} else if (inPort.getDataType().implicitCollectionCastPossible(outPort.getDataType())) {
						throw new RuntimeException("ToDo: Not implemented yet.");
					} else {
						throw new RuntimeException("Don't known which portBufferCopy to apply.");
					}
				} else if (inPort.getPortType() == IrPort.PortType.LoopPort) {
					// A plain source feeding a LoopPort target is copied with the extra "1"
					// argument when the data types match.
					if (inPort.getDataType().equals(outPort.getDataType())) {
						writer.write("		" + StringConstants.portBufferCopy("sin->", inPort, "a" + nodeCount + "in" + "->", outPort, "1", true) + ";\n");
					} else if (inPort.getDataType().implicitCollectionCastPossible(outPort.getDataType())) {
						throw new RuntimeException("ToDo: Not implemented yet.");
					} else {
						throw new RuntimeException("Don't known which portBufferCopy to apply.");
					}					
				} else if (inPort.getDataType().equals(outPort.getDataType())) {
					// The common case is two ordinary ports with the same data type, which get a
					// plain buffer copy.
					writer.write("		" + StringConstants.portBufferCopy("sin->", inPort, "a" + nodeCount + "in" + "->", outPort, true) + ";\n");
				} else if (inPort.getDataType().implicitCollectionCastPossible(outPort.getDataType())) {
					// When an implicit collection cast applies, the value is copied with argument
					// "0" and the target collection is then finalized.
					writer.write("		" + StringConstants.portBufferCopy("sin->", inPort, "a" + nodeCount + "in" + "->", outPort, "0", true) + ";\n");
					writer.write("		WFR_FINALIZE_COLLECTION(sin, " + inPort.getName() + ");\n");
				} else {
					throw new RuntimeException("Don't known which portBufferCopy to apply.");
				}
			}
			writer.write("	}\n");
			// The counter advances once per source node, keeping the variable names a1in, a2in and
			// so on unique inside the hook.
			nodeCount++;
		}
		
		// Check if all sin ports are available
		String check2 = "";
		// check2 holds WFR_PARENT_ISPREVITERFINISHED() only when the parent is a ForEach, For or
		// While node. Parallel loop parents add no such condition.
		isFirst = true;
		if (task.getParent() != null && (task.getParent().getNodeType() == NodeType.ForEachNode || task.getParent().getNodeType() == NodeType.ForNode || task.getParent().getNodeType() == NodeType.WhileNode)) {
			if (isFirst) {
				isFirst = false;
			} else {
				checkString += " && ";
			}
			check2 += "WFR_PARENT_ISPREVITERFINISHED()";			
		}
		// Control nodes get no readiness check; only atomic and other remaining node types do.
		if (task.getNodeType() == NodeType.ForEachNode || 
			task.getNodeType() == NodeType.ParallelForEachNode || 
			task.getNodeType() == NodeType.ForNode || 
			task.getNodeType() == NodeType.ParallelForNode ||
			task.getNodeType() == NodeType.WhileNode ||
			task.getNodeType() == NodeType.IfNode || 
			task.getNodeType() == NodeType.BlockScopeNode) {
			// Nothing to do here
		} else if (!check2.isEmpty() && !checkString.isEmpty()){
			// With both parts present the two-part macro is used, for example (sin->x.isReady(),
			// WFR_PARENT_ISPREVITERFINISHED()).
			writer.write("	WFR_SELF_CHECK_ISREADYFOREXECUTION2(" + checkString + ", " + check2 + ");\n");
		} else if (!check2.isEmpty() && checkString.isEmpty()) {
			// When there are no input ports, "true" stands in for the port conjunction, so only
			// the parent iteration condition is checked.
			writer.write("	WFR_SELF_CHECK_ISREADYFOREXECUTION2(true, " + check2 + ");\n");
		} else if (!checkString.isEmpty()) {
			// Without a loop parent, only the port conjunction is checked.
			writer.write("	WFR_SELF_CHECK_ISREADYFOREXECUTION(" + checkString + ");\n");
		}
		
		writer.write("	WFR_INPUT_HOOK_EPILOG;\n");
		writer.write("}\n");
	}
	
	/**
	 * Generation of the output hook function of an IrNode.
	 * The output hook function depends on the parent and children of this IrNode.
	 * @param writer
	 * @param irProgram 
	 * @param task
	 * @throws IOException
	 */
	public static void writeOutputHookFunction(FileWriter writer, IrProgram irProgram, IrNode task) throws IOException
	{
		// Mirrors the input hook, but fills the node's own output buffer sout from its parent or
		// its children.
		writer.write("\n\nWFR_OUTPUT_HOOK(" + task.getOutputHookName() + ") {\n");
		writer.write("	WFR_OUTPUT_HOOK_PROLOG;\n");
		writer.write("	WFR_SELF_OUTBUFFER_INIT(sout, " + task.getOutPortStruct().getName() + ");\n");
		
		boolean isFirst = true;
		String checkString = "";
		// Initialize collections
		for (IrPort pm : task.getOutPortStruct().members) {
			// Output collections are initialised before copies, and each output port adds its
			// isReady() term to the conjunction.
			if (pm.getDataType().getType() == IrDataType.Type.IWIRCOLLECTION) {
				writer.write("	WFR_PORT_INIT_COLLECTION(sout->" + pm.getName() + ");\n");
			}
			if (isFirst) {
				isFirst = false;
			} else {
				checkString += " && ";
			}
			checkString += "sout->" + pm.getName() + ".isReady()";
		}
		// Copy data
		int nodeCount = 1;
		for (IrNode fn : task.getOutPortNodeMap().keySet()) {
			// When the source is the parent, its output buffer is read and each port is copied,
			// either directly for equal types or by collection cast plus finalize.
			if (task.getParent() == fn) {
				writer.write("	WFR_PARENT_OUTBUFFER_GET(a" + nodeCount + "out, " + fn.getOutPortStruct().getName() + ", a" + nodeCount + ");\n");
				writer.write("	if (a" + nodeCount + "out != nullptr) {\n");
				for (IrPort inPort : task.getOutPortNodeMap().get(fn)) {
					// As in the input hook, only the first predecessor of each port is used.
					IrPort outPort = inPort.getPredecessors().iterator().next();
					if (inPort.getDataType().equals(outPort.getDataType())) {
						writer.write("		" + StringConstants.portBufferCopy("sout->", inPort, "a" + nodeCount + "out" + "->", outPort, true) + ";\n");
					} else if (inPort.getDataType().implicitCollectionCastPossible(outPort.getDataType())) {
						writer.write("		" + StringConstants.portBufferCopy("sout->", inPort, "a" + nodeCount + "out" + "->", outPort, "0", true) + ";\n");
						writer.write("		WFR_FINALIZE_COLLECTION(sout, " + inPort.getName() + ");\n");
					} else {
						throw new RuntimeException("Don't known which portBufferCopy to apply.");
					}
				}
				writer.write("	}\n");
			} else if (fn.getParent() == task) {
				
				// A child buffer is located by the child's id and its inParentBranch value. Child
				// ports are copied directly, with no type comparison.
				writer.write("	WFR_CHILD_OUTBUFFER_GET(a" + nodeCount + "out, " + fn.getOutPortStruct().getName() + ", a" + nodeCount + ", " + fn.getId() + ", " + fn.inParentBranch() + ");\n");
				writer.write("	if (a" + nodeCount + "out != nullptr) {\n");
				for (IrPort inPort : task.getOutPortNodeMap().get(fn)) {
					IrPort outPort = inPort.getPredecessors().iterator().next();
					writer.write("		" + StringConstants.portBufferCopy("sout->", inPort, "a" + nodeCount + "out" + "->", outPort, true) + ";\n");
				}
				writer.write("	}\n");
			} else if (task == fn) {
				throw new RuntimeException("task and fn are the same node");
			}
			nodeCount++;
		}
		
		// Check if all sout ports are available
		if (!checkString.isEmpty()) {
			// The output hook completes only when every output port reports ready; a node without
			// output ports emits no check.
			writer.write("	WFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE(" + checkString + ");\n");
		}
		
		writer.write("	WFR_OUTPUT_HOOK_EPILOG;\n");
		writer.write("}\n");
	}
	
	/**
	 * Create a String containing all transitive successors of an IrNode seperated with comma inside brackets.
	 * @param task
	 * @return
	 */
	public static String getIrNodeSuccessorString(IrNode task)
	{
		// Builds a brace list of the ids of the transitive successors, skipping the task itself.
		// For example, ids 3 and 5 give "{3, 5}", and no successors give "{}".
		String sucs = "{";
		boolean isFirst = true;
		for (IrNode n : task.getSuccessors(true)) {
			if (n == task) {
				continue;
			}
			if (isFirst) {
				isFirst = false;
			} else {
				sucs += ", ";
			}
			sucs += n.getId();
		}
		sucs += "}";
		return sucs;
	}
	
	/**
	 * Create a String containing all transitive predecessors of an IrNode seperated with comma inside brackets.
	 * @param task
	 * @return
	 */
	public static String getIrNodePredecessorString(IrNode task)
	{
		// Same format as the successor list, built from the transitive predecessors. The task's
		// own id is excluded even if the traversal returns it.
		String preds = "{";
		boolean isFirst = true;
		for (IrNode n : task.getPredecessors(true)) {
			if (n == task) {
				continue;
			}
			if (isFirst) {
				isFirst = false;
			} else {
				preds += ", ";
			}
			preds += n.getId();
		}
		preds += "}";
		return preds;
	}
}
