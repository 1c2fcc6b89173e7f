/*
 * Converts a list of IWIR constraints into one AGWL constraints object by putting each
 * constraint's name with its value, in list order.
 */
package org.telnovel.fgi.iwir2agwl.misc;

import java.util.List;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;

public class ConstraintsCompiler {

	/**
	 * Not instantiable; compile is used statically.
	 */
	private ConstraintsCompiler() {
	}

	/**
	 * Copies every constraint; a null list gives an empty map.
	 */
	public static CGWDConstraints compile(IWIRCompilerIns compiler, List<Constraint> _constraints) {
		CGWDConstraints constraints = new CGWDConstraints();
		if (_constraints != null) {
			for (Constraint _c : _constraints) {
				constraints.put(_c.getName(), _c.getValue());
			}
		}
		return constraints;
	}
}
