/*
 * Compiles a plain IWIR task into an atomic activity one to one. The ID from AbstractTaskCompiler
 * becomes the activity name and the task type becomes the activity type. Ports, constraints and
 * properties each go through their own compiler and are set on a new AtomicActivity.
 */
package org.telnovel.fgi.iwir2agwl.task;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.AtomicActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.InputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;

public class TaskCompiler {
	
	private TaskCompiler(){}
	
	public static GenericActivity compile(IWIRCompilerIns compiler, Task _task) {
			
		String name = AbstractTaskCompiler.getID(compiler, _task);
		String type = _task.getTasktype();
		DataInPorts ins = InputPortsCompiler.compile(compiler, _task.getInputPorts());
		DataOutPorts outs = OutputPortsCompiler.compile(compiler, _task.getOutputPorts());
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler, _task.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler, _task.getProperties());
		// The task name is kept as an AGWL_NAME property only when the computed ID differs from
		// it, so an activity named like its task carries no extra property.
		if (!_task.getName().equals(name)) {
			properties.put(PropertiesCompiler.AGWL_NAME, _task.getName());
		}
		
		AtomicActivity activity = new AtomicActivity();	
		activity.setName(name);
		activity.setActivityType(type);
		activity.setDataInPorts(ins);
		activity.setDataOutPorts(outs);
		activity.setConstraints(constraints);
		activity.setProperties(properties);

		return activity;
	}
	
}
