/*
 * Emits the C++ source text for a parallel for loop with a numeric counter: input, output and
 * counter hooks, an iteration hook writer that writes nothing, and a forLoop activity table entry.
 * The counter hook takes each of the from, step and to bounds from an input port when the node has
 * one, and otherwise from the constant text of the IWIR LoopCounter. The generated code waits
 * until every port-fed bound is ready. Output handling matches the for-each generator: each output
 * must be a collection, and it is filled from the child tasks' outputs.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific;

import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.ir.IrDataType;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;

import org.telnovel.fgi.iwir.LoopCounter;

public class ParallelForGenerator {
    public static void writeHookFunctions(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        ParallelForGenerator.writeInputHookFunction(writer, irg, node);
        ParallelForGenerator.writeOutputHookFunction(writer, irg, node );
        ParallelForGenerator.writeCounterHookFunction(writer, irg, node);
        // All four writers share the writer and are called in this order, so the hooks appear in
        // the generated file in the same sequence.
        ParallelForGenerator.writeIterationHookFunction(writer, irg, node);
    }

    /**
     * Write the input hook function (see wireframe source code)
     */
    public static void writeInputHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        // The input hook comes from the shared generator, unchanged for this loop kind.
        SourceFileGenerator.writeInputHookFunction(writer, irg, node);
    }


    /**
     * Write the output hook function (see wireframe source code)
     */
     public static void writeOutputHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        writer.write("\n\nWFR_OUTPUT_HOOK(" + node.getOutputHookName() +  ") {\n");
        writer.write("\tWFR_OUTPUT_HOOK_PROLOG;\n");
        // sout must be declared in the generated hook before the collection init and collect
        // macros below refer to it.
        writer.write("\tWFR_SELF_OUTBUFFER_INIT(sout, " + node.getOutPortStruct().getName() + ");\n");

        boolean fFirst = true;
        String AvailableCheckString = "";
        for (IrPort pm : node.getOutPortStruct().members) {
            // output must be a collection!
            if (pm.getDataType().getType() != IrDataType.Type.IWIRCOLLECTION) {
                // Every output port is checked, and the first non-collection port ends generation
                // with an unchecked exception.
                throw new RuntimeException("Error: output port of parallel for each loop is not a collection");
            }

            writer.write("\tWFR_PORT_INIT_COLLECTION(sout->" + pm.getName() + ");\n");

            if (fFirst)
                fFirst = false;
            else
                AvailableCheckString += " && ";
            // The terms joined here form the single condition passed to the availability check at
            // the end of the hook.
            AvailableCheckString += "sout->" + pm.getName() + ".isReady()";
        }

        writer.write("\n");

        // collect the output values of the child tasks into the own output collections
        int varcounter = 1;
        // Only direct children may feed this node's outputs; any other remote node throws.
        for (IrNode succNode : node.getOutPortNodeMap().keySet()) {
            if (succNode.getParent() != node)
                throw new RuntimeException("writeInputHookFunction - remote task \"" + succNode.getNodeName() + "\" is not a child nor a parent");
            //
            // find the port of the node which is connected to the current node
            for (IrPort nodePort : node.getOutPortNodeMap().get(succNode)) {

                // The first predecessor of the port is taken as the child's port supplying the
                // value. A port without predecessors makes next() throw.
                IrPort inport = nodePort.getPredecessors().iterator().next(); // get preceding port

                // The collect macro is followed by a finalize for the same output, so each
                // connected port produces a pair of lines.
                writer.write("\tWFR_COLLECT_OUTVALUES_FROM_CHILDREN(" + "sout->" + nodePort.getName() + ", " + succNode.getOutPortStruct().name + ", " + inport.getName() + ", " + String.valueOf(succNode.getId()) + ");\n");
                writer.write("\tWFR_LOOP_FINALIZE_COLLECTION(sout, " + nodePort.getName() + ");\n");
            }
            varcounter++;
        }

        writer.write("\n");

        // A node without outputs produces no availability check, because the condition string
        // stays empty.
        if (!AvailableCheckString.isEmpty()) {
            writer.write("\tWFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE(" + AvailableCheckString + ");\n");
        }

        writer.write("\tWFR_OUTPUT_HOOK_EPILOG;\n");
        writer.write("}\n");
    }

    /**
     * Write the for counter hook function (see wireframe source code)
     * The from, step and to values come either from input ports or from the constant loop counter values.
     */
    public static void writeCounterHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        writer.write("\n\nWFR_FORCOUNTER_HOOK(" + node.getForCounterHookName() + ") {\n");

        // sPortCheck joins readiness tests only for the bounds that come from ports. For example,
        // with from and to as ports and step constant, it is "sin->f.isReady() &&
        // sin->t.isReady()", where f and t stand for the ports' names.
        String sPortCheck = "";
        boolean fFirst = true;

        // is there an input port from where the counter value is set?
        if (node.getLoopCounterFrom() != null) {
            // The same fFirst pattern repeats for all three bounds, so " && " lands only between
            // the terms that are present.
            if (fFirst)
                fFirst = false;
            else
                sPortCheck += " && ";
            sPortCheck += "sin->" + node.getLoopCounterFrom().getName() + ".isReady()";
        }

        // does the for counter have a for counter step in parameter (input port)
        if (node.getLoopCounterStep() != null) {
            if (fFirst)
                fFirst = false;
            else
                sPortCheck += " && ";
            sPortCheck += "sin->" + node.getLoopCounterStep().getName() + ".isReady()";
        }

        // does the for counter have a for counter to in parameter (input port)
        if (node.getLoopCounterTo() != null) {
            if (fFirst)
                fFirst = false;
            else
                sPortCheck += " && ";
            sPortCheck += "sin->" + node.getLoopCounterTo().getName() + ".isReady()";
        }

        // If any bound comes from a port, the counter can only be set after the input buffer is
        // present and those ports are ready. Otherwise the constants are written without any
        // guard.
        if (!sPortCheck.isEmpty()) {
            writer.write("\tWFR_SELF_INBUFFER_GET(sin, " + node.getInPortStruct().name + ");\n");
            writer.write("\tif(sin != nullptr" + " && " + sPortCheck + ") {\n");

            String fromValue = "";
            if (node.getLoopCounterFrom() != null)
                fromValue = "sin->" + node.getLoopCounterFrom().getName() + ".getValue()";
            else
                fromValue = ((LoopCounter)node.getLoopCounter().getIwirPort()).getFrom();

            String stepValue = "";
            if (node.getLoopCounterStep() != null)
                stepValue = "sin->" + node.getLoopCounterStep().getName() + ".getValue()";
            else
                stepValue = ((LoopCounter)node.getLoopCounter().getIwirPort()).getStep();

            String toValue = "";
            if (node.getLoopCounterTo() != null)
                toValue = "sin->" + node.getLoopCounterTo().getName() + ".getValue()";
            else
                toValue = ((LoopCounter)node.getLoopCounter().getIwirPort()).getTo();

            // Port-fed and constant bounds can be mixed in one call, for example
            // "sin->f.getValue(), 1, sin->t.getValue()".
            writer.write("\t\tWFR_SELF_SETFORLOOPCOUNTERVALUES(" + fromValue + ", " + stepValue + ", " + toValue + ")" + "\n");

            writer.write("\t\tWFR_LOOP_FINALIZE();\n");
            writer.write("\t\tWFR_SELF_CHECK_ISREADYFOREXECUTION(true);\n");

            writer.write("\t}\n");
        } else {
            // When all bounds are constant, for example from 0, step 1 and to 9, the hook writes
            // WFR_SELF_SETFORLOOPCOUNTERVALUES(0, 1, 9) and marks the loop ready without reading
            // its input buffer.
            String fromValue = ((LoopCounter)node.getLoopCounter().getIwirPort()).getFrom();
            String stepValue = ((LoopCounter)node.getLoopCounter().getIwirPort()).getStep();
            String toValue = ((LoopCounter)node.getLoopCounter().getIwirPort()).getTo();

            writer.write("\tWFR_SELF_SETFORLOOPCOUNTERVALUES(" + fromValue + ", " + stepValue + ", " + toValue + ")" + "\n");
            writer.write("\tWFR_LOOP_FINALIZE();\n");
            writer.write("\tWFR_SELF_CHECK_ISREADYFOREXECUTION(true);\n");
        }

        writer.write("}\n");
    }

    /**
     * No iteration hook is generated for parallel for loops.
     */
    public static void writeIterationHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
    }

    /**
     * Write the activity data needed to initialize the activity object
     */
    public static void writeActivityTableEntry(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        String sucs = SourceFileGenerator.getIrNodeSuccessorString(node);
        String preds = SourceFileGenerator.getIrNodePredecessorString(node);

        // This is the same forLoop template as for-each loops; node.isParallel() supplies the
        // parallel flag.
        writer.write("\twfr::wfs::ActivityTemplate::forLoop(" + node.getId() + ", " + (node.getParent() == null ? 0L :  node.getParent().getId()) +
                ", " + node.inParentBranch() + ", " + sucs + ", " + preds + ", " +
                ( node.getParent() == null ? "nullptr" : node.getInputHookName() ) + ", " + node.getOutputHookName() + ", " + node.getForCounterHookName() + ", " + "nullptr, " + node.isParallel() + ", " +
                "\"" + node.getNodeName() + "\"), \\\n");
    }
}
