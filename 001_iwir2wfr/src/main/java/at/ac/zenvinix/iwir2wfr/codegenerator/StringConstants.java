/*
 * Holds the fixed macro names, hook-function postfixes and C++ class and constructor names that
 * generated workflow code refers to, together with static builders that assemble portbuffer_copy
 * call strings between two IrPorts. Every builder works the same way: it picks a copy form from
 * the ports' data types and port kinds, concatenates each struct prefix directly in front of its
 * port name, and can wrap the result in the hook return-value macro. Because prefixes are joined
 * to names without any separator, callers must pass them with any trailing accessor already
 * included. When port types do not fit, the type-checking builders throw RuntimeException instead
 * of returning a string.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator;

import at.ac.zenvinix.iwir2wfr.ir.IrDataType;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;

/**
 * Every member is static and the class keeps no state, so the builders depend only on the
 * arguments of each call.
 */
public class StringConstants {
    // names of (runtime) hooks that may be used by the user
    public static final String inputHookMacroName = "WFR_INPUT_HOOK";
    /**
     * Input hooks use a name macro, a function postfix, and a prolog and epilog macro; the exec,
     * for-counter, loop-iteration, while-condition and branch-condition groups below follow the
     * same four-part layout.
     */
    public static final String inputHookFuncPostfix = "InputFunc";

    // hook executed before evaluation of input hooks
    public static final String inputPrologMacroName = "WFR_INPUT_HOOK_PROLOG";

    // hook executed after evaluation of input hooks
    public static final String inputEpilogMacroName = "WFR_INPUT_HOOK_EPILOG";

    /**
     * Output-hook counterparts of the input-hook names above, with the same
     * name/postfix/prolog/epilog split.
     */
    public static final String outputHookMacroName = "WFR_OUTPUT_HOOK";
    public static final String outputHookFuncPostfix = "OutputFunc";
    // hook executed before evaluation of output hooks
    public static final String outputPrologMacroName = "WFR_OUTPUT_HOOK_PROLOG";

    // hook executed after evaluation of output hooks
    public static final String outputEpilogMacroName = "WFR_OUTPUT_HOOK_EPILOG";

    // macro naming for inbuffer access from hook
    public static final String selfInputBufferInitMacro = "WFR_SELF_INBUFFER_INIT";
    /**
     * Init and Get macros come in pairs for each of the self, child, parent, instance, pred and
     * succ relations, first for input buffers and then for output buffers.
     */
    public static final String selfInputBufferGetMacro = "WFR_SELF_INBUFFER_GET";
    public static final String childInputBufferInitMacro = "WFR_CHILD_INBUFFER_INIT";
    public static final String childInputBufferGetMacro = "WFR_CHILD_INBUFFER_GET";
    public static final String parentInputBufferInitMacro = "WFR_PARENT_INBUFFER_INIT";
    public static final String parentInputBufferGetMacro = "WFR_PARENT_INBUFFER_GET";
    public static final String instanceInputBufferInitMacro = "WFR_INSTANCE_INBUFFER_INIT";
    public static final String instanceInputBufferGetMacro = "WFR_INSTANCE_INBUFFER_GET";
    public static final String predInputBufferInitMacro = "WFR_PRED_INBUFFER_INIT";
    public static final String predInputBufferGetMacro = "WFR_PRED_INBUFFER_GET";
    public static final String succInputBufferInitMacro = "WFR_SUCC_INBUFFER_INIT";
    public static final String succInputBufferGetMacro = "WFR_SUCC_INBUFFER_GET";
    public static final String selfOutputBufferInitMacro = "WFR_SELF_OUTBUFFER_INIT";
    public static final String selfOutputBufferGetMacro = "WFR_SELF_OUTBUFFER_GET";
    public static final String childOutputBufferInitMacro = "WFR_CHILD_OUTBUFFER_INIT";
    public static final String childOutputBufferGetMacro = "WFR_CHILD_OUTBUFFER_GET";
    public static final String parentOutputBufferInitMacro = "WFR_PARENT_OUTBUFFER_INIT";
    public static final String parentOutputBufferGetMacro = "WFR_PARENT_OUTBUFFER_GET";
    public static final String instanceOutputBufferInitMacro = "WFR_INSTANCE_OUTBUFFER_INIT";
    public static final String instanceOutputBufferGetMacro = "WFR_INSTANCE_OUTBUFFER_GET";
    public static final String predOutputBufferInitMacro = "WFR_PRED_OUTBUFFER_INIT";
    public static final String predOutputBufferGetMacro = "WFR_PRED_OUTBUFFER_GET";
    public static final String succOutputBufferInitMacro = "WFR_SUCC_OUTBUFFER_INIT";
    public static final String succOutputBufferGetMacro = "WFR_SUCC_OUTBUFFER_GET";

