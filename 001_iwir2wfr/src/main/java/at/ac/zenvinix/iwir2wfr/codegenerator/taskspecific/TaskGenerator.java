/*
 * Generates C++ code for atomic task nodes. It writes one input hook, then one exec hook per
 * implementation that the CodeRepository singleton holds for the node. It also writes an
 * implementations table naming those hooks, and an activity table entry that refers to the table.
 * Exec hooks are suffixed with the implementation index 0 to n-1, and the table loop uses the same
 * suffixes, so both depend on the same implementation count. writeImplementationTables stores the
 * table name and the implementation count on the node, and writeActivityTableEntry reads them
 * back, so the table must be written first.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator.taskspecific;

import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.StringConstants;
import at.ac.zenvinix.iwir2wfr.coderepository.CodeRepository;
import at.ac.zenvinix.iwir2wfr.ir.IrDataType;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;

import java.io.FileWriter;
import java.io.IOException;

import org.telnovel.fgi.iwir.Task;

public class TaskGenerator {
    public static void writeHookFunctions(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        writeInputHookFunction(writer, irg, node);

        int rcounter = 0;
        // With zero implementations, no exec hooks are written at all.
        int max_tasktype_size = CodeRepository.getInstance().getImplementationCount(node);
        while(rcounter < max_tasktype_size) {
            writeExecHookFunction(writer, irg, node, rcounter);
            rcounter++;
        }
    }

    public static void writeInputHookFunction(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        SourceFileGenerator.writeInputHookFunction(writer, irg, node);
    }

    public static void writeExecHookFunction(FileWriter writer, IrProgram irg, IrNode node, int tasknum) throws IOException {
        // The index becomes part of the hook name. For example, tasknum 2 produces the exec hook
        // name followed by "_2".
        writer.write("\n\nWFR_EXEC_HOOK(" + node.getExecHookName() +  "_" + tasknum + ") {\n");

        writer.write("\tWFR_EXEC_HOOK_PROLOG;\n");
        // Both buffers are set up before the implementation code, so that code can read from sin
        // and write into sout.
        writer.write("\tWFR_SELF_INBUFFER_GET(sin, " + node.getInPortStruct().name + ");\n");
        writer.write("\tWFR_SELF_OUTBUFFER_INIT(sout, " + node.getOutPortStruct().name + ");\n");

        for (IrPort pm : node.getOutPortStruct().members) {
            // only collection outputs need to be initialized
            if (pm.getDataType().getType() != IrDataType.Type.IWIRCOLLECTION) {
                continue;
            }
            writer.write("\tWFR_PORT_INIT_COLLECTION(sout->" + pm.getName() + ");\n");
        }

        // write implementation code
        CodeRepository repo = CodeRepository.getInstance();
        // The repository code is inserted verbatim between the prolog and the epilog.
        String code = repo.getAtomicTaskCode(node, tasknum);

        if(code != null) {
            writer.write(code);
        } else {
            // When the repository has no code for this index, a placeholder comment is emitted
            // into the hook body instead.
            writer.write("\n\t// ToDo: Add actual atomic task code here.\n");
            writer.write("\t// And then store the results into the output struct.\n\n");
        }

        writer.write("\tWFR_EXEC_HOOK_EPILOG;\n");
        writer.write("}\n");
    }

    public static void writeImplementationTables(FileWriter writer, IrNode node, IrProgram irg) throws IOException {
        // A name already set on the node is kept; otherwise the node name plus "Implementations"
        // is used.
        if(node.getImplementationTableName() == null) {
            node.setImplementationTableName(node.getNodeName() + StringConstants.activityImplementationsStructPostfix);
        }

        int rcounter = 0;
        int max_code_count = CodeRepository.getInstance().getImplementationCount(node);
        // The count stored on the node is the one that writeActivityTableEntry later writes as the
        // number of implementations.
        node.setNumberOfImplementations(max_code_count);

        writer.write("\nWFR_ACTIVITY_IMPLEMENTATIONS( " + node.getImplementationTableName() + ", \\\n");
        while(rcounter < max_code_count) {
            // print out available inter task implementations
            String taskName = CodeRepository.getInstance().getAtomicTaskCodeName(node, rcounter);
            String taskType = CodeRepository.getInstance().getAtomicTaskCodeType(node, rcounter);
            String taskMetaData = CodeRepository.getInstance().getAtomicTaskCodeMetadata(node, rcounter);

            // With a name, the quoted name comes before the exec hook argument; without one, the
            // hook is the first argument.
            if (taskName != null) {
                // Type matching ignores case, and both "pthread" and "pthreads" map to PThread.
                // Any type other than those, cuda or opencl becomes an UnknownImplementation.
                if (taskType.equalsIgnoreCase("pthreads") || taskType.equalsIgnoreCase("pthread")) {
                    writer.write("\twfr::wfs::ActivityImplementation::PThreadImplementation( \"" + taskName + "\", " +
                            node.getExecHookName() + "_" + rcounter);
                } else if (taskType.equalsIgnoreCase("cuda")) {
                    writer.write("\twfr::wfs::ActivityImplementation::CudaImplementation( \"" + taskName + "\", " +
                            node.getExecHookName() + "_" + rcounter);
                } else if (taskType.equalsIgnoreCase("opencl")) {
                    writer.write("\twfr::wfs::ActivityImplementation::OpenClImplementation( \"" + taskName + "\", " +
                            node.getExecHookName() + "_" + rcounter);
                } else {
                    writer.write("\twfr::wfs::ActivityImplementation::UnknownImplementation( \"" + taskName + "\", " +
                            node.getExecHookName() + "_" + rcounter);
                }
            } else {
                if (taskType.equalsIgnoreCase("pthreads") || taskType.equalsIgnoreCase("pthread")) {
                    writer.write("\twfr::wfs::ActivityImplementation::PThreadImplementation( " +
                            node.getExecHookName() + "_" + rcounter);
                } else if (taskType.equalsIgnoreCase("cuda")) {
                    writer.write("\twfr::wfs::ActivityImplementation::CudaImplementation( " +
                            node.getExecHookName() + "_" + rcounter);
                } else if (taskType.equalsIgnoreCase("opencl")) {
                    writer.write("\twfr::wfs::ActivityImplementation::OpenClImplementation( " +
                            node.getExecHookName() + "_" + rcounter);
                } else {
                    writer.write("\twfr::wfs::ActivityImplementation::UnknownImplementation( " +
                            node.getExecHookName() + "_" + rcounter);
                }
            }

            // Metadata, when present, is appended verbatim as one more argument before the closing
            // parenthesis.
            if (taskMetaData != null) {
                writer.write(", " + taskMetaData + " )");
            } else {
                writer.write(" )");
            }

            // Commas go only between entries. For example, three implementations get separators
            // after index 0 and index 1.
            if (rcounter < max_code_count-1) {
                // if != last element
                writer.write(",\n");
            }
            rcounter++;
        }

        // This closes the table macro. With zero implementations, the table holds only its name.
        writer.write(" );\n");
    }

    public static void writeActivityTableEntry(FileWriter writer, IrProgram irg, IrNode node) throws IOException {
        String sucs = SourceFileGenerator.getIrNodeSuccessorString(node);
        String preds = SourceFileGenerator.getIrNodePredecessorString(node);
        // The cast requires the node's IWIR task to be a Task, whose task type string is written
        // quoted as the last argument.
        Task task = (Task) node.getIwirTask();

        // A root node gets parent id 0 and nullptr as its input hook, as in the loop generators'
        // table entries.
        writer.write("\twfr::wfs::ActivityTemplate::atomic(" + node.getId() + ", " + (node.getParent() == null ? 0L : node.getParent().getId()) +
                ", " + node.inParentBranch() + ", " + sucs + ", " + preds + ", " + (node.getParent() == null ? "nullptr" : node.getInputHookName()) +
                ", " + node.getImplementationTableName() + ", " + node.getNumberOfImplementations() + ", \"" + node.getNodeName() + "\"" + ", \"" +
                task.getTasktype() + "\"), \\\n");
    }
}
