/*
 * Generates the C++ source text for an IWIR while-loop task: four hook functions (input, output,
 * condition, iteration) and one activity table entry, all written as macro calls through the given
 * FileWriter. The hook names are taken from the task, so the table entry written by
 * writeActivityTableEntry points at the same functions the hook writers emit. The condition hook
 * turns the IWIR condition tree into a C++ boolean expression through the recursive
 * writeConditionCode, which also gathers the input ports that expression reads so their readiness
 * can be tested first. Every method is static and keeps no state between calls.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific;

import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.StringConstants;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.telnovel.fgi.iwir.ConditionExpression;
import org.telnovel.fgi.iwir.WhileTask;
import org.telnovel.fgi.iwir.condition.ConditionNode;

public class WhileGenerator
{

	/**
	 * Emits the four hooks in a fixed order. The activity table entry is written separately and
	 * must use the same hook names.
	 */
	public static void writeHookFunctions(FileWriter writer, IrProgram program, IrNode task) throws IOException
	{
		writeInputHookFunction(writer, program, task);
		writeOutputHookFunction(writer, program, task);
		writeConditionHookFunction(writer, program, task);
		writeIterationHookFunction(writer, program, task);
	}
	
	/**
	 * A while loop needs no input handling of its own, so the generic input hook is reused.
	 */
	public static void writeInputHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException
	{
		SourceFileGenerator.writeInputHookFunction(writer, program, task);
	}

	
	/**
	 * The output hook copies results into the loop's out buffer. Union ports first gather values
	 * from every child, then each child's latest iteration and the loop's own input are copied,
	 * but only after the loop is finalised. It ends by checking that every out port is ready.
	 */
	public static void writeOutputHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException
	{
		

		writer.write("\n\nWFR_OUTPUT_HOOK(" + task.getOutputHookName() + ") {\n");

		//prolog
		writer.write("\tWFR_OUTPUT_HOOK_PROLOG;\n");
		writer.write("\tWFR_SELF_OUTBUFFER_INIT(sout, " + task.getOutPortStruct().getName() + ");\n");
		boolean isFirst = true;
		String checkString = "";
		for (IrPort member : task.getOutPortStruct().members) {

			// Initialize the outport aka collection
			if (member.getDataType().getCollectionNestingLevel() > 0) {
				writer.write("\tWFR_PORT_INIT_COLLECTION(sout->" + member.getName() + ");\n");
			}


			// The flag keeps a leading " && " out of the readiness check. With out ports x and y
			// the check becomes "sout->x.isReady() && sout->y.isReady()".
			if (isFirst)
				isFirst = false;
			else
				checkString += " && ";
			checkString += "sout->" + member.getName() + ".isReady()";
		}
		writer.write("\n");

		// First pass, union ports only. Each union port collects the matching out value from all
		// iterations of a direct child and is then finalised as a collection. Only the port's
		// first predecessor is used.
		for (IrNode node : task.getOutPortNodeMap().keySet()) {

			if (node.getParent() == task) {

				// This would be the loop union outport
				for(IrPort toPort :task.getOutPortNodeMap().get(node))
				{
					// Check if union port
					if(toPort.getPortType() == IrPort.PortType.UnionPort)
					{
						IrPort fromPort = toPort.getPredecessors().iterator().next();

						writer.write("\tWFR_COLLECT_OUTVALUES_FROM_CHILDREN(sout->" + toPort.getName() + ", " + node.getOutPortStruct().name + ", " + fromPort.getName() + ", " + node.getId() + ");\n");
						writer.write("\tWFR_LOOP_FINALIZE_COLLECTION(sout, " + toPort.getName() + ");\n");

					}
				}
			}
		}



		// varIndex makes the local names a1out, a2out and so on. It advances once per map key,
		// including keys that produce no code, so names stay unique but may skip numbers.
		int varIndex = 1;
		for (IrNode node : task.getOutPortNodeMap().keySet()) {
			// This is the case when a subtask finishes
			if (node.getParent() == task) {

				// Reads the child's out buffer at the last handled iteration, the handled count
				// minus one, because iterations are indexed from zero.
				writer.write("\tWFR_CHILD_OUTBUFFER_GET(a" + varIndex + "out, "+ node.getOutPortStruct().getName() + ", a" + varIndex + ", " + node.getId() + ", " + "WFR_SELF_GETHANDLEDITERATIONCOUNT()" + "-1);\n");
				writer.write("\tif (a" + varIndex + "out != nullptr) {\n");



				for (IrPort toPort : task.getOutPortNodeMap().get(node)) {

					if(toPort.getPortType() == IrPort.PortType.OutPort) {
						IrPort fromPort = toPort.getPredecessors().iterator().next();

						// The copy happens only after the loop is finalised and every started
						// iteration has been handled, so no value from a running iteration is
						// published.
						writer.write("\t\tif (((wfr::wfs::ActivityLoopInstance&)instance).isFinalised() && WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");
						// Equal types are copied directly. When an implicit collection cast is
						// possible, the value goes in at index "0" and the collection is then
						// finalised. Any other type pair stops generation with a RuntimeException.
						if (toPort.getDataType().equals(fromPort.getDataType()))
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "a" + varIndex + "out" + "->", fromPort, true) + ";\n");
						else if (toPort.getDataType().implicitCollectionCastPossible(fromPort.getDataType())) {
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->" , toPort, "a" + varIndex  + "out" + "->", fromPort, "0", true) + ";\n");
							writer.write("\t\t\tWFR_FINALIZE_COLLECTION(sout, " + toPort.getName() + ");\n");
						} else
							throw new RuntimeException("Don't known which portBufferCopy to apply.");
						writer.write("\t\t}\n");
					}
					else if (toPort.getPortType() == IrPort.PortType.LoopPort)
					{
						// A loop port can have several predecessors, for example the initial value
						// and the loop-back edge. The one chosen belongs to a node that is a
						// direct child of this task, which is the edge coming from the loop body.
						IrPort fromPort = null;

						for(IrPort loopConnectionPort : toPort.getPredecessors()) {
							if(loopConnectionPort.getParentNode().getParent() == task) {
								fromPort = loopConnectionPort;
								break;
							}

						}

						if(fromPort == null) throw new RuntimeException("fromPort is null.");

						writer.write("\t\tif (((wfr::wfs::ActivityLoopInstance&)instance).isFinalised() && WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");
						if (toPort.getDataType().equals(fromPort.getDataType()))
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "a" + varIndex + "out" + "->", fromPort, true) + ";\n");
						else if (toPort.getDataType().implicitCollectionCastPossible(fromPort.getDataType())) {
							writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->" , toPort, "a" + varIndex  + "out" + "->", fromPort, "0", true) + ";\n");
							writer.write("\t\t\tWFR_FINALIZE_COLLECTION(sout, " + toPort.getName() + ");\n");
						} else
							throw new RuntimeException("Don't known which portBufferCopy to apply.");
						writer.write("\t\t}\n");
					}

				}



				writer.write("\t}\n");
			}
			// Case loop self
			else if (node == task) {

				writer.write("\tWFR_SELF_INBUFFER_GET(sin, " + task.getInPortStruct().name + ");\n");


				writer.write("\tif (((wfr::wfs::ActivityLoopInstance&)instance).isFinalised() && sin != nullptr && WFR_SELF_GETITERATIONCOUNT() <= WFR_SELF_GETHANDLEDITERATIONCOUNT()) {\n");

				for (IrPort toPort : task.getOutPortNodeMap().get(node)) {


					IrPort fromPort = null;

					for(IrPort loopPort : toPort.getPredecessors())
					{
						if(loopPort.getParentNode() == task)
						{
							fromPort = loopPort;
							break;
						}
					}

					// Check if data types are the same
					if (toPort.getDataType().equals(fromPort.getDataType()))
						writer.write("\t\t\t" + StringConstants.portBufferCopy("sout->", toPort, "sin->" , fromPort, "WFR_SELF_GETHANDLEDITERATIONCOUNT()", true) + ";\n");
					else
						throw new RuntimeException("Don't known which portBufferCopy to apply.");
				}


				writer.write("\t}\n");
			}

			varIndex++;
		}

		writer.write("\n");


		// If the loop has no out ports, checkString stays empty and no readiness check is emitted.
		if( ! checkString.isEmpty())
			writer.write("\tWFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE("+checkString+");\n");

		// epilog
		writer.write("\tWFR_OUTPUT_HOOK_EPILOG;\n");
		writer.write("}\n");
	}
	
	
	/**
	 * In the generated code, when the input buffer exists, the status is at most ReadyForExecution
	 * and all condition ports are ready: a true condition schedules another run, increments the
	 * iteration count and returns true; a false condition marks the loop finalised and returns
	 * false.
	 */
	public static void writeConditionHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException
	{

		writer.write("\n\nWFR_WHILECONDITION_HOOK(" + task.getWhileConditionHookName() + ") {\n");

		writer.write("\tWFR_WHILECONDITION_HOOK_PROLOG;\n");
		
		Vector<IrPort> involvedPorts = new Vector<IrPort>();


		ConditionExpression rawCondition = ((WhileTask)task.getIwirTask()).getCondition();


		// Build the condition code and collect all ports of the condition
		String condString = writeConditionCode(writer, program, task, rawCondition.getConditionAsNode(), involvedPorts);


		// writeConditionCode must run before this loop, because it is what fills involvedPorts.
		// Each entry is prefixed with " && " so it appends to the fixed state test. For a port n
		// the suffix is " && sin->n.isReady() ". A port used twice in the condition is checked
		// twice.
		String portCheckString = "";

		for(IrPort p : involvedPorts) {
			portCheckString += " && sin->"+p.getName()+".isReady()";
		}

		if( ! portCheckString.isEmpty())
			portCheckString += " ";


		writer.write("\tWFR_SELF_INBUFFER_GET(sin, " + task.getInPortStruct().getName() + ");\n");

		// check if state is appropriate
		writer.write("\tif (sin != nullptr && instance.getInstanceStatus() <= wfr::wfs::ActivityInstanceStatus::ReadyForExecution"+portCheckString+") {\n");


		// The condition expression is inserted exactly as built, with no extra parentheses.
		writer.write("\t\tif (" + condString + ") {\n");

		// On true execute again
		writer.write("\t\t\tWFR_SELF_CHECK_ISREADYFOREXECUTION(true);\n");

		//Increase iteration
		writer.write("\t\t\tWFR_SELF_SETITERATIONCOUNT(WFR_SELF_GETITERATIONCOUNT()+1);\n");

		//setting retval
		writer.write("\t\t\tretval = true;\n");

		writer.write("\t\t} else {\n");

		// Finalize the loop
		writer.write("\t\t\t((wfr::wfs::ActivityWhileLoopInstance&)instance).setFinalised(true);\n");

		writer.write("\t\t\tretval = false;\n");
		writer.write("\t\t}\n");
		writer.write("\t}\n");


		writer.write("\tWFR_WHILECONDITION_HOOK_EPILOG;\n");
		writer.write("}\n");
		

	}


	/**
	 * Recursively builds a C++ expression string and never writes to writer. Binary operators
	 * become "left op right" with no added grouping; parentheses come only from LP nodes, which
	 * wrap their left child. For example, AND(LT(PORT i, INT 10), BOOL true) yields
	 * "sin->i.getValue() < 10 && true". Every resolved PORT is appended to invPorts.
	 */
	private static String writeConditionCode(FileWriter writer, IrProgram program, IrNode task, ConditionNode expr, Vector<IrPort> invPorts)
	{
		String retval = "";

		switch (expr.getOp())
		{
			case LT:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " < ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case LTE:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " <= ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case GT:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " > ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case GTE:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " >= ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case EQ:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " == ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case NEQ:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " != ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case BOOL:
			{
				// Java concatenation turns a boolean into "true" or "false", which are also valid
				// C++ literals.
				retval += expr.getBool();
				break;
			}
			case PORT:
			{
				// The lookup matches the IWIR port name, but the generated code uses the IR port
				// name. An unmatched name leaves the text "<PortNotFound>" in the output instead
				// of failing.
				String iwirPortName = expr.getPort();
				IrPort foundPort = null;
				for (IrPort p : task.getInPortStruct().getMembers())
				{
					if (p.getIwirPort().getName().equals(iwirPortName))
					{
						foundPort = p;
						break;
					}
				}

				// Remember the port so its readiness is checked
				if (foundPort != null)
				{
					invPorts.add(foundPort);
					retval += "sin->" + foundPort.getName() + ".getValue()";

				}
				else
					retval += "<PortNotFound>";
				break;
			}
			case AND:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " && ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case OR:
			{
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += " || ";
				retval += writeConditionCode(writer, program, task, expr.getRight(), invPorts);
				break;
			}
			case NOT:
			{
				// NOT reads only the left child of its node.
				retval += "!";
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				break;
			}
			case INT:
			{
				retval += expr.getNum();
				break;
			}
			case DOUBLE:
			{
				retval += expr.getDob();
				break;
			}
			case STRING:
			{
				// The string value is placed between double quotes exactly as given.
				retval += "\"" + expr.getString() + "\"";
				break;
			}
			case LP:
			{
				retval += "(";
				retval += writeConditionCode(writer, program, task, expr.getLeft(), invPorts);
				retval += ")";
				break;
			}
			case RP:
			{
				// Closing parentheses are already emitted by the LP case, so an RP node in the
				// tree is treated as an error.
				throw new RuntimeException("Found a use of \"RP\"!");
			}
			default:
				throw new RuntimeException("Unknown node op \""+expr.getOp()+"\".");
		}

		return retval;
	}
	

	/**
	 * The iteration hook feeds loop-back values into the next iteration. For every loop port with
	 * a predecessor inside the body, the child's output from the iteration before sin's next
	 * iteration id is copied into the loop's own input at the next id. Loop ports without
	 * such a predecessor are skipped.
	 */
	public static void writeIterationHookFunction(FileWriter writer, IrProgram program, IrNode task) throws IOException
	{
		writer.write("\n\nWFR_LOOPITERATION_HOOK(" + task.getLoopIterationHookName() + ") {\n");



		writer.write("\tWFR_LOOPITERATION_HOOK_PROLOG;\n");
		writer.write("\tWFR_SELF_INBUFFER_GET(sin, " + task.getInPortStruct().name + ");\n");


		int varIndex = 1;
		for(IrPort inPort : task.getInPortStruct().members) {

			// Check if belongs to loop type
			if (inPort.getPortType() != IrPort.PortType.LoopPort) continue;

			IrPort fromPort = null;

			for(IrPort f : inPort.getPredecessors())
			{
				if(f.getParentNode().getParent() == task) {
					fromPort = f;
					break;
				}
			}

			// This port is only set from the loop body, so no copy code is generated for it.
			if(fromPort == null) continue;



			writer.write("\tWFR_CHILD_OUTBUFFER_GET(a" + varIndex + "in, " + fromPort.getParentNode().getOutPortStruct().getName() + ", a"+ varIndex + ", " + fromPort.getParentNode().getId() + ", " + "sin->" + inPort.getName() + ".getNextIterationID()-1);\n");
			writer.write("\tif (a" + varIndex + "in != nullptr) {\n");
			writer.write("\t\t" + StringConstants.portBufferCopy("sin->", inPort, "a" + varIndex + "in" + "->", fromPort, "sin->" + inPort.getName() + ".getNextIterationID()", true) + ";\n");
			writer.write("\t}\n");
			varIndex++;


		}



		writer.write("\tWFR_LOOPITERATION_HOOK_EPILOG;\n");


		writer.write("}\n");


	}


	/**
	 * A top-level task, one with no parent, gets parent id 0 and a nullptr input hook. The
	 * trailing backslash continues a multi-line C++ macro, so entries can be chained.
	 */
	public static void writeActivityTableEntry(FileWriter writer, IrProgram program, IrNode task) throws IOException
	{
		String sucs = SourceFileGenerator.getIrNodeSuccessorString(task);
		String preds = SourceFileGenerator.getIrNodePredecessorString(task);

		writer.write("\twfr::wfs::ActivityTemplate::whileLoop(" + task.getId() + ", " + (task.getParent() == null ? 0L : task.getParent().getId()) + ", " + task.inParentBranch() + ", " + sucs + ", " + preds + ", " + (task.getParent() == null ? "nullptr" : task.getInputHookName()) + ", " + task.getOutputHookName() + ", "+ task.getWhileConditionHookName() + ", " + task.getLoopIterationHookName() + ", " + "\""+task.getNodeName()+"\"), \\\n");
	}

}