    // variable naming for inbuffer/outbuffer access from hook
    public static final String outbufferVarPostfix = "out";
    public static final String inbufferVarPostfix = "in";

    // hook macro for setting the hook return value
    public static final String hookSetRetvalMacro = "WFR_HOOK_SET_RETVAL";


    /**
     * Every string produced by the builders below starts with this name, so changing it changes
     * all emitted copy calls at once.
     */
    public static final String portbufferCopyMacro = "portbuffer_copy";

    /**
     * Exec hooks use the same name, postfix, prolog and epilog layout as the other hook groups.
     */
    public static final String execHookMacroName = "WFR_EXEC_HOOK";
    public static final String execHookFuncPostfix = "ExecFunc";
    public static final String execPrologMacroName = "WFR_EXEC_HOOK_PROLOG";
    public static final String execEpilogMacroName = "WFR_EXEC_HOOK_EPILOG";

    public static final String forCounterHookMacroName = "WFR_FORCOUNTER_HOOK";
    public static final String forCounterHookFuncPostfix = "CounterFunc";
    // hook executed before evaluation of for-loop counter hooks
    public static final String forCounterPrologMacroName = "WFR_FORCOUNTER_HOOK_PROLOG";

    // hook executed after evaluation of for-loop counter hooks
    public static final String forCounterEpilogMacroName = "WFR_FORCOUNTER_HOOK_EPILOG";

    public static final String loopIterationHookMacroName = "WFR_LOOPITERATION_HOOK";
    public static final String loopIterationHookFuncPostfix = "IterationFunc";
    // hook executed before evaluation of loop iteration hooks
    public static final String loopIterationPrologMacroName = "WFR_LOOPITERATION_HOOK_PROLOG";

    // hook executed after evaluation of loop iteration hooks
    public static final String loopIterationEpilogMacroName = "WFR_LOOPITERATION_HOOK_EPILOG";

    // names of (runtime) hooks that may be used by the user for while-loop conditions
    public static final String whileConditionHookMacroName = "WFR_WHILECONDITION_HOOK";
    public static final String whileConditionHookFuncPostfix = "WhileConditionFunc";
    // hook executed before evaluation of while condition hooks
    public static final String whileConditionPrologMacroName = "WFR_WHILECONDITION_HOOK_PROLOG";

    // hook executed after evaluation of while condition hooks
    public static final String whileConditionEpilogMacroName = "WFR_WHILECONDITION_HOOK_EPILOG";


    // names of (runtime) hooks that may be used by the user for branch conditions
    public static final String branchConditionHookMacroName = "WFR_BRANCHCONDITION_HOOK";
    public static final String branchConditionHookFuncPostfix = "BranchConditionFunc";
    // hook executed before evaluation of branch condition hook
    public static final String branchConditionPrologMacroName = "WFR_BRANCHCONDITION_HOOK_PROLOG";

    // hook executed after evaluation of branch condition hook
    public static final String branchConditionEpilogMacroName = "WFR_BRANCHCONDITION_HOOK_EPILOG";

    public static final String portInitCollectionMacro = "WFR_PORT_INIT_COLLECTION";

    public static final String activityImpementationsMacro = "WFR_ACTIVITY_IMPLEMENTATIONS";
    public static final String activityImplementationsStructPostfix = "Implementations";
    /**
     * Fully qualified C++ class names, one per implementation kind, with UnknownImplementation as
     * the entry for any other kind.
     */
    public static final String activityImplementationPthreadsClass = "wfr::wfs::ActivityImplementation::PThreadImplementation";
    public static final String activityImplementationCudaClass = "wfr::wfs::ActivityImplementation::CudaImplementation";
    public static final String activityImplementationOpenClClass = "wfr::wfs::ActivityImplementation::OpenClImplementation";
    public static final String activityImplementationUnknownClass = "wfr::wfs::ActivityImplementation::UnknownImplementation";

