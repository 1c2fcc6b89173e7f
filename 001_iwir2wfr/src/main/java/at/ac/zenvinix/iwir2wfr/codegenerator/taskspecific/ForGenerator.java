/*
 * Emits C++ source text for a for-loop task: a set of hook functions built from WFR_ macros, plus
 * one row of an activity table. Each writer method reads the task's IrNode, meaning its port
 * structs, the map from producing nodes to its output ports, and its loop-counter settings. It
 * appends text directly to the shared FileWriter, so the layout of the emitted file follows call
 * order. writeActivityTableEntry refers to the hooks by the same getter names used to define them,
 * so both must be generated for the same task.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific;

import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.StringConstants;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;

import org.telnovel.fgi.iwir.LoopCounter;

public class ForGenerator {
	
	/**
	 * Each call only appends to writer, so the four hooks appear in the generated file in exactly
	 * this order.
	 */
	public static void writeHookFunctions(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		writeInputHookFunction(writer, program, task);
		writeOutputHookFunction(writer, program, task);
		writeCounterHookFunction(writer, program, task);
		writeIterationHookFunction(writer, program, task);
	}
	
	/**
	 * Delegates entirely to the shared generator; no loop-specific input code is added.
	 */
	public static void writeInputHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		SourceFileGenerator.writeInputHookFunction(writer, program, task);
	}
	
	public static void writeOutputHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		writer.write("\n\n" + "WFR_OUTPUT_HOOK("+task.getOutputHookName()+") {\n");
		writer.write("\t" + "WFR_OUTPUT_HOOK_PROLOG;\n");

		// Initialize sout
		writer.write("\t" + 
				"WFR_SELF_OUTBUFFER_INIT(sout, " + task.getOutPortStruct().getName() + ");\n");
		// isFirst keeps " && " off the front. Ports a and b give "sout->a.isReady() &&
		// sout->b.isReady()", while no members leaves checkString empty and the final availability
		// check is skipped.
		boolean isFirst = true;
		String checkString = "";
		for(IrPort p : task.getOutPortStruct().members) {
			// Initialize special data types
			if(p.getDataType().getCollectionNestingLevel() > 0)
				writer.write("\t" + "WFR_PORT_INIT_COLLECTION(sout->" + p.getName() + ");\n");
			// for the condition return check
			if(isFirst) {
				isFirst = false;
			} else
				checkString += " && ";
			checkString += "sout->" + p.getName() + ".isReady()";
		}
		writer.write("\n");
		
		// Collect output values from children if any union ports
		for(IrNode child : task.getOutPortNodeMap().keySet()) {
			if(child.getParent() == task) {
				for(IrPort toPort : task.getOutPortNodeMap().get(child)) {
					// Only union ports are handled in this pass. Their values are gathered from
					// the child's iterations and the collection is then finalized, taking only the
					// first predecessor as the source.
					if(toPort.getPortType() != IrPort.PortType.UnionPort)
						continue;
					IrPort fromPort = toPort.getPredecessors().iterator().next();
					
					writer.write("\t" + "WFR_COLLECT_OUTVALUES_FROM_CHILDREN(sout->"+ toPort.getName() + ", " + child.getOutPortStruct().name + ", " + fromPort.getName() + ", " + child.getId() + ");\n");
					writer.write("\t" + "WFR_LOOP_FINALIZE_COLLECTION(sout, " + toPort.getName() + ");\n");
				}
			}
		}
		
		// Retrieve child outputs and write to own output buffers
		int i = 1;
		// i advances for every key, including keys neither branch handles, so the buffer names
		// a1out, a2out, … stay distinct but may have gaps.
		for(IrNode child : task.getOutPortNodeMap().keySet()) {
			if(child.getParent() == task) {
				// The child's output is read for the last handled iteration, hence the -1 on the
				// handled count.
				writer.write("\t" + "WFR_CHILD_OUTBUFFER_GET(a"+i+"out, " + child.getOutPortStruct().getName() + ", a"+i+", " + child.getId() + ", " + "WFR_SELF_GETHANDLEDITERATIONCOUNT()-1" + ");\n");
				writer.write("\t" + "if (a" + i + "out != nullptr) {\n");
				for(IrPort toPort : task.getOutPortNodeMap().get(child)) {
					if(toPort.getPortType() == IrPort.PortType.OutPort) {
						IrPort fromPort = toPort.getPredecessors().iterator().next();

						// The copy is guarded at run time and happens only while the iteration
						// count has not passed the handled count.
						writer.write("\t\t" + "if (WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");
						// Equal types are copied directly. If the types differ but a collection
						// cast is allowed, the value is written at index "0" and the collection is
						// finalized. Any other mismatch aborts generation with a RuntimeException.
						if(toPort.getDataType().equals(fromPort.getDataType()))
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "a"+i+"out"+"->", fromPort, true) + ";\n");
						else if(toPort.getDataType().implicitCollectionCastPossible(fromPort.getDataType())) {
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "a"+i+"out"+"->", fromPort, "0", true) + ";\n");
							writer.write("\t\t\t" + "WFR_FINALIZE_COLLECTION(sout, "+toPort.getName()+");\n");
						}
						else
							throw new RuntimeException("Don't known which portBufferCopy to apply.");
						writer.write("\t\t"+"}\n");
					} else if(toPort.getPortType() == IrPort.PortType.LoopPort) {
						// Of the loop port's predecessors, only one owned by a direct child of
						// this loop can be the source; if none is found, generation aborts.
						IrPort fromPort = null;
						for(IrPort tmpPort : toPort.getPredecessors())
							if(tmpPort.getParentNode().getParent() == task) {
								fromPort = tmpPort;
								break;
							}
					
						if(fromPort == null)
							throw new RuntimeException("fromPort is null.");
						
						writer.write("\t\t" + "if (WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");
						if(toPort.getDataType().equals(fromPort.getDataType()))
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "a"+i+"out"+"->", fromPort, true) + ";\n");
						else if(toPort.getDataType().implicitCollectionCastPossible(fromPort.getDataType())) {
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "a"+i+"out"+"->", fromPort, "0", true) + ";\n");
							writer.write("\t\t\t" + "WFR_FINALIZE_COLLECTION(sout, "+toPort.getName()+");\n");
						}
						else
							throw new RuntimeException("Don't known which portBufferCopy to apply.");
						
						writer.write("\t\t"+"}\n");
					}
				}
				writer.write("\t" + "}\n");
			} else if(child == task) {
				// Pass own input values through to the output buffer
				writer.write("\t" + "WFR_SELF_INBUFFER_GET(sin, " + task.getInPortStruct().name + ");\n");
				// When the task itself is a key, its outputs come straight from its own inputs,
				// copied at the handled iteration count. Only identical data types are accepted
				// here.
				writer.write("\t" + "if (sin != nullptr && "
							+ "WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");
				for(IrPort toPort : task.getOutPortNodeMap().get(child)) {
					IrPort fromPort = null;
					for(IrPort tmpPort : toPort.getPredecessors())
						if(tmpPort.getParentNode() == task) {
							fromPort = tmpPort;
							break;
						}
					if(!toPort.getDataType().equals(fromPort.getDataType()))
						throw new RuntimeException("Don't known which portBufferCopy to apply.");
					writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "sin->", fromPort, "WFR_SELF_GETHANDLEDITERATIONCOUNT()", true) + ";\n");
				}
				writer.write("\t" + "}\n");
			}
			i++;
		}
		writer.write("\n");
		
		// The readiness check is emitted only when the task has at least one output port.
		if (!checkString.isEmpty()) {
			writer.write("\t" + 
					"WFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE("+ checkString +");\n");
		}
		
		writer.write("\t" + "WFR_OUTPUT_HOOK_EPILOG;\n");
		writer.write("}\n");
	}
	
	public static void writeCounterHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		writer.write("\n\n" + "WFR_FORCOUNTER_HOOK("+ task.getForCounterHookName() +") {\n");
		writer.write("\t" + "WFR_FORCOUNTER_HOOK_PROLOG;\n");
		
		// sPortCheck ANDs an isReady test for each of from, step and to that is bound to an input
		// port. With from bound to port lo and to bound to hi, it becomes "sin->lo.isReady() &&
		// sin->hi.isReady()".
		String sPortCheck = "";
		boolean isFirst = true;
		if (task.getLoopCounterFrom() != null) {
			if(isFirst)
				isFirst = false;
			else
				sPortCheck += " && ";
			sPortCheck += "sin->" + task.getLoopCounterFrom().getName() + ".isReady()";
		}
		if (task.getLoopCounterStep() != null) {
			if(isFirst)
				isFirst = false;
			else
				sPortCheck += " && ";
			sPortCheck += "sin->" + task.getLoopCounterStep().getName() + ".isReady()";
		}
		if (task.getLoopCounterTo() != null) {
			if(isFirst)
				isFirst = false;
			else
				sPortCheck += " && ";
			sPortCheck += "sin->" + task.getLoopCounterTo().getName() + ".isReady()";
		}
		if (!sPortCheck.isEmpty()) {
			writer.write("\t" + "WFR_SELF_INBUFFER_GET(sin, " + task.getInPortStruct().name + ");\n");
			writer.write("\t" + "if(sin != nullptr && " + sPortCheck + ") {\n");
			// A bound value is read from its port at run time, and an unbound one falls back to
			// the literal text stored in the IWIR LoopCounter. For example, ports lo and hi with a
			// fixed step of 2 yield WFR_SELF_SETFORLOOPCOUNTERVALUES(sin->lo.getValue(), 2,
			// sin->hi.getValue()).
			String fromValue = "";
			if(task.getLoopCounterFrom() != null)
				fromValue = "sin->" + task.getLoopCounterFrom().getName() + ".getValue()";
			else
				fromValue = ((LoopCounter)task.getLoopCounter().getIwirPort()).getFrom();
			String stepValue = "";
			if(task.getLoopCounterStep() != null)
				stepValue = "sin->" + task.getLoopCounterStep().getName() + ".getValue()";
			else
				stepValue = ((LoopCounter)task.getLoopCounter().getIwirPort()).getStep();
			String toValue = "";
			if(task.getLoopCounterTo() != null)
				toValue = "sin->" + task.getLoopCounterTo().getName() + ".getValue()";
			else
				toValue = ((LoopCounter)task.getLoopCounter().getIwirPort()).getTo();
			writer.write("\t\t" + "WFR_SELF_SETFORLOOPCOUNTERVALUES("
					+ fromValue + ", "
					+ stepValue + ", "
					+ toValue + ")" + "\n");
			// Finalizing the loop and marking the task ready happen only inside the guard, so they
			// wait until every bound counter port is ready.
			writer.write("\t\t" + "WFR_LOOP_FINALIZE();\n");
			writer.write("\t\t" + "WFR_SELF_CHECK_ISREADYFOREXECUTION(true);\n");
			writer.write("\t" + "}\n");
		} else {
			// With no counter bound to a port, all three bounds come from the LoopCounter. They
			// are set unconditionally, without fetching the input buffer.
			String fromValue = ((LoopCounter)task.getLoopCounter().getIwirPort()).getFrom();
			String stepValue = ((LoopCounter)task.getLoopCounter().getIwirPort()).getStep();
			String toValue = ((LoopCounter)task.getLoopCounter().getIwirPort()).getTo();
			writer.write("\t" + "WFR_SELF_SETFORLOOPCOUNTERVALUES("
					+ fromValue + ", "
					+ stepValue + ", "
					+ toValue + ")" + "\n");
			writer.write("\t" + "WFR_LOOP_FINALIZE();\n");
			writer.write("\t" + "WFR_SELF_CHECK_ISREADYFOREXECUTION(true);\n");
		}
		
		writer.write("\t" + "WFR_FORCOUNTER_HOOK_EPILOG;\n");
		writer.write("}\n");
	}
	
	public static void writeIterationHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		writer.write("\n\n" + "WFR_LOOPITERATION_HOOK("+ task.getLoopIterationHookName() +") {\n");
		writer.write("\t" + "WFR_LOOPITERATION_HOOK_PROLOG;\n");

		// Input Port Synchronization for Loop Ports
		writer.write("\t" + "WFR_SELF_INBUFFER_GET(sin, " + task.getInPortStruct().name + ");\n");
		// Only LoopPort inputs are synchronized here. A port with no predecessor owned by a direct
		// child is skipped and left untouched.
		int i = 1;
		for(IrPort toPort : task.getInPortStruct().members) {
			if(toPort.getPortType() != IrPort.PortType.LoopPort)
				continue;

			IrPort fromPort = null;
			for(IrPort tmpPort : toPort.getPredecessors())
				if(tmpPort.getParentNode().getParent() == task) {
					fromPort = tmpPort;
					break;
				}
			
			if(fromPort == null)
				continue;
			
			// The producing child's output is read for the iteration just before the loop port's
			// next iteration ID.
			writer.write("\t" + "WFR_CHILD_OUTBUFFER_GET(a"+i+"in, " + fromPort.getParentNode().getOutPortStruct().getName() + ", a"+i+", " + fromPort.getParentNode().getId() + ", sin->" + toPort.getName() + ".getNextIterationID()-1);\n");
			writer.write("\t" + "if (a" + i + "in != nullptr) {\n");

			// The value is stored into the loop port under its next iteration ID, so the child's
			// result becomes the input of the next iteration.
			writer.write("\t\t" + StringConstants.portBufferCopy("sin->", toPort, "a"+i+"in"+"->", fromPort, "sin->" + toPort.getName() + ".getNextIterationID()", true) + ";\n");
			
			writer.write("\t" + "}\n");
			i++;
		}
		
		writer.write("\t" + "WFR_LOOPITERATION_HOOK_EPILOG;\n");
		writer.write("}\n");
	}
	
	
	/**
	 * A top-level loop gets parent ID 0 and a nullptr input hook. The booleans print as true or
	 * false, and the trailing comma and backslash let consecutive entries continue a single C++
	 * macro line.
	 */
	public static void writeActivityTableEntry(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		String sucs = SourceFileGenerator.getIrNodeSuccessorString(task);
		String preds = SourceFileGenerator.getIrNodePredecessorString(task);
		writer.write("\twfr::wfs::ActivityTemplate::forLoop(" + task.getId() + ", "
				+ (task.getParent() == null ? 0L : task.getParent().getId()) + ", "
				+ task.inParentBranch() + ", "
				+ sucs + ", " + preds + ", " + (task.getParent() == null ? "nullptr" : task.getInputHookName())
				+ ", " + task.getOutputHookName() + ", " + task.getForCounterHookName() + ", "
				+ task.getLoopIterationHookName() + ", "
				+ task.isParallel() + ", " + "\"" + task.getNodeName() + "\"), \\\n");
	}
}
