package org.telnovel.fgi.agwl2iwir.dataport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.dataport.DataPort;
import org.askalon.agwl.cgwd.dataport.LoopElements;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.ConstraintTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.PropertyTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir.Property;

/**
 * Translator from AGWL loop elements (output ports of for each loop) to
 * IWIR loop elements.
 * Data links to these elements are collected as link info.
 *
 */
public class LoopElementsTranslator {
	
	/** AGWL loop elements which should be translated. */
	private LoopElements agwlLoopElements = null;
	
	/** IWIR loop elements from translation. */
	private List<LoopElement> loopElements = null;

	/** Data link info, key: the loop element, value: the source data link. */
	private Map<LoopElement, String> linkInfo = null;
	
	/**
	 * Constructor.
	 * @param agwlLoopElements The AGWL loop elements which should be translated.
	 */
	public LoopElementsTranslator(LoopElements agwlLoopElements) {
		// Set before translate(), which iterates over these entries in the constructor.
		this.agwlLoopElements = agwlLoopElements;
		loopElements = new LinkedList<LoopElement>();
		linkInfo = new HashMap<LoopElement, String>();
		translate();
	}
	
	/**
	 * Get the result of the translation,
	 * the new IWIR loop elements (name, type, properties, constraints).
	 * @return IWIR loop elements
	 */
	public List<LoopElement> getLoopElements() {
		return loopElements;
	}

	/**
	 * Get loop element link info. 
	 * @return link info, key: the loop element, value: the source link
	 */
	public Map<LoopElement, String> getLinkInfo() {
		return linkInfo;
	}
	
	private void translate() {
		// One IWIR loop element is produced per entry, in the map's iteration order.
		for (Map.Entry<String, DataPort> entry : agwlLoopElements.entrySet()) {
			// first: key, second: DataPort
			org.askalon.agwl.cgwd.dataport.LoopElement agwlLoopElement =
				(org.askalon.agwl.cgwd.dataport.LoopElement) entry.getValue();
			
			// The cast assumes every value in the map is an AGWL LoopElement. Any other port type
			// throws ClassCastException.
			String name = Utils.getOriginalIwirName(agwlLoopElement.getProperties(),
					agwlLoopElement.getName());
			// The element's type is always one collection level above the translated port type. A
			// port type that is already a collection yields the "collection/collection" prefix
			// checked below.
			String type = "collection/" + PortTypeTranslator.translate(agwlLoopElement.getType());
			LoopElement le = new LoopElement(name, type);

			// loop element is always from collection type
			// set 'unknown' property for type if other type is translated from inside the loop
			if (type.startsWith("collection/collection")) {
				AGWLTranslator.debug("   -> type of port " + le.getName() + " unknown");
				Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
				le.addProperty(property);
			}

			
			// check if inner activity has an output port as source for this loop element
			String source = agwlLoopElement.getCollection();
			// An empty collection name means no inner output port feeds this element, so no link
			// is recorded.
			if (!"".equals(source)) {
				// The key is the IWIR loop element object itself, not its name.
				linkInfo.put(le,  source);
				AGWLTranslator.debug("  loop element new link info: " + source + " -> " + le.getName());
			}
			
			// search for constraints
			List<Constraint> constraints = ConstraintTranslator.translate(agwlLoopElement.getConstraints());
			for (Constraint c : constraints) {
				le.addConstraint(c);
			}
			
			// search for additional custom properties
			List<Property> properties = PropertyTranslator.translate(agwlLoopElement.getProperties());
			for (Property p : properties) {
				le.addProperty(p);
			}
			
			loopElements.add(le);
		}
	}
	
}
