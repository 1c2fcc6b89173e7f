/*
 * Turns an IWIR if-task into a generic activity. A switch conversion is tried first and its result
 * is returned when it yields one. Otherwise an IfActivity is built from the task's ID, input
 * ports, condition, then-branch block, output ports, constraints and properties. Each of these is
 * produced by its own helper, which gets the same compiler instance.
 */
package org.telnovel.fgi.iwir2agwl.task;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.IfActivity;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConditionCompiler;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.InputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;

public class IfTaskCompiler {
	/**
	 * The class holds only a static method, and the private constructor keeps it from being
	 * instantiated.
	 */
	private IfTaskCompiler() {

	}

	public static GenericActivity compile(IWIRCompilerIns compiler,
			IfTask _task) {
		// A non-null result means the task was handled as a switch, and none of the if-specific
		// compilation below runs.
		GenericActivity switchh = SwitchConverter.compile(compiler, _task);
		if (switchh != null) {
			return switchh;
		}

		/*
		 * Get mandatory ingredients for the If-activity
		 */
		String name = AbstractTaskCompiler.getID(compiler, _task);
		DataInPorts ins = InputPortsCompiler.compile(compiler,
				_task.getInputPorts());
		Condition condition = ConditionCompiler.compile(compiler, _task,
				_task.getCondition());
		ActivityBlock thenn = BlockConverter.compileAsActivityBlock(compiler,
				_task, _task.getThenTasks());
		DataOutPorts outs = OutputPortsCompiler.compile(compiler,
				_task.getOutputPorts());

		/*
		 * Get optional parameters for the If-activity
		 */
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler,
				_task.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler,
				_task.getProperties());

		/*
		 * If the name has changed, the original name is kept in the properties
		 */
		if (!_task.getName().equals(name)) {
			// The activity is named by the compiler-assigned ID, so the task's own name survives
			// only through this property, which is set only when the two differ.
			properties.put(PropertiesCompiler.AGWL_NAME, _task.getName());
		}

		/*
		 * Build new If-activity
		 */
		IfActivity activity = new IfActivity();
		activity.setName(name);
		activity.setDataInPorts(ins);
		activity.setCondition(condition);
		activity.setThenBody(thenn);

		// An empty else list leaves the activity with no else body at all, rather than an empty
		// block.
		if (!_task.getElseTasks().isEmpty()) {
			ActivityBlock elsee = BlockConverter.compileAsActivityBlock(
					compiler, _task, _task.getElseTasks());
			activity.setElseBody(elsee);
		}

		activity.setDataOutPorts(outs);
		activity.setConstraints(constraints);
		activity.setProperties(properties);

		return activity;
	}
}