    public static final String wfStructMacro = "WFR_WORKFLOW";
    public static final String wfStructDefaultName = "workflow";
    public static final String wfActivityStructDefaultName = "wfActivityTable";
    /**
     * Fully qualified ActivityTemplate constructor names, one for each activity shape: atomic,
     * container, for loop, while loop and conditional.
     */
    public static final String activityTemplateAtomicConstructor = "wfr::wfs::ActivityTemplate::atomic";
    public static final String activityTemplateContainerConstructor = "wfr::wfs::ActivityTemplate::container";
    public static final String activityTemplateForLoopConstructor = "wfr::wfs::ActivityTemplate::forLoop";
    public static final String activityTemplateWhileLoopConstructor = "wfr::wfs::ActivityTemplate::whileLoop";
    public static final String activityTemplateConditionalConstructor = "wfr::wfs::ActivityTemplate::conditional";

    // macro for collecting out-values from children
    public static final String collectOutvaluesFromChildrenMacro = "WFR_COLLECT_OUTVALUES_FROM_CHILDREN";

    // macro for statement checking whether all inputs of the current activity are available
    public static final String selfCheckAllInputsAvailable = "WFR_SELF_CHECK_AREALLINPUTSAVAILABLE";
    public static final String selfCheckReadyForExecution = "WFR_SELF_CHECK_ISREADYFOREXECUTION";
    public static final String selfCheckReadyForExecution2 = "WFR_SELF_CHECK_ISREADYFOREXECUTION2";
    public static final String selfCheckAllOutputsAvailable = "WFR_SELF_CHECK_AREALLOUTPUTSAVAILABLE";
    public static final String parentIsPrevIterFinished = "WFR_PARENT_ISPREVITERFINISHED";
    public static final String selfGetIterationIdMacro = "WFR_SELF_GETITERATIONID";
    public static final String selfGetIterationCountMacro = "WFR_SELF_GETITERATIONCOUNT";
    public static final String selfGetCondBranchIdMacro = "WFR_SELF_GETCONDBRANCHID";

    public static final String loopFinalizeCollection = "WFR_LOOP_FINALIZE_COLLECTION";

    public static final String finalizeCollection = "WFR_FINALIZE_COLLECTION";

    public static final String loopFinalize = "WFR_LOOP_FINALIZE";

    public static final String forloopGetCounterValue = "WFR_FORLOOP_GET_COUNTER_VALUE";

    public static final String selfSetForLoopCounterValues = "WFR_SELF_SETFORLOOPCOUNTERVALUES";

    // for collections: compute the number of iterations in which the activity handles (i.e., computes) data
    public static final String selfGetHandledIterationCount = "WFR_SELF_GETHANDLEDITERATIONCOUNT";

    // generates portbuffer_copy(dest[.getValue(),] src[.getEntry(i)], index)
    public static String portBufferCopy(String destStruct, IrPort dest, String srcStruct, IrPort src, boolean retvalHook) {
        // The empty initial value is never returned, because every path either overwrites it or
        // throws.
        String retval = "";
        // The two-argument form is emitted only for exactly equal data types; any difference,
        // including collection nesting, raises an exception instead of producing a string.
        if(dest.getDataType().equals(src.getDataType())) {
            // With destStruct "a.", dest x, srcStruct "b." and src y, this yields
            // "portbuffer_copy(a.x, b.y)".
            retval = portbufferCopyMacro + "(" + destStruct + dest.getName() + ", " + srcStruct + src.getName() + ")";
            // When wrapped, the result becomes "WFR_HOOK_SET_RETVAL( portbuffer_copy(a.x, b.y))",
            // with a space after the opening parenthesis.
            if(retvalHook)
                return hookSetRetvalMacro + "( " + retval + ")";
            else
                return retval;
        }
        else
            throw new RuntimeException("portBufferCopy: src and dest differ in data type.");
    }

