/*
 * Generates C++ source text, built from WFR_ macros, for a task that is a plain container of child
 * tasks. The input hook is handed to SourceFileGenerator, and writeActivityTableEntry registers
 * the task as a container. The output hook is generated here. It sets up the task's own output
 * buffer and copies each output port's value either from a child's output buffer or from the
 * task's own input buffer. It then emits a check that every output port is ready. Each method
 * appends to the open FileWriter in call order, so writeHookFunctions always emits the input hook
 * before the output hook.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific;

import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.StringConstants;
import at.ac.zenvinix.iwir2wfr.ir.IrDataType;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;

public class BlockScopeGenerator {

	public static void writeHookFunctions(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		writeInputHookFunction(fp, program, task);
		writeOutputHookFunction(fp, program, task);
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
		
		// Builds the readiness condition as it goes; for ports x and y it becomes
		// "sout->x.isReady() && sout->y.isReady()". Only ports whose type is IWIRCOLLECTION get a
		// collection init line.
		for (IrPort port : task.getOutPortStruct().members) {
			if (port.getDataType().getType() == IrDataType.Type.IWIRCOLLECTION)
			{
				fp.write("\tWFR_PORT_INIT_COLLECTION(sout->" + port.getName() +");\n");

			}

			if(isFirst) isFirst = false;
			else
				checkString += " && ";
			checkString += "sout->" + port.getName() + ".isReady()";
		}

		// Numbers the child buffer variables a1out, a2out and so on. It also advances for the
		// task's own entry, so the numbers can skip a value.
		int counter = 1;
		for(IrNode node : task.getOutPortNodeMap().keySet())
		{
			if(node.getParent() == task) {
				// Block-scope children run once, so their output buffer is always read at index 0.
				fp.write("\tWFR_CHILD_OUTBUFFER_GET(" + "a" + counter + "out" + ", " + node.getOutPortStruct().getName() + ", " + "a" +counter + ", " +node.getId() + ", 0" + ");\n");
				fp.write("\tif (" + "a" + counter + "out" + " != nullptr) {\n");
				for(IrPort outPort : task.getOutPortNodeMap().get(node)) {
					// Takes the predecessor owned by this child as the source.
					IrPort correspodingInPort = null;
					for(IrPort cp : outPort.getPredecessors()) {
						if (cp.getParentNode() == node) {
							correspodingInPort = cp;
							break;
						}
					}

					// if the outPort and child our port are not matching
					if (!outPort.getDataType().equals(correspodingInPort.getDataType())) {

						// if they match, except that the inPort is one deep collection less, we need to explicitly add one
						if (outPort.getDataType().implicitCollectionCastPossible(correspodingInPort.getDataType())) {
							// This is the implicit-cast case: the overload with the extra "0"
							// argument is used, and the collection is finalized right after the
							// copy.
							fp.write("\t\t" + StringConstants.portBufferCopy("sout->", outPort, "a" + counter + "out->", correspodingInPort, "0", true) + ";\n");
							fp.write("\t\tWFR_FINALIZE_COLLECTION(sout, " + outPort.getName() + ");\n");
						} else {
							throw new RuntimeException("Don't known which portBufferCopy to apply.");
						}
					} else {
						// they are the same ->treat correctly by just propagating it
						fp.write("\t\t" + StringConstants.portBufferCopy("sout->", outPort, "a" + counter + "out->", correspodingInPort, true) + ";\n");
					}

				}

				fp.write("\t}\n");
			}
			else {
				// Output ports fed straight from the task's own inputs. The source is the
				// predecessor owned by the task, and its type must match exactly.
				if(node == task) {
					fp.write("\tWFR_SELF_INBUFFER_GET(" + "sin" + ", " + task.getInPortStruct().name + ");\n");
					fp.write("\tif (" + "sin" + " != nullptr) {\n");
					for(IrPort outPort : task.getOutPortNodeMap().get(node)) {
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
						fp.write("\t\t\t" + StringConstants.portBufferCopy("sout->", outPort, "sin->", correspodingInPort, true) + ";\n");
					}
					fp.write("\t}\n");
				} else {
					// Any key that is neither a direct child nor the task itself stops generation.
					throw new RuntimeException("writeInputHookFunction - remote task \"" + node.getNodeName() + "\" is not a child nor a parent");
				}
			}
			counter++;
		}

		// The string is empty only when there are no output ports, and then no readiness check is
		// emitted.
		if(!checkString.isEmpty()) {
			fp.write("\tWFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE(" + checkString + ");\n");
		}

		fp.write("\tWFR_OUTPUT_HOOK_EPILOG;\n");
		fp.write("}\n");
	}

	public static void writeActivityTableEntry(FileWriter fp, IrProgram program, IrNode task) throws IOException {
		String sucs = SourceFileGenerator.getIrNodeSuccessorString(task);
		String preds = SourceFileGenerator.getIrNodePredecessorString(task);
		// A root task (no parent) gets parent id 0 and nullptr in place of an input hook.
		fp.write("\twfr::wfs::ActivityTemplate::container(" + task.getId() + ", "
				+ (task.getParent() == null ? 0 : task.getParent().getId()) + ", "
				+ task.inParentBranch() + ", "
				+ sucs + ", "
				+ preds + ", "
				+ (task.getParent() == null ? "nullptr" : task.getInputHookName()) + ", "
				+ task.getOutputHookName() + ", "
		        + "\"" +task.getNodeName() + "\"), \\\n");
	}
}
