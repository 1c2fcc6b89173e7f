/*
 * Generates the C++ hook functions and the activity-table entry for an IWIR if-task, writing text
 * straight to a FileWriter. The output hook copies each output port from whichever branch child
 * ran, chosen at run time by the branch id, or from the task's own input when a port is wired
 * straight through. The branch-condition hook turns the IWIR condition tree into a C++ expression
 * over input-port values and selects branch 0 when it holds and branch 1 otherwise. The static
 * methods share no state; order matters only in the text they emit.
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
import java.util.Vector;

import org.telnovel.fgi.iwir.ConditionExpression;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.condition.ConditionNode;

public class IfGenerator {

	/**
	 * Writes the input, output and branch-condition hooks in that order into the same writer.
	 */
	public static void writeHookFunctions(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		writeInputHookFunction(writer, program, task);
		writeOutputHookFunction(writer, program, task);
		writeBranchConditionHookFunction(writer, program, task);
	}
	
	/**
	 * If-tasks use the shared input hook unchanged.
	 */
	public static void writeInputHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		SourceFileGenerator.writeInputHookFunction(writer, program, task);
	}
	
	/**
	 * Emits the output hook: it declares sout, prepares collection ports, fills each port through
	 * an if/else-if chain on the branch id, and then checks readiness.
	 */
	public static void writeOutputHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		writer.write("\n\n" + "WFR_OUTPUT_HOOK(" + task.getOutputHookName() + ") {" + "\n");
		writer.write("\tWFR_OUTPUT_HOOK_PROLOG;" + "\n");
		writer.write("\tWFR_SELF_OUTBUFFER_INIT(sout, " + task.getOutPortStruct().getName() + ");" + "\n");

		boolean isFirst = true;
		// checkString joins one isReady() test per output port with &&, e.g. ports r and s give
		// "sout->r.isReady() && sout->s.isReady()".
		String checkString = "";
		for (IrPort pm : task.getOutPortStruct().members) {
			// Collection ports are initialised before the copies below write into them.
			if (pm.getDataType().getType() == IrDataType.Type.IWIRCOLLECTION) {
				writer.write("\tWFR_PORT_INIT_COLLECTION(sout->" + pm.getName() + ");" + "\n");
			}
			if (isFirst)
				isFirst = false;
			else
				checkString += " && ";
			checkString += "sout->" + pm.getName() + ".isReady()";
		}

		// each port's buffer variables live in their own block scope, so the index is shared
		int varIndex = 1;
		for (IrPort pm : task.getOutPortStruct().members) {
			// A predecessor owned by the if-task itself is a port wired straight from its input
			// and becomes the final else; if there are several, only the last is kept.
			IrPort elsePred = null;
			isFirst = true;
			for (IrPort pred : pm.getPredecessors()) {
				// if predecessor is else
				if (pred.getParentNode() == task)
					elsePred = pred;
				else {
					// if predecessor is one of the branches
					if (isFirst) {
						// The first branch predecessor opens the chain; closing braces end without
						// a newline so a later " else if" or " else" attaches to them.
						writer.write("\t" + "if (WFR_SELF_GETCONDBRANCHID()" + " == " +
					                    pred.getParentNode().inParentBranch() + ") {" + "\n");
						// The child buffer is fetched with the branch index, as in later branches.
						writer.write("\t\t" + "WFR_CHILD_OUTBUFFER_GET(a" + varIndex + "out, " +
					                    pred.getParentNode().getOutPortStruct().getName() + ", " + "a" + varIndex + ", " +
					                    pred.getParentNode().getId() + ", " + pred.getParentNode().inParentBranch() +
					                    ");" + "\n");
						writer.write("\t\tif (" + "a" + varIndex + "out" +
								" != nullptr) {" + "\n");
						// Equal types copy directly; a type that only matches through an implicit
						// cast to a collection is copied with index 0 and the collection is then
						// finalized; anything else stops generation with a RuntimeException.
						if (pm.getDataType().equals(pred.getDataType())) {
							writer.write("\t\t\t" +
							             StringConstants.portBufferCopy("sout->", pm, "a" + varIndex + "out" + "->", pred, true) +
							             ";" + "\n");
						} else if (pm.getDataType().implicitCollectionCastPossible(pred.getDataType())) {
							writer.write("\t\t\t" +
							             StringConstants.portBufferCopy("sout->", pm, "a" + varIndex + "out" + "->", pred, "0", true) +
							             ";" + "\n");
							writer.write("\t\t\t" + "WFR_FINALIZE_COLLECTION(sout, " + pm.getName() + ");" + "\n");
						} else
							throw new RuntimeException("Don't known which portBufferCopy to apply.");

						writer.write("\t\t" + "}" + "\n");
						writer.write("\t" + "}");
						isFirst = false;
					} else {
						// Later branch predecessors extend the chain with else-if, each matching
						// on its own branch index.
						writer.write(
								" else if (" + "WFR_SELF_GETCONDBRANCHID()" + " == " + pred.getParentNode().inParentBranch() +
								") {" + "\n");
						writer.write("\t\t" + "WFR_CHILD_OUTBUFFER_GET(a" + varIndex + "out, " +
					                    pred.getParentNode().getOutPortStruct().getName() + ", " + "a" + varIndex + ", " +
					                    pred.getParentNode().getId() + ", " + pred.getParentNode().inParentBranch() +
					                    ");" + "\n");
						writer.write("\t\t" + "if (" + "a" + varIndex + "out" + " != nullptr) {" + "\n");
						if (pm.getDataType().equals(pred.getDataType())) {
							writer.write("\t\t\t" +
							             StringConstants.portBufferCopy("sout->", pm, "a" + varIndex + "out" + "->", pred, true) +
							             ";" + "\n");
						} else if (pm.getDataType().implicitCollectionCastPossible(pred.getDataType())) {
							writer.write("\t\t\t" +
							             StringConstants.portBufferCopy("sout->", pm, "a" + varIndex + "out" + "->", pred, "0", true) +
							             ";" + "\n");
							writer.write("\t\t\t" + "WFR_FINALIZE_COLLECTION(sout, " + pm.getName() + ");" + "\n");
						} else
							throw new RuntimeException("Don't known which portBufferCopy to apply.");
						writer.write("\t\t" + "}" + "\n");
						writer.write("\t" + "}");
					}
				}
			}
			// The else case covers any branch id not matched above and takes the value from the
			// if-task's own input buffer.
			if (elsePred != null) {
				writer.write(" else {" + "\n");
				writer.write("\t\t" + "WFR_SELF_INBUFFER_GET(a" + varIndex + "in" + ", " +
				                    elsePred.getParentNode().getInPortStruct().getName() + ");" + "\n");
				writer.write("\t\t" + "if (" + "a" + varIndex + "in" + " != nullptr) {" + "\n");
				writer.write("\t\t\t" +
				             StringConstants.portBufferCopy("sout->", pm, "a" + varIndex + "in" + "->", elsePred, true) +
				             ";" + "\n");
				// The instance is marked Finished and its parent composite is notified only when
				// retval is true in the generated code.
				writer.write("\t\t\t" + "if (retval) {" + "\n");
				writer.write("\t\t\t\t" +
				             "instance.setInstanceStatus(wfs::ActivityInstanceStatus::Finished);" + "\n");
				writer.write("\t\t\t\t" +
				             "((wfs::ActivityCompositeInstance&)instance).notifyChildHasFinished(instance);" + "\n");
				writer.write("\t\t\t" + "}" + "\n");
				writer.write("\t\t" + "}" + "\n");
				writer.write("\t" + "}");
			}
			// Ends this port's chain, since each closing brace was written without a newline.
			writer.write("\n");
		}

		// With no output ports checkString stays empty and no readiness check is emitted.
		if (!checkString.isEmpty())
			writer.write("\t" + "WFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE(" + checkString + ");" + "\n");
		writer.write("\t" + "WFR_OUTPUT_HOOK_EPILOG;" + "\n");
		writer.write("}" + "\n");
	}
	
	/**
	 * Emits the branch-condition hook. The condition is translated first so that involvedPorts
	 * holds every port it reads before the guard is written.
	 */
	public static void writeBranchConditionHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		writer.write("\n\n" + "WFR_BRANCHCONDITION_HOOK(" + task.getBranchConditionHookName() + ") {" + "\n");

		Vector<IrPort> involvedPorts = new Vector<IrPort>();

		ConditionExpression rawCondition = ((IfTask)task.getIwirTask()).getCondition();
		String condString = writeConditionCode(writer, program, task, rawCondition.getConditionAsNode(), involvedPorts);

		String portCheckString = "";
		// Each referenced port adds " && sin->name.isReady()", so the guard waits until all of
		// them hold data; a port referenced twice is tested twice.
		for (IrPort p:involvedPorts)
			portCheckString += " && " + "sin->"+p.getName()+".isReady()";
		
		// The trailing space only separates the last test from the closing parenthesis.
		if (!portCheckString.isEmpty())
			portCheckString += " ";
		
		writer.write("\t" + "WFR_SELF_INBUFFER_GET(sin, " + task.getInPortStruct().getName() + ");" + "\n");
		// The decision runs only while the input buffer exists and the instance is still below
		// ReadyForExecution.
		writer.write("\t" + "if (sin != nullptr && " +
				             "instance.getInstanceStatus() < wfr::wfs::ActivityInstanceStatus::ReadyForExecution" + portCheckString +
				             ") {" + "\n");
		// A true condition selects branch 0, a false one branch 1.
		writer.write("\t\t" + "if (" + condString + ") {" + "\n");
		writer.write("\t\t\t" + "instance.setExecutionBranchID(0);" + "\n");
		writer.write("\t\t" + "} else {" + "\n");
		writer.write("\t\t\t" + "instance.setExecutionBranchID(1);" + "\n");
		writer.write("\t\t" + "}" + "\n");
		writer.write("\t\t" + "WFR_SELF_CHECK_ISREADYFOREXECUTION(true);" + "\n");
		writer.write("\t" + "}" + "\n");
		writer.write("}" + "\n");
	}

	/**
	 * Builds the C++ expression for a condition tree by in-order recursion and records each input
	 * port it reads in involvedPorts; nothing is written to the writer here. For example, LP over
	 * AND(GT(port n, INT 3), BOOL true), with n's IR name also n, gives "(sin->n.getValue() > 3 &&
	 * true)".
	 */
	private static String writeConditionCode(FileWriter writer, IrProgram program, IrNode task, ConditionNode expr, Vector<IrPort> involvedPorts) {
		String retval = "";

		switch (expr.getOp()) {
		case EQ:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " == ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		case NEQ:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " != ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		case GT:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " > ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		case GTE:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " >= ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		case LT:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " < ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		case LTE:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " <= ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		case AND:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " && ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		case OR:
			retval = retval + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			retval = retval + " || ";
			retval = retval + writeConditionCode(writer, program, task, expr.getRight(), involvedPorts);
			break;
		// NOT and LP carry their single operand in the left child.
		case NOT:
			retval += "!" + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts);
			break;
		case LP:
			retval += "(" + writeConditionCode(writer, program, task, expr.getLeft(), involvedPorts) + ")";
			break;
		// Parentheses are represented by LP nodes alone, so an RP node is treated as an error.
		case RP:
			throw new RuntimeException("Found a use of \"RP\"!");
		case INT:
			retval = retval + expr.getNum();
			break;
		case DOUBLE:
			retval = retval + expr.getDob();
			break;
		case STRING:
			// String literals are wrapped in double quotes with their text copied unchanged.
			retval = retval + "\"" + expr.getString() + "\"";
			break;
		case BOOL:
			retval = retval + expr.getBool();
			break;
		case PORT: {
			String iwirPortName = expr.getPort();
			IrPort foundPort = null;
			// The IWIR port name is matched against the input struct members; the first match wins
			// and its IR name is emitted.
			for (IrPort p : task.getInPortStruct().getMembers()) {
				if (p.getIwirPort().getName().equals(iwirPortName)) {
					foundPort = p;
					break;
				}
			}
			if (foundPort != null) {
				involvedPorts.add(foundPort);
				retval = retval + "sin->" + foundPort.getName() + ".getValue()";
			} else {
				// An unmatched name leaves this marker text in the expression and adds nothing to
				// involvedPorts.
				retval = retval + "<PortNotFound>";
			}
			break;
		}
		default:
			throw new RuntimeException("Unknown node op \"" + expr.getOp() + "\".");
		}

		return retval;
	}

	/**
	 * Writes one conditional activity-template entry. A task with no parent gets parent id 0 and a
	 * nullptr input hook. The line ends with a comma and a backslash, so the entry continues a
	 * multi-line macro.
	 */
	public static void writeActivityTableEntry(FileWriter writer, IrProgram program, IrNode task) throws IOException {
		String sucs = SourceFileGenerator.getIrNodeSuccessorString(task);
		String preds = SourceFileGenerator.getIrNodePredecessorString(task);

		writer.write("\t" +
	                 "wfr::wfs::ActivityTemplate::conditional(" + task.getId() + ", " + (task.getParent()==null?0:task.getParent().getId()) + ", " + task.inParentBranch() + ", " + 
	                  sucs + ", " + preds + ", " + 
	                  (task.getParent()==null?"nullptr":task.getInputHookName()) + ", " + task.getOutputHookName() + ", " + task.getBranchConditionHookName() + ", " + task.getBranchCount() + ", " + "\"" + task.getNodeName() + "\"" +
	                  ")" + ", \\" + "\n");
	}
}
