package org.telnovel.fgi.agwl2iwir.misc;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.CGWDProperties;
import org.telnovel.fgi.iwir.Property;

/**
 * Helper class to translate CGWDProperties to IWIR Properties.
 * 
 */
public class PropertyTranslator {

	private PropertyTranslator() {

	}

	/**
	 * Translates CGWD properties to IWIR properties.
	 * 
	 * @param cgwdProperties
	 * @return List <Property>
	 */
	public static List<Property> translate(CGWDProperties cgwdProperties) {
		// Each CGWD entry becomes one IWIR property with the same key. An empty input gives an
		// empty list.
		List<Property> properties = new LinkedList<Property>();
		for (Map.Entry<String, Object> entry : cgwdProperties.entrySet()) {
			String key = entry.getKey();
			// Property values must be Strings; any other type throws ClassCastException.
			String value = (String) entry.getValue();
			Property property = new Property(key, value);
			properties.add(property);
		}
		return properties;
	}

}
