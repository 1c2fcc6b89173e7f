package org.telnovel.fgi.agwl2iwir.dataport;

import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.PropertyKeyEnums;
import org.telnovel.fgi.agwl2iwir.misc.TranslationException;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.CollectionType;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir.Property;
import org.telnovel.fgi.iwir.SimpleType;

/**
 * Helper class for translating the 'type' of AGWL ports to the types of
 * IWIR ports ({@link AbstractPort}).
 */
public class PortTypeTranslator {
	
	/**
	 * Translate the type of AGWL ports to IWIR ports.
	 * @param type AGWL port type
	 * @return iwir port type
	 * @throws TranslationException if the type is not recognized
	 */
	public static String translate(String type) {
		// Everything up to the first ':' is dropped, so "xs:integer" is matched as "integer".
		// Without a colon, indexOf gives -1 and the whole string is compared. A null type throws
		// NullPointerException.
		String coreType = type.substring(type.indexOf(':') + 1);
		if (coreType.equals("integer")) {
			return SimpleType.INTEGER.toString();
		} else if (coreType.equals("boolean")) {
			return SimpleType.BOOLEAN.toString();
		} else if (coreType.equals("double") || coreType.equals("float")) {
			// "float" is widened to the double type because there is no separate float type.
			return SimpleType.DOUBLE.toString();
		} else if (coreType.equals("file")) {
			return SimpleType.FILE.toString();
		} else if (coreType.equals("string")) {
			return SimpleType.STRING.toString();
		} else if (coreType.equals("collection")) {
			// a plain 'collection' is translated as collection of files
			return new CollectionType(SimpleType.FILE).toString();
		} else {
			// Unchecked, so callers such as Main see it as a RuntimeException.
			throw new TranslationException("Type of port not recognized: " + type);
		}
	}
	
	/**
	 * Special port type handling: types for abstract ports, which are connected by a collection link.
	 * If the first port has a known type and the second port ('secondPort') has the 'unknown' property,
	 * the second port gets a collection of the first port's type.
	 * @param firstPort first port of collection link
	 * @param secondPort second port of collection link
	 */
	public static void checkTypeCollection(AbstractPort firstPort, AbstractPort secondPort) {
		// Nothing happens unless the first port has a concrete type and the second carries the
		// "unknown" marker.
		if (Utils.hasProperty(firstPort.getProperties(),
				PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown") == null) {
			// first port has already a set 'real' type, which is not unknown
			Property p = Utils.hasProperty(secondPort.getProperties(),
					PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
			if (p != null) {
				// second port has type unknown -> set to collection of type of first port
				String newType = "collection/" + firstPort.getType().toString();
				secondPort.setType(newType);
				// The marker is removed so later type checks treat this port as concrete.
				secondPort.removeProperty(p);
			}
			
		}
	}
	
	/**
	 * Special port type handling:
	 * One of the ports has the unknown property for type. Then the type is taken from the other port:
	 * - if the from port is unknown, the type is taken from the to port, with collections added for flattening
	 * - if the to port is unknown, collections are removed for flattening and the type is taken from the from port
	 * Changes are propagated recursively to predecessor or successor ports with unknown type.
	 * @param fromPort the port for which the type translation is called
	 * @param toPort the aim port for translation from AGWL to IWIR port type
	 */
	public static void checkType(AbstractPort fromPort, AbstractPort toPort) {
		// Only one direction is resolved per call. If both ports are unknown or both are known,
		// nothing changes.
		Property fromUnknownProperty = Utils.hasProperty(fromPort.getProperties(),
				PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
		Property toUnknownProperty = Utils.hasProperty(toPort.getProperties(),
				PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
		
		int flattenValue = 0;
		Constraint c = Utils.hasConstraint(fromPort.getConstraints(), "flatten-collection", null);
		if (c != null) {
			// The constraint value must be an integer string, otherwise parseInt throws
			// NumberFormatException.
			flattenValue = Integer.parseInt(c.getValue());
		}
		
		// special handling for loop elements which are of type collection, regardless if flattening is set
		if (fromPort instanceof LoopElement) {
			// add 1 to flatten value
			flattenValue += 1;
		}
		
		if (fromUnknownProperty != null && toUnknownProperty == null) {
			// from port type unknown, to port type already specified
			String newType = toPort.getType().toString();

			// add 'collection/' flatten value times 
			for (int i = 0; i < flattenValue; i++) {
				// For example, a to-type "integer" with flattenValue 2 becomes
				// "collection/collection/integer".
				newType = "collection/" + newType;
			}


			// A result without a collection prefix is left alone, and the "unknown" marker stays
			// on the from port.
			if (newType.startsWith("collection")) {
				// only write collections, singular types were already set
				AGWLTranslator.debug("  --> 1 change type of port " + fromPort.getMyTask().getName() + "/" + fromPort.getName()
						+ " from " + fromPort.getType().toString()
						+ " to " + newType);
				fromPort.setType(newType);
				// The marker is removed before recursing. Each call therefore clears one marker,
				// and the recursion cannot revisit this port through the unknown-check below.
				fromPort.removeProperty(fromUnknownProperty);
				for (AbstractPort predPort : fromPort.getPredecessors()) {
					if (Utils.hasProperty(predPort.getProperties(),
							PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown") != null) {
						// predecessors type unknown as well, apply checkType recursively
						checkType(predPort, fromPort);
					}
				}
			}
		} else if (fromUnknownProperty == null && toUnknownProperty != null) {
			// to port type unknown, from port type already specified
			String newType = fromPort.getType().toString();
			for (int i = 0; i < flattenValue; i++) {
				// Each pass strips one leading "collection/". For example,
				// "collection/collection/file" with flattenValue 1 becomes "collection/file".
				newType = newType.replaceFirst("collection/", "");
			}

			// A simple type is only written to condition ports. Other ports keep the marker in
			// that case.
			if (newType.startsWith("collection")
					// special handling for condition ports, they
					// also needs to be changed if they are simple
					|| Utils.hasProperty(toPort.getProperties(),
							PropertyKeyEnums.PortPropertyKey.COND_PORT.toString(), null) != null) {
				AGWLTranslator.debug("  --> 2 change type of port " + toPort.getMyTask().getName() + "/" + toPort.getName()
						+ " from " + toPort.getType().toString()
						+ " to " + newType);
				toPort.setType(newType);
				// The marker is cleared before visiting successors, so propagation ends once no
				// unknown successors remain.
				toPort.removeProperty(toUnknownProperty);
				for (AbstractPort succPort : toPort.getAllSuccessors()) {
					if (Utils.hasProperty(succPort.getProperties(),
							PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown") != null) {
						// successors type unknown as well, apply checkType recursively
						checkType(toPort, succPort);
					}
				}
			}
		}
	}
}
