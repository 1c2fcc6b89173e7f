package org.telnovel.fgi.agwl2iwir.misc;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.telnovel.fgi.iwir.Constraint;

/**
 * Helper class to translate CGWDConstraints to IWIR Constraints.
 * 
 */
public class ConstraintTranslator {

	private ConstraintTranslator() {

	}

	/**
	 * Translates CGWD constraints to IWIR constraints.
	 * 
	 * @param cgwdConstraints
	 * @return List <Constraint>
	 */
	public static List<Constraint> translate(CGWDConstraints cgwdConstraints) {
		// Each CGWD entry becomes one IWIR constraint with the same key. An empty CGWDConstraints
		// gives an empty list, not null.
		List<Constraint> constraints = new LinkedList<Constraint>();
		for (Map.Entry<String, Object> entry : cgwdConstraints.entrySet()) {
			String key = entry.getKey();
			// Every constraint value must be a String; any other type throws ClassCastException
			// here.
			String value = (String) entry.getValue();
			Constraint constraint = new Constraint(key, value);
			constraints.add(constraint);
		}
		return constraints;
	}

}
