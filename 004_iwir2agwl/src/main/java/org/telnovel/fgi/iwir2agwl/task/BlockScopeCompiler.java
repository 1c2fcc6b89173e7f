/*
 * Compiles a BlockScope by running BlockConverter on its body tasks with the scope itself as
 * parent, so the scope's links decide the entries and exits. The resulting activities are copied
 * into a new list.
 */
package org.telnovel.fgi.iwir2agwl.task;

import java.util.LinkedList;
import java.util.List;

import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;

public class BlockScopeCompiler {

    private BlockScopeCompiler() {
    }

    public static List<GenericActivity> compile(IWIRCompilerIns compiler, BlockScope _task) {
        List<GenericActivity> res = new LinkedList<GenericActivity>();

        // Returns the body activities directly, with no extra activity wrapped around them.
        List<GenericActivity> body = BlockConverter.compile(compiler, _task, _task.getBodyTasks());
        for (GenericActivity activity : body) {
            res.add(activity);
        }
        return res;
    }

}
