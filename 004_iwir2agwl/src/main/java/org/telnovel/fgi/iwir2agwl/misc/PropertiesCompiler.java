/*
 * Turns IWIR properties into a CGWDProperties map by copying each name and value, except the
 * agwl-source and agwl-saveto entries.
 */
package org.telnovel.fgi.iwir2agwl.misc;

import java.util.List;

import org.askalon.agwl.cgwd.CGWDProperties;
import org.telnovel.fgi.iwir.Property;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;

public class PropertiesCompiler {
	public static final String AGWL_NAME = "agwl-name";

	private PropertiesCompiler() {
	}

	/**
	 * Property order in the list decides which value wins if a name repeats.
	 */
	public static CGWDProperties compile(IWIRCompilerIns compiler, List<Property> _properties) {
		CGWDProperties properties = new CGWDProperties();
		for (Property _p : _properties) {
			if (!_p.getName().equals("agwl-source") && !_p.getName().equals("agwl-saveto")) {
				properties.put(_p.getName(), _p.getValue());
			}
		}
		return properties;
	}
}
