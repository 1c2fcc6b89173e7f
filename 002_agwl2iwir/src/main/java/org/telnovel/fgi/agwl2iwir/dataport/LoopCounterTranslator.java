package org.telnovel.fgi.agwl2iwir.dataport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.dataport.DataSource;
import org.askalon.agwl.cgwd.dataport.LoopCounter;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.Property;

/**
 * Translator from AGWL loop counter to IWIR loop counter.
 * Values given by a data source are recorded as link info.
 *
 */
public class LoopCounterTranslator {
	
	/** AGWL loop counter which should be translated. */
	private LoopCounter agwlLoopCounter = null;
	
	/** IWIR loop counter from translation. */
	private org.telnovel.fgi.iwir.LoopCounter loopCounter = null;
	
	/** Data link info key: property key, value: AGWL data source .*/
	private Map<String, String> linkInfo = null;
	
	/**
	 * Constructor.
	 * @param agwlLoopCounter The AGWL loop counter which should be translated.
	 */
	public LoopCounterTranslator(LoopCounter agwlLoopCounter) {
		// The field must be set before translate() runs, because translation reads it.
		this.agwlLoopCounter = agwlLoopCounter;
		// Created before translate() because getValue() writes data-source entries into this map
		// during construction.
		linkInfo = new HashMap<String, String>();
		// Translation happens eagerly, so the getters return finished results right after
		// construction.
		translate();
	}
	
	/**
	 * Get the result of the translation, the IWIR loop counter.
	 * @return IWIR loop counter
	 */
	public org.telnovel.fgi.iwir.LoopCounter getLoopCounter() {
		return loopCounter;
	}
	
	/**
	 * Get link info.
	 * @return link info, key: property name, value: AGWL data source
	 */
	public Map<String, String> getLinkInfo() {
		return linkInfo;
	}
	
	
	private void translate() {
		// The name comes from the properties when they hold one, otherwise from the AGWL name.
		String name = Utils.getOriginalIwirName(agwlLoopCounter.getProperties(),
				agwlLoopCounter.getName());
		
		// check from, to and step values
		Integer from = null;
		Integer to = null;
		Integer step = null;
		
		// Each bound is either an integer constant or null. Null means the bound is unset or fed
		// by a data link recorded under "from", "to" or "step".
		from = getValue(agwlLoopCounter.getFrom(), "from");
		to = getValue(agwlLoopCounter.getTo(), "to");
		step = getValue(agwlLoopCounter.getStep(), "step");
		
		// Constraints and properties are added only after the counter exists, since they are
		// attached to it.
		loopCounter = new org.telnovel.fgi.iwir.LoopCounter(name, from, to, step);

		// search for constraints
		List<Constraint> constraints = ConstraintTranslator.translate(agwlLoopCounter.getConstraints());
		for (Constraint c : constraints) {
			loopCounter.addConstraint(c);
		}
		
		// search for additional custom properties
		List<Property> properties = PropertyTranslator.translate(agwlLoopCounter.getProperties());
		for (Property p : properties) {
			loopCounter.addProperty(p);
		}

	}
	
	/**
	 * Check 'from', 'to' and 'step' values of the loop counter.
	 * @param value from, to or step value
	 * @param key the key for the property to mark this value as data link
	 * @return  the value as Integer if it is a constant value, null is returned
	 * 			and a mapping to the linkInfo is added (key parameter)
	 */
	private Integer getValue(String value, String key) {
		// Null and empty values return null without adding link info, so such a bound stays unset.
		if (value != null && !value.equals("")) {
			DataSource dataSource = new DataSource(value);
			// A value without an activity name is treated as a literal. For example, "5" gives 5,
			// and a non-integer literal makes parseInt throw NumberFormatException.
			if (dataSource.getActivityName() == null) {
				return Integer.parseInt(value);
			} else {
				// The raw AGWL value is kept so the data link can be created later from it.
				linkInfo.put(key, value);
				return null;
			}
		} else {
			return null;
		}
	}
	
}
