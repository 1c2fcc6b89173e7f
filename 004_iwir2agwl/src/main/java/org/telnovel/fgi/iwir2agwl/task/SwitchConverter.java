/*
 * Only IfTask inputs reach SwitchCompilerAux; any other task, or an if chain that fails its
 * checks, gives null.
 */
package org.telnovel.fgi.iwir2agwl.task;

import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;

public final class SwitchConverter {
	
	private SwitchConverter() {}
	
	public static GenericActivity compile(IWIRCompilerIns compiler, AbstractTask _task) {
		return (_task instanceof IfTask) ?  
				new SwitchCompilerAux(compiler, (IfTask)_task).compile(): null;

	}
	
}
