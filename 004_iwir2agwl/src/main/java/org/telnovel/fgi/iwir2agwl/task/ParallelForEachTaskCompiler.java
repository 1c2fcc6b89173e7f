/*
 * Turns an IWIR parallel-for-each task into a ParallelForEachActivity. The name, input ports, loop
 * elements, body block, output ports, constraints and properties are each compiled by a helper
 * that gets the same compiler instance, and all of them are set on one new activity.
 */
package org.telnovel.fgi.iwir2agwl.task;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.ParallelForEachActivity;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.LoopElements;
import org.telnovel.fgi.iwir.ParallelForEachTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.InputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.LoopElementsCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;

public class ParallelForEachTaskCompiler {
	private ParallelForEachTaskCompiler() {
	}

	public static GenericActivity compile(IWIRCompilerIns compiler,
			ParallelForEachTask _task) {
		/*
		 * Get mandatory ingredients for the activity
		 */
		String name = AbstractTaskCompiler.getID(compiler, _task);
		// Input ports are compiled here with the extra boolean set to true, which the if-task and
		// parallel-for compilers do not pass.
		DataInPorts ins = InputPortsCompiler.compile(compiler,
				_task.getInputPorts(), true);
		// The loop elements take the place of the loop counter that the parallel-for compiler
		// uses.
		LoopElements elems = LoopElementsCompiler.compile(compiler,
				_task.getLoopElements());
		// The body tasks are compiled, with this task as the enclosing one, into a single activity
		// block that becomes the loop body.
		ActivityBlock block = BlockConverter.compileAsActivityBlock(compiler,
				_task, _task.getBodyTasks());
		DataOutPorts outs = OutputPortsCompiler.compile(compiler,
				_task.getOutputPorts());

		/*
		 * Get optional parameters for the activity
		 */
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler,
				_task.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler,
				_task.getProperties());

		/*
		 * If the name has changed, the original name is kept in the properties
		 */
		if (!_task.getName().equals(name)) {
			// The activity is named by the compiler-assigned ID, so the task's own name is kept
			// under this property, and only when the two differ.
			properties.put(PropertiesCompiler.AGWL_NAME, _task.getName());
		}

		/*
		 * Build new parallel-for each-activity
		 */
		ParallelForEachActivity activity = new ParallelForEachActivity();
		activity.setName(name);
		activity.setDataInPorts(ins);
		activity.setLoopElements(elems);
		activity.setLoopBody(block);
		activity.setDataOutPorts(outs);
		activity.setConstraints(constraints);
		activity.setProperties(properties);

		return activity;
	}
}
