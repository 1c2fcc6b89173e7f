package org.telnovel.fgi.iwir2agwl.task;

import java.util.LinkedList;
import java.util.List;

import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.ParallelForEachTask;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir.WhileTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;

/**
 * Generic task compiler. Dispatches to the specialised per-IWIR-task
 * compilers.
 */
public class AbstractTaskCompiler {

    private AbstractTaskCompiler() {
        // static class

    }

    /**
     * Compiles a task using the correct task compiler
     *
     * @param _task the task to compile
     * @return a list of activities representing the task
     */
    public static List<GenericActivity> compileTask(IWIRCompilerIns compiler, AbstractTask _task) {
        // Each branch wraps the single compiled activity in a one-element list, except BlockScope,
        // whose compiler already returns a list.
        if (_task instanceof Task) {
            return activityAsList(TaskCompiler.compile(compiler, (Task) _task));
        } else if (_task instanceof IfTask) {
            return activityAsList(IfTaskCompiler.compile(compiler, (IfTask) _task));
        } else if (_task instanceof ForTask) {
            return activityAsList(ForTaskCompiler.compile(compiler, (ForTask) _task));
        } else if (_task instanceof ParallelForTask) {
            return activityAsList(ParallelForTaskCompiler.compile(compiler,
                (ParallelForTask) _task));
        } else if (_task instanceof ForEachTask) {
            return activityAsList(ForEachTaskCompiler.compile(compiler, (ForEachTask) _task));
        } else if (_task instanceof ParallelForEachTask) {
            return activityAsList(ParallelForEachTaskCompiler.compile(compiler,
                (ParallelForEachTask) _task));
        } else if (_task instanceof BlockScope) {
            return BlockScopeCompiler.compile(compiler, (BlockScope) _task);
        } else if (_task instanceof WhileTask) {
            return activityAsList(WhileTaskCompiler.compile(compiler, (WhileTask) _task));
        }
        // Any AbstractTask subtype not listed above ends here. AssertionError is thrown
        // explicitly, so this fires whether or not assertions are enabled.
        throw new java.lang.AssertionError("unexpected task");
    }

    /**
     * Returns a new mutable list, so callers can append to it or addAll it into their own lists.
     */
    private static List<GenericActivity> activityAsList(GenericActivity activity) {
        List<GenericActivity> res = new LinkedList<GenericActivity>();
        res.add(activity);
        return res;
    }

    /**
     * Gives the name of the activity for a task. If it is unique then the taskname is taken
     * otherwise the uniqueId is used
     *
     * @param _task task to get the name from
     * @return the name of the activity
     */
    public static String getID(IWIRCompilerIns compiler, AbstractTask _task) {
        // The plain task name is used only when no other task in the whole workflow tree, starting
        // at the root task, has the same name. For example, two tasks both named "A" in different
        // branches both get their uniqueId.
        if (isUniqueId(_task, compiler.getIwir().getTask())) {
            return _task.getName();
        } else {
            return _task.getUniqueId();
        }
    }

    /**
     * Walks the tree recursively and fails on the first task that is not equal to uniqueTask but
     * has its name. Only AbstractCompoundTask children are descended into. Each call visits the
     * whole tree.
     */
    private static boolean isUniqueId(AbstractTask uniqueTask, AbstractTask t) {
        if (!t.equals(uniqueTask) && t.getName().equals(uniqueTask.getName())) {
            return false;
        } else if (t instanceof AbstractCompoundTask) {
            AbstractCompoundTask ct = (AbstractCompoundTask) t;
            for (AbstractTask child : ct.getChildren()) {
                if (!isUniqueId(uniqueTask, child)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }

    }
}
