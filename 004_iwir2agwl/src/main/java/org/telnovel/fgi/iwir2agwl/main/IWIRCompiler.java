package org.telnovel.fgi.iwir2agwl.main;

import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.telnovel.fgi.iwir.IWIR;

/**
 * Compiles an IWIR workflow into an AGWL workflow.
 */
public final class IWIRCompiler {

	private IWIRCompiler() {
	}

	/**
	 * @param iwir the IWIR workflow
	 * @return the AGWL workflow, named after the IWIR workflow
	 */
	public static CGWDWorkflow compile(IWIR iwir) {
		IWIRCompilerIns compiler = new IWIRCompilerIns(iwir);
		compiler.compile();
		return compiler.getAgwl();
	}
}
