package org.telnovel.fgi.iwir2agwl.task;

import java.util.List;

import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;

/**
 * This class convert a list of IWIR tasks into a AGWL Activity block
 */
public class BlockConverter {

    private BlockConverter() {
        // Utility class, not to be instantiated.
    }

    /**
     * Compiles a list of IWIR tasks to a list of activities. In this list, the activities are
     * already linked together according to the IWIR links inside the IWIR tasks.
     *
     * @param compiler The IWIRCompilerInstance started the compilation that uses this compiler
     * @param _parent  the task where the tasks in _block are contained in. This task do not has
     *                 himself to be part of the compilation, but it is used to determine the
     *                 entries/exits of the _block.
     * @param _block   the list of IWIR tasks that where contained in _parent that should be really
     *                 compiled to an activity block.
     * @return the list containing the compiled activities of the IWIR tasks.
     */
    public static List<GenericActivity> compile(IWIRCompilerIns compiler, AbstractTask _parent,
                                                List<AbstractTask> _block) {
        // Uses a fresh instance per call. Its constructor casts _parent to AbstractCompoundTask,
        // so a non-compound parent throws ClassCastException.
        return new BlockConverterIns(compiler, _parent, _block).compile();
    }

    /**
     * Copies the compiled activities into one ActivityBlock in list order. An empty task list
     * gives an empty block.
     */
    public static ActivityBlock compileAsActivityBlock(IWIRCompilerIns compiler,
                                                       AbstractTask _parent, List<AbstractTask> _block) {
        List<GenericActivity> activities = compile(compiler, _parent, _block);
        ActivityBlock block = new ActivityBlock();
        for (GenericActivity a : activities) {
            block.add(a);
        }
        return block;
    }

    public static <T> void isDoWhile(List<T> sortedNodes) {
    }

}
