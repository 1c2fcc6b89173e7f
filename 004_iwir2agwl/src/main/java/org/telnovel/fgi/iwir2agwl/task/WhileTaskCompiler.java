/*
 * Compiles an IWIR while task into a WhileActivity by converting each part with its own compiler
 * and setting the results on a new activity. Input, loop, output and union ports are compiled from
 * their lists. The loop condition and the body are given the while task itself as context. Naming
 * follows the same rule as for atomic tasks.
 */
package org.telnovel.fgi.iwir2agwl.task;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.WhileActivity;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.DataUnionPorts;
import org.telnovel.fgi.iwir.WhileTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConditionCompiler;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.InputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.LoopPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.UnionPortsCompiler;

public class WhileTaskCompiler {
	
	private WhileTaskCompiler(){}

	public static GenericActivity compile(IWIRCompilerIns compiler, WhileTask _task) {
		
		String name = AbstractTaskCompiler.getID(compiler, _task);
		DataInPorts ins = InputPortsCompiler.compile(compiler, _task.getInputPorts());
		DataLoopPorts loops = LoopPortsCompiler.compile(compiler, _task.getLoopPorts());
		// The condition is compiled with the while task passed in, unlike the port lists, which
		// are compiled from their lists alone.
		Condition condition = ConditionCompiler.compile(compiler, _task, _task.getCondition());
		// The body goes through BlockConverter, the same path SwitchCompilerAux uses for if
		// branches, and yields an ActivityBlock that becomes the loop body.
		ActivityBlock block = BlockConverter.compileAsActivityBlock(compiler, _task, _task.getBodyTasks());
		DataOutPorts outs = OutputPortsCompiler.compile(compiler, _task.getOutputPorts());
		DataUnionPorts unions = UnionPortsCompiler.compile(compiler, _task.getUnionPorts());
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler, _task.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler, _task.getProperties());
		// The original name is stored only when the computed ID differs from it.
		if (!_task.getName().equals(name)) {
			properties.put(PropertiesCompiler.AGWL_NAME, _task.getName());
		}
		
		WhileActivity activity = new WhileActivity();
		activity.setName(name);
		activity.setDataInPorts(ins);
		activity.setDataLoopPorts(loops);
		activity.setLoopCondition(condition);
		activity.setLoopBody(block);
		activity.setDataOutPorts(outs);
		activity.setDataUnionPorts(unions);
		activity.setConstraints(constraints);
		activity.setProperties(properties);
		
		return activity;
		
	}
	
}
