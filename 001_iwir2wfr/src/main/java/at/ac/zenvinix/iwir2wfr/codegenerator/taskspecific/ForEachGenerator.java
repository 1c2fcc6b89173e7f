/*
 * Generates the C++ hook functions and the activity table entry for a for-each loop task;
 * writeHookFunctions emits the input, output, counter and iteration hooks in that order. The
 * counter hook fixes the iteration count as the smallest size among the LoopElements inputs. The
 * iteration hook feeds each LoopPort input from a child's output of the previous iteration. The
 * output hook gathers UnionPort values from every child iteration into collections. It copies
 * OutPort and LoopPort values from the last handled iteration, and passes direct inputs through.
 * Those copies run only once the iteration count no longer exceeds the handled count.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific;

import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.StringConstants;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;

public class ForEachGenerator {

	public static void writeHookFunctions(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		writeInputHookFunction(fp, program, task);
		writeOutputHookFunction(fp, program, task);
		writeCounterHookFunction(fp, program, task);
		writeIterationHookFunction(fp, program, task);
	}

	public static void writeInputHookFunction(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		SourceFileGenerator.writeInputHookFunction(fp, program, task);
	}

	public static void writeOutputHookFunction(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		fp.write("\n\nWFR_OUTPUT_HOOK(" + task.getOutputHookName() + ") {\n");
		fp.write("\tWFR_OUTPUT_HOOK_PROLOG;\n");
		fp.write("\tWFR_SELF_OUTBUFFER_INIT(sout, " + task.getOutPortStruct().getName() + ");\n");

		boolean isFirst = true;
		String checkString = "";

		for (IrPort port : task.getOutPortStruct().members) {
			// Unlike the block-scope hook, this tests the nesting level, so any port whose type
			// has a collection nesting level above zero is initialised as a collection.
			if (port.getDataType().getCollectionNestingLevel() > 0) {
				fp.write("\tWFR_PORT_INIT_COLLECTION(sout->" + port.getName() + ");\n");
			}

			if (isFirst) isFirst = false;
			else
				checkString += " && ";
			checkString += "sout->" + port.getName() + ".isReady()";
		}
		fp.write("\n");

		// collect the union ports' values from all child iterations
		for (IrNode affectedNode : task.getOutPortNodeMap().keySet()) {
			// Union ports are fed only by direct children; the task's own entry and other nodes
			// are skipped here.
			if (affectedNode.getParent() != task) continue;

			for (IrPort outPort : task.getOutPortNodeMap().get(affectedNode)) {
				if (outPort.getPortType() != IrPort.PortType.UnionPort) continue;

				IrPort correspondingInPort = outPort.getPredecessors().iterator().next();
				// For each union port, the generated code collects the value of the corresponding
				// child port from all child iterations into the output collection, and then
				// finalizes it.
				fp.write("\tWFR_COLLECT_OUTVALUES_FROM_CHILDREN(" + "sout" + "->" + outPort.getName() + ", " + affectedNode.getOutPortStruct().name + ", " + correspondingInPort.getName() + ", " + affectedNode.getId() + ");\n");
				fp.write("\tWFR_LOOP_FINALIZE_COLLECTION(sout, " + outPort.getName() + ");\n");
			}
		}

		// Here the counter advances only for child entries (see the increment inside the branch),
		// so the buffer names a1out, a2out and so on stay consecutive.
		int counter = 1;
		for(IrNode affectedNode : task.getOutPortNodeMap().keySet()) {
			if (affectedNode.getParent() == task) {
				// Reads the child's buffer at handled count minus one, which is the last handled
				// iteration; after 3 handled iterations that is index 2.
				fp.write("\tWFR_CHILD_OUTBUFFER_GET(" + "a" + counter + "out" + ", " + affectedNode.getOutPortStruct().getName() + ", " + "a" +counter + ", " + affectedNode.getId() + ", WFR_SELF_GETHANDLEDITERATIONCOUNT()" + "-1" + ");\n");
				fp.write("\tif (" + "a" + counter + "out" + " != nullptr) {\n");

				for(IrPort outPort : task.getOutPortNodeMap().get(affectedNode)) {

					if(outPort.getPortType() == IrPort.PortType.OutPort) {
						IrPort correspodingInPort = outPort.getPredecessors().iterator().next();
						// The guard in the generated code makes the copy happen only when the
						// iteration count is at most the handled count.
						fp.write("\t\tif (WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");
						if (!outPort.getDataType().equals(correspodingInPort.getDataType())) {
							if (outPort.getDataType().implicitCollectionCastPossible(correspodingInPort.getDataType())) {
								fp.write("\t\t\t" + StringConstants.portBufferCopy("sout->", outPort, "a" + counter + "out->", correspodingInPort, "0", true) + ";\n");
								fp.write("\t\t\tWFR_FINALIZE_COLLECTION(sout, " + outPort.getName() + ");\n");
							} else {
								throw new RuntimeException("Don't known which portBufferCopy to apply.");
							}
						} else {
							fp.write("\t\t\t" + StringConstants.portBufferCopy("sout->", outPort, "a" + counter + "out->", correspodingInPort, true) + ";\n");
						}
						fp.write("\t\t}\n");
					}
					else if (outPort.getPortType() == IrPort.PortType.LoopPort) {
						IrPort correspodingInPort = null;
						for(IrPort cp : outPort.getPredecessors()) {
							// A LoopPort can have several predecessors; the one whose owning node
							// is a direct child of the task is the source. If none is found,
							// generation stops.
							if (cp.getParentNode().getParent() == task) {
								correspodingInPort = cp;
								break;
							}
						}

						if (correspodingInPort == null) {
							throw new RuntimeException("fromPort is null.");
						}

						fp.write("\t\tif (WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");
						if (!outPort.getDataType().equals(correspodingInPort.getDataType())) {
							if (outPort.getDataType().implicitCollectionCastPossible(correspodingInPort.getDataType())) {
								// Same implicit-cast rule as for OutPort: copy with index "0",
								// then finalize the collection.
								fp.write("\t\t\t" + StringConstants.portBufferCopy("sout->", outPort, "a" + counter + "out->", correspodingInPort, "0", true) + ";\n");
								fp.write("\t\t\tWFR_FINALIZE_COLLECTION(sout, " + outPort.getName() + ");\n");
							} else {
								throw new RuntimeException("Don't known which portBufferCopy to apply.");
							}
						} else {
							fp.write("\t\t\t" + StringConstants.portBufferCopy("sout->", outPort, "a" + counter + "out->", correspodingInPort, true) + ";\n");
						}
						fp.write("\t\t}\n");
					}
				}
				fp.write("\t}\n");
				counter++;
			}
			else {
				if (affectedNode == task) {
					fp.write("\tWFR_SELF_INBUFFER_GET(" + "sin" + ", " + task.getInPortStruct().name + ");\n");
					// Pass-through ports are copied only when the input buffer exists and all
					// iterations are handled.
					fp.write("\tif (" + "sin" + " != nullptr && WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");

					for(IrPort outPort : task.getOutPortNodeMap().get(affectedNode)) {
						IrPort correspodingInPort = null;
						for(IrPort cp : outPort.getPredecessors()) {
							if (cp.getParentNode() == task) {
								correspodingInPort = cp;
								break;
							}
						}
						if (!outPort.getDataType().equals(correspodingInPort.getDataType())) {
							throw new RuntimeException("Don't known which portBufferCopy to apply.");
						}
						// Pass-through copies use the handled iteration count as the index
						// argument, not 0.
						String counterString = "WFR_SELF_GETHANDLEDITERATIONCOUNT()";
						fp.write("\t\t\t" + StringConstants.portBufferCopy("sout->", outPort, "sin->", correspodingInPort, counterString, true) + ";\n");
					}

					fp.write("\t}\n");
				}
			}
		}
		fp.write("\n");
		if (!checkString.isEmpty()) {
			fp.write("\tWFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE(" + checkString + ");\n");
		}


		fp.write("\tWFR_OUTPUT_HOOK_EPILOG;\n");
		fp.write("}\n");
	}

	/**
	 * The generated hook acts only when every LoopElements input is ready and the instance has not
	 * yet reached ReadyForExecution, so the count is set only once. With inputs a (size 4) and b
	 * (size 6), it emits std::min({sin->a.getSize(), sin->b.getSize()}), which gives 4.
	 */
	public static void writeCounterHookFunction(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		fp.write("\n\nWFR_FORCOUNTER_HOOK(" + task.getForCounterHookName() + ") {\n");
		String minCountString = "\t\twfr_size_t minLoopElementcount = std::min({";
		String portCheckString = "";

		boolean isFirst = true;
		for (IrPort port : task.getInPortStruct().members) {
			if (port.getPortType() == IrPort.PortType.LoopElements) {
				if (isFirst)
				{
					isFirst = false;
				}
				else
				{
					minCountString += ", ";
				}

				// Each term starts with " && " so that it joins directly after "sin != nullptr" in
				// the condition.
				portCheckString += " && " + "sin->" + port.getName() +  ".isReady()";
				minCountString += "sin->" + port.getName() + ".getSize()";
			}
		}
		minCountString += "});\n";
		fp.write("\tWFR_SELF_INBUFFER_GET(" + "sin" + ", " + task.getInPortStruct().name + ");\n");
		fp.write("\tif (" + "sin" + " != nullptr" + portCheckString + " && instance.getInstanceStatus() < wfr::wfs::ActivityInstanceStatus::ReadyForExecution) {\n");
		fp.write(minCountString);
		fp.write("\t\tWFR_SELF_SETITERATIONCOUNT(minLoopElementcount);\n");
		fp.write("\t\tWFR_LOOP_FINALIZE();\n");
		fp.write("\t\tWFR_SELF_CHECK_ISREADYFOREXECUTION(true);\n");
		fp.write("\t}\n");
		fp.write("}\n");
	}

	/**
	 * For each LoopPort input that has a child source, the generated hook reads the child's buffer
	 * at getNextIterationID()-1 and copies it into the input buffer, passing
	 * getNextIterationID(). When the next id is 3, it reads child iteration 2 and passes 3.
	 */
	public static void writeIterationHookFunction(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		fp.write("\n\nWFR_LOOPITERATION_HOOK(" + task.getLoopIterationHookName() + ") {\n");
		fp.write("\tWFR_LOOPITERATION_HOOK_PROLOG;\n");

		fp.write("\tWFR_SELF_INBUFFER_GET(" + "sin" + ", " + task.getInPortStruct().name + ");\n");

		int counter = 1;
		// The counter advances for every input member, not only loop ports, so a variable's number
		// follows the port's position; the third member gives a3in.
		for (IrPort inPort : task.getInPortStruct().members) {
			if (inPort.getPortType() == IrPort.PortType.LoopPort) {
				IrPort corresponingOutPort = null;
				for (IrPort cp : inPort.getPredecessors()) {
					if (cp.getParentNode().getParent() == task) {
						corresponingOutPort = cp;
						break;
					}
				}

				// A LoopPort with no predecessor inside the loop body is skipped without any
				// output.
				if (corresponingOutPort != null) {
					fp.write("\tWFR_CHILD_OUTBUFFER_GET(" + "a" + counter + "in" + ", " + corresponingOutPort.getParentNode().getOutPortStruct().getName() + ", " + "a" +counter + ", " + corresponingOutPort.getParentNode().getId() + ", sin->" + inPort.getName() + ".getNextIterationID()-1);\n");
					fp.write("\tif (" + "a" + counter + "in" + " != nullptr) {\n");
					fp.write("\t\t" + StringConstants.portBufferCopy("sin->", inPort, "a" + counter + "in->", corresponingOutPort, "sin->" + inPort.getName() + ".getNextIterationID()", true) + ";\n");
					fp.write("\t}\n");
				}
			}

			counter++;
		}
		fp.write("\tWFR_LOOPITERATION_HOOK_EPILOG;\n");
		fp.write("}\n");
	}

	public static void writeActivityTableEntry(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		String sucs = SourceFileGenerator.getIrNodeSuccessorString(task);
		String preds = SourceFileGenerator.getIrNodePredecessorString(task);
		// Compared with the container entry, this adds the counter hook, the iteration hook and
		// the isParallel flag.
		fp.write("\twfr::wfs::ActivityTemplate::forLoop(" + task.getId() + ", "
				+ (task.getParent() == null ? 0 : task.getParent().getId()) + ", "
				+ task.inParentBranch() + ", "
				+ sucs + ", "
				+ preds + ", "
				+ (task.getParent() == null ? "nullptr" : task.getInputHookName()) + ", "
				+ task.getOutputHookName() + ", "
				+ task.getForCounterHookName() + ", "
				+ task.getLoopIterationHookName() + ", "
				+ task.isParallel() + ", "
				+ "\"" + task.getNodeName() + "\""+ "), \\\n");
	}
}
