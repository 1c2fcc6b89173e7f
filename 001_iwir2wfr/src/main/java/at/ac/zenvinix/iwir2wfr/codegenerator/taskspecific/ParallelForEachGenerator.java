/*
 * Emits the C++ source text for a parallel for-each loop node through the given writer: an input
 * hook, an output hook, a for-counter hook and one activity table entry. writeHookFunctions writes
 * the three hooks in a fixed order. writeActivityTableEntry refers to them through the same node
 * getters, so the hook names in both places always match. The output hook requires every output
 * port to be a collection and gathers the child tasks' values into them. The counter hook sets the
 * iteration count to the smallest size among the LoopElements inputs.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific;

import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.ir.IrDataType;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;

public class ParallelForEachGenerator {
    /**
     * The hooks are written one after another into the same writer, so they appear in the
     * generated file in this order: input, output, counter.
     */
    public static void writeHookFunctions(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        ParallelForEachGenerator.writeInputHookFunction(writer, irg, node);
        ParallelForEachGenerator.writeOutputHookFunction(writer, irg, node );
        ParallelForEachGenerator.writeCounterHookFunction(writer, irg, node);
    }

    /**
     * Write the input hook function (see wireframe source code)
     */
    public static void writeInputHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        // The input hook is not specific to loops, so the shared generator writes it.
        SourceFileGenerator.writeInputHookFunction(writer, irg, node);
    }

    /**
     * Write the output hook function (see wireframe source code)
     * Every output port must be a collection that gathers the values of the child tasks.
     */
    public static void writeOutputHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        // The prolog and the sout buffer init are written before any per-port macro, because every
        // later generated line refers to sout.
        writer.write("\n\nWFR_OUTPUT_HOOK(" + node.getOutputHookName() +  ") {\n");
        writer.write("\tWFR_OUTPUT_HOOK_PROLOG;\n");
        writer.write("\tWFR_SELF_OUTBUFFER_INIT(sout, " + node.getOutPortStruct().getName() + ");\n");

        // fFirst puts " && " only between terms. For example, output ports a and b give
        // "sout->a.isReady() && sout->b.isReady()".
        boolean fFirst = true;
        String AvailableCheckString = "";

        // For the given output port struct of the workflow step, get all port of it
        for (IrPort pm : node.getOutPortStruct().members) {
            // output must be a collection!
            if (pm.getDataType().getType() != IrDataType.Type.IWIRCOLLECTION) {
                // A non-collection output stops generation with an unchecked exception. The hook
                // text already written stays in the writer.
                throw new RuntimeException("Error: output port of parallel for each loop is not a collection");
            }

            writer.write("\tWFR_PORT_INIT_COLLECTION(sout->" + pm.getName() + ");\n");

            if (fFirst)
                fFirst = false;
            else
                AvailableCheckString += " && ";
            AvailableCheckString += "sout->" + pm.getName() + ".isReady()";
        }

        writer.write("\n");

        // collect the output values of the child tasks into the own output collections
        int varcounter = 1;
        // Every node in this map must be a direct child of this loop node; any other node aborts
        // generation.
        for (IrNode succNode : node.getOutPortNodeMap().keySet()) {
            if (succNode.getParent() != node)
                throw new RuntimeException("writeInputHookFunction - remote task \"" + succNode.getNodeName() + "\" is not a child nor a parent");
            //
            // find the port of the node which is connected to the current node
            for (IrPort nodePort : node.getOutPortNodeMap().get(succNode)) {

                // Only the first predecessor is used. If a port has no predecessor, the iterator
                // throws NoSuchElementException.
                IrPort inport = nodePort.getPredecessors().iterator().next(); // get preceding port

                // One collect line is emitted per connected port. Its arguments are the own output
                // collection, the child's out-port struct, the child's port name and the child's
                // numeric id.
                writer.write("\tWFR_COLLECT_OUTVALUES_FROM_CHILDREN(" + "sout->" + nodePort.getName() + ", " + succNode.getOutPortStruct().name + ", " + inport.getName() + ", " + String.valueOf(succNode.getId()) + ");\n");
                writer.write("\tWFR_LOOP_FINALIZE_COLLECTION(sout, " + nodePort.getName() + ");\n");
            }
            varcounter++;
        }

        writer.write("\n");

        // If the node has no output ports, the availability check is left out instead of being
        // written with an empty condition.
        if (!AvailableCheckString.isEmpty()) {
            writer.write("\tWFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE(" + AvailableCheckString + ");\n");
        }

        writer.write("\tWFR_OUTPUT_HOOK_EPILOG;\n");
        writer.write("}\n");
    }

    /**
     * Write the for counter hook function (see wireframe source code)
     */
    public static void writeCounterHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        writer.write("\n\nWFR_FORCOUNTER_HOOK(" + node.getForCounterHookName() + ") {\n");

        // std::min over an initializer list gives the smallest LoopElements size. For example,
        // inputs of sizes 5 and 3 give 3 iterations.
        String checkPortsMinElementVecString = "\t\twfr_size_t minLoopElementcount = std::min({";
        String checkPortsAreReadyString = "";
        boolean minVecElementsFirst = true;

        // Generate check if ALL input ports of type LoopElements are available and min size of all is calculated!
        for (IrPort pm : node.getInPortStruct().members) {
            // Only LoopElements ports decide the count; all other inputs are ignored by this hook.
            if (pm.getPortType() != IrPort.PortType.LoopElements)
                continue;

            if (minVecElementsFirst)
                minVecElementsFirst = false;
            else
                checkPortsMinElementVecString += ", ";

            // Each readiness term carries its own leading " && ", because all of them follow the
            // "sin != nullptr" test.
            checkPortsAreReadyString += " && sin->" + pm.getName() + ".isReady()";
            checkPortsMinElementVecString += "sin->" + pm.getName() + ".getSize()";
        }
        checkPortsMinElementVecString += "});\n";

        writer.write("\tWFR_SELF_INBUFFER_GET(sin, " + node.getInPortStruct().name + ");\n");
        // The status comparison keeps the block from running again once the instance has reached
        // ReadyForExecution.
        writer.write("\tif (sin != nullptr" + checkPortsAreReadyString + " && instance.getInstanceStatus() < wfr::wfs::ActivityInstanceStatus::ReadyForExecution) {\n");

        writer.write(checkPortsMinElementVecString);
        writer.write("\t\tWFR_SELF_SETITERATIONCOUNT(minLoopElementcount);\n");
        writer.write("\t\tWFR_LOOP_FINALIZE();\n");
        writer.write("\t\tWFR_SELF_CHECK_ISREADYFOREXECUTION(true);\n");
        writer.write("\t}\n");
        writer.write("}\n");
    }

    /**
     * Write the activity data needed to initialize the activity object
     */
    public static void writeActivityTableEntry(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        String sucs = SourceFileGenerator.getIrNodeSuccessorString(node);
        String preds = SourceFileGenerator.getIrNodePredecessorString(node);

        // A root node gets parent id 0 and nullptr in place of its input hook. The trailing
        // backslash continues the generated macro across lines.
        writer.write("\twfr::wfs::ActivityTemplate::forLoop(" + node.getId() + ", " + (node.getParent() == null ? 0L :  node.getParent().getId()) +
                ", " + node.inParentBranch() + ", " + sucs + ", " + preds + ", " +
                ( node.getParent() == null ? "nullptr" : node.getInputHookName() ) + ", " + node.getOutputHookName() + ", " + node.getForCounterHookName() + ", " + "nullptr, " + node.isParallel() + ", " +
                "\"" + node.getNodeName() + "\"), \\\n");
    }
}