    /**
     * Places the index either as a third macro argument or inside src.getEntry(...). Unlike the
     * other overload, it does no data-type check, so mismatched ports still produce a string. With
     * both ports at nesting level 0 and neither a LoopPort, index "i" yields "portbuffer_copy(a.x,
     * b.y.getEntry(i))".
     */
    public static String portBufferCopy(String destStruct, IrPort dest, String srcStruct, IrPort src, String index, boolean retvalHook) {
        String retval = "";
        // destination is a collection port -> omit getValue
        if(dest.getDataType().getCollectionNestingLevel() > 0 && dest.getDataType().getCollectionNestingLevel() > src.getDataType().getCollectionNestingLevel()
            || dest.getPortType() == IrPort.PortType.LoopPort || src.getPortType() == IrPort.PortType.LoopPort) {
            // Since && binds tighter than ||, this branch is taken when dest is a collection
            // nested deeper than src, or when either port is a LoopPort. For example, dest nesting
            // 1, src nesting 0 and index "i" give "portbuffer_copy(a.x, b.y, i)".
            retval = portbufferCopyMacro + "(" + destStruct + dest.getName() + ", " + srcStruct + src.getName() + ", " + index + ")";
        }
        else {
            // concrete ports, input or output
            retval = portbufferCopyMacro + "(" + destStruct + dest.getName() + ", " + srcStruct + src.getName() + ".getEntry(" + index + "))";
        }
        // Both forms share this optional wrapping in the hook return-value macro, so the index
        // placement is decided before wrapping.
        if(retvalHook)
            return hookSetRetvalMacro + "( " + retval + ")";
        else
            return retval;
    }

    /**
     * Always appends ".getValue()" to the destination and passes the index as a third argument,
     * with no type check and no branching on nesting or port kind. For example, index "i" gives
     * "portbuffer_copy(a.x.getValue(), b.y, i)".
     */
    public static String portBufferCopyLoopPortDest(String destStruct, IrPort dest, String srcStruct, IrPort src, String index, boolean retvalHook) {
        String retval = portbufferCopyMacro + "(" + destStruct + dest.getName() + ".getValue(), " + srcStruct + src.getName() + ", " + index + ")";
        if(retvalHook)
            return hookSetRetvalMacro + "( " + retval + ")";
        else
            return retval;
    }

    /**
     * Applies the same index-placement rule as the index overload of portBufferCopy, but only
     * after IrDataType.loopPortMatch accepts the pair; otherwise it throws.
     */
    public static String loopPortBufferCopy(String destStruct, IrPort dest, String srcStruct, IrPort src, String index, boolean retvalHook) {
        String retval = "";
        // loopPortMatch receives src first and dest second, the reverse of this method's parameter
        // order, so swapping the arguments here could change the outcome if the match is not
        // symmetric.
        if(IrDataType.loopPortMatch(src, dest)) {
            // destination is a collection port -> omit getValue
            if(dest.getDataType().getCollectionNestingLevel() > 0 && dest.getDataType().getCollectionNestingLevel() > src.getDataType().getCollectionNestingLevel()
                || dest.getPortType() == IrPort.PortType.LoopPort || src.getPortType() == IrPort.PortType.LoopPort) {
                // Taken when dest is nested deeper than src or either port is a LoopPort; for
                // example, a LoopPort source with index "k" gives "portbuffer_copy(a.x, b.y, k)".
                retval = portbufferCopyMacro + "(" + destStruct + dest.getName() + ", " + srcStruct + src.getName() + ", " + index + ")";
            }
            else {
                // concrete ports, input or output
                retval = portbufferCopyMacro + "(" + destStruct + dest.getName() + ", " + srcStruct + src.getName() + ".getEntry(" + index + "))";
            }
            // Reached only for matching ports, so a wrapped hook result always contains a
            // well-formed copy call.
            if(retvalHook)
                return hookSetRetvalMacro + "( " + retval + ")";
            else
                return retval;
        }
        else
            throw new RuntimeException("loopPortBufferCopy: src and dest types do not match.");
    }

    /**
     * Always reads the source through getEntry(index) and passes nextIter as a third argument,
     * whatever the nesting levels or port kinds, once loopPortMatch accepts the pair.
     */
    public static String loopPortBufferCopy(String destStruct, IrPort dest, String srcStruct, IrPort src, String index, String nextIter, boolean retvalHook) {
        String retval = "";
        if(IrDataType.loopPortMatch(src, dest)) {
            // With index "i" and nextIter "i+1" this yields "portbuffer_copy(a.x, b.y.getEntry(i),
            // i+1)"; both strings are inserted verbatim, so they must already be valid expressions
            // in the generated code.
            retval = portbufferCopyMacro + "(" + destStruct + dest.getName() + ", " + srcStruct + src.getName() + ".getEntry(" + index + "), " + nextIter + ")";
            // Wrapping follows the same pattern as the other builders, giving
            // "WFR_HOOK_SET_RETVAL( ...)" around the copy call.
            if(retvalHook)
                return hookSetRetvalMacro + "( " + retval + ")";
            else
                return retval;
        }
        else
            throw new RuntimeException("loopPortBufferCopy: src and dest types do not match.");
    }
}
