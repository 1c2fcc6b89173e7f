/*
 * Turns one IWIR ForEach task into a ForEachActivity. Each part of the task is compiled separately
 * by its own helper with the shared compiler instance, and the results are set on a freshly
 * created activity. The body tasks are handed to BlockConverter together with this task, and the
 * finished activity is returned on its own rather than in a list.
 */
package org.telnovel.fgi.iwir2agwl.task;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.ForEachActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.DataUnionPorts;
import org.askalon.agwl.cgwd.dataport.LoopElements;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.InputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.LoopElementsCompiler;
import org.telnovel.fgi.iwir2agwl.port.LoopPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.UnionPortsCompiler;

public class ForEachTaskCompiler {

	private ForEachTaskCompiler() {
	}

	/**
	 * Compiles a ForEach task into one ForEachActivity holding its input, loop, output and union
	 * ports, loop elements, body block, constraints and properties.
	 */
	public static GenericActivity compile(IWIRCompilerIns compiler, ForEachTask _task) {

		String name = AbstractTaskCompiler.getID(compiler, _task);

		DataLoopPorts loops = LoopPortsCompiler.compile(compiler, _task.getLoopPorts());
		LoopElements elems = LoopElementsCompiler.compile(compiler, _task.getLoopElements());
		// Only this compiler passes true as the third argument to InputPortsCompiler; the For and
		// do-while compilers here use the two-argument form, so changing it alters ForEach input
		// ports alone.
		DataInPorts ins = InputPortsCompiler.compile(compiler, _task.getInputPorts(), true);
		DataOutPorts outs = OutputPortsCompiler.compile(compiler, _task.getOutputPorts());
		DataUnionPorts unions = UnionPortsCompiler.compile(compiler, _task.getUnionPorts());
		ActivityBlock block = BlockConverter.compileAsActivityBlock(compiler, _task, _task.getBodyTasks());
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler, _task.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler, _task.getProperties());
		
		// The activity takes the compiler-assigned ID as its name. The IWIR name is added under
		// AGWL_NAME only when the two differ, so the properties carry the original name just for
		// renamed tasks.
		if(!_task.getName().equals(name)) {
			properties.put(PropertiesCompiler.AGWL_NAME, _task.getName());
		}

		// Every compiled part is set on the activity before it is returned, so callers receive a
		// fully populated ForEachActivity.
		ForEachActivity activity = new ForEachActivity();
		activity.setName(name);
		activity.setDataInPorts(ins);
		activity.setDataLoopPorts(loops);
		activity.setLoopElements(elems);
		activity.setLoopBody(block);
		activity.setDataOutPorts(outs);
		activity.setDataUnionPorts(unions);
		
		activity.setConstraints(constraints);
		activity.setProperties(properties);

		return activity;
	}
}
