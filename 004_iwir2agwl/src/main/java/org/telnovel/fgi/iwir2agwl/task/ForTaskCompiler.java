/*
 * Turns one IWIR For task into a ForActivity. Input and loop ports, the loop counter, the body
 * tasks (through BlockConverter together with this task), output and union ports, constraints and
 * properties are each compiled with the shared compiler instance. The results are then set on a
 * new activity, which is returned alone.
 */
package org.telnovel.fgi.iwir2agwl.task;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.ForActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.DataUnionPorts;
import org.askalon.agwl.cgwd.dataport.LoopCounter;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.InputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.LoopCounterCompiler;
import org.telnovel.fgi.iwir2agwl.port.LoopPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.UnionPortsCompiler;

public class ForTaskCompiler {

	private ForTaskCompiler() {
	}

	/**
	 * Compiles a For task into one ForActivity. Besides ports and body, it carries a loop counter,
	 * which the ForEach compiler does not set.
	 */
	public static GenericActivity compile(IWIRCompilerIns compiler, ForTask _task) {

		String name = AbstractTaskCompiler.getID(compiler, _task);
		
		// Uses the two-argument input port compile, unlike ForEachTaskCompiler, which passes true
		// as a third argument.
		DataInPorts ins = InputPortsCompiler.compile(compiler, _task.getInputPorts());
		DataLoopPorts loops = LoopPortsCompiler.compile(compiler, _task.getLoopPorts());
		// The counter is compiled from the task's own loop counter and later set on the activity
		// next to the loop ports and body.
		LoopCounter loopCounter = LoopCounterCompiler.compile(compiler, _task.getLoopCounter());
		ActivityBlock block = BlockConverter.compileAsActivityBlock(compiler, _task, _task.getBodyTasks());
		DataOutPorts outs = OutputPortsCompiler.compile(compiler, _task.getOutputPorts());
		DataUnionPorts unions = UnionPortsCompiler.compile(compiler, _task.getUnionPorts());
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler, _task.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler, _task.getProperties());

		// The activity is named by the compiler-assigned ID. The IWIR name goes under AGWL_NAME
		// only when it differs from that ID, so it appears in the properties just for renamed
		// tasks.
		if(!_task.getName().equals(name)) {
			properties.put(PropertiesCompiler.AGWL_NAME, _task.getName());
		}
		
		ForActivity activity = new ForActivity();
		activity.setName(name);

		activity.setDataInPorts(ins);
		activity.setDataLoopPorts(loops);
		activity.setLoopCounter(loopCounter);
		activity.setLoopBody(block);
		activity.setDataOutPorts(outs);
		activity.setDataUnionPorts(unions);

		activity.setConstraints(constraints);
		activity.setProperties(properties);
		
		return activity;
	}
}
