/*
 * Describes port data types in the IR, derived from IWIR DataType objects. createIrDataType splits
 * an IWIR type into a base type, a collection nesting level, an innermost element type and an
 * optional custom type name, and keeps the original type alongside. equals,
 * implicitCollectionCastPossible and loopPortMatch compare those fields to decide whether two
 * ports fit together. convertTypeToString yields the text emitted for a type.
 */
package at.ac.zenvinix.iwir2wfr.ir;

import org.telnovel.fgi.iwir.CollectionType;
import org.telnovel.fgi.iwir.DataType;
import org.telnovel.fgi.iwir.SimpleType;

/**
 * A type for the intermediate representation.
 */
public class IrDataType {

	/**
	 * The type enumeration for supported types in the IR.
	 */
	public enum Type {
		/**
		 * The constructor argument is what toString returns; CUSTOMTYPE is emitted through its
		 * custom name instead (see convertTypeToString).
		 */
		IWIRINT("wfr::lwd::iwir_int"), IWIRDOUBLE("wfr::lwd::iwir_double"), IWIRBOOL("wfr::lwd::iwir_bool"), IWIRSTRING("wfr::lwd::iwir_string"), IWIRFILE("wfr::lwd::iwir_file"), IWIRCOLLECTION("__collection"), CUSTOMTYPE("__customtype"), UNKNOWNTYPE("__unknown");

		private String name;

		Type(String name) {
			this.name = name;
		}

		/**
		 * Convert enum to string.
		 * 
		 * @return Representation as string, e.g "wfr::lwd::iwir_int".
		 */
		public String toString() {
			return name;
		}
	}

	// member variables
	/**
	 * The type of the IrDataType.
	 */
	protected Type type;
	/**
	 * The nesting level, in case the datatype is a collection.
	 */
	protected int collectionNestingLevel = 0;
	/**
	 * The type of the data in a collection. Only valid if type is IWIRCOLLECTION.
	 */
	protected Type collectionDataType;
	/**
	 * The name of the type, if no standard iwir type is used. Only valid if type is CUSTOMTYPE.
	 */
	protected String customType;

	/**
	 * The original IWIR type from the IR, in case we need additional information about the type.
	 */
	protected DataType iwirType;

	/**
	 * Constructor, which initializes all member variables.
	 * 
	 * @param type The new type
	 * @param collectionNestingLevel The new nesting level
	 * @param collectionDataType The new collectionDataType
	 * @param customType The new customType
	 * @param iwirType The original IWIR type from the IR, in case we need additional information about the type.
	 */
	public IrDataType(Type type, int collectionNestingLevel, Type collectionDataType, String customType, DataType iwirType) {
		this.type = type;
		this.collectionNestingLevel = collectionNestingLevel;
		this.collectionDataType = collectionDataType;
		this.customType = customType;
		this.iwirType = iwirType;
	}

	/**
	 * Static helper method to create an IrDataType from an IWIR datatype.
	 * 
	 * @param type An IWIR DataType.
	 * @param node An IR node.
	 * @return Returns an IrDataType for the given DataType.
	 */
	public static IrDataType createIrDataType(DataType type, IrNode node) {

		// Called twice with different flags. For a collection, baseType is IWIRCOLLECTION and
		// collectionType is the innermost element type. For a simple type both are the same, e.g.
		// an int gives IWIRINT twice, so collectionDataType is set even for non-collections.
		Type baseType = iwirTypeToIrType(type, false);
		int nestingLevel = 0;
		String customType = null;
		Type collectionType = iwirTypeToIrType(type, true);

		// distinguish different cases:
		if (baseType == Type.IWIRCOLLECTION) { // collection
			CollectionType ct = (CollectionType) type;
			nestingLevel = ct.getNestingLevel();
			// For collections, the custom name is taken from the element type, so a list of a
			// custom type keeps its name.
			customType = getCustomType(type, true);
		} else if (baseType == Type.CUSTOMTYPE) { // custom
			// Standard simple types leave customType null, which equals treats as matching any
			// custom name.
			customType = getCustomType(type, false);
		}

		// finally: create IrDatatype with all gathered information
		return new IrDataType(baseType, nestingLevel, collectionType, customType, type);
	}

	/**
	 * Convert IWIR types to IR types.
	 * 
	 * @param type DataType to convert.
	 * @param collectionType Check whether the basic type of a collection should be returned.
	 * @return Returns the specific type, i.e. iwir type.
	 */
	public static Type iwirTypeToIrType(DataType type, boolean collectionType) {

		Type ret = Type.UNKNOWNTYPE;
		DataType t = type;

		if (type instanceof CollectionType) { // handle collection types
			// With the flag false, any collection, however deep, is just IWIRCOLLECTION.
			if (!collectionType) { // type
				return Type.IWIRCOLLECTION;
			} else { // collectionType
				t = ((CollectionType) t).getType();
			}
		}
		// Only reached with the flag true; each call strips one level, e.g. a list of list of
		// double recurses once and yields IWIRDOUBLE.
		if (t instanceof CollectionType) { // recursive call for nested collection types
			return iwirTypeToIrType(t, collectionType);
		}

		// t is not a collection:
		SimpleType st = (SimpleType) t;

		switch (st.getType()) {
			case STRING:
				ret = Type.IWIRSTRING;
				break;
			case INTEGER:
				ret = Type.IWIRINT;
				break;
			case DOUBLE:
				ret = Type.IWIRDOUBLE;
				break;
			case FILE:
				ret = Type.IWIRFILE;
				break;
			case BOOLEAN:
				ret = Type.IWIRBOOL;
				break;
			case CUSTOM:
				ret = Type.CUSTOMTYPE;
				break;
			// Unmatched simple types stay UNKNOWNTYPE.
			default:
				break;
		}

		return ret;
	}

	/**
	 * Get custom type from IWIR data type. Only applicable to custom types.
	 * 
	 * @param type DataType from IR.
	 * @param collectionType Check whether the custom type of a collection should be returned.
	 * @return Return the custom type of the parameter type.
	 */
	public static String getCustomType(DataType type, boolean collectionType) {

		SimpleType st = null;
		if (type instanceof CollectionType) { // handle collection types
			if (!collectionType) { // type
				// createIrDataType only calls this with true for collections, so this branch
				// serves other callers.
				return null;
			} else { // collectionType
				// Relies on the library's getSimpleType to reach the element type of the
				// collection.
				st = type.getSimpleType();
			}
		} else {
			st = (SimpleType) type;
		}

		// simple types and type of collection:
		return st.getCustomType();
	}

	/**
	 * Getter for type.
	 * 
	 * @return The type of an IrDataType.
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Setter for type. Sets the new type.
	 * 
	 * @param type The new type.
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Getter for collectionNestingLevel. Only valid if type is IWIRCOLLECTION.
	 * 
	 * @return The collectionNestingLevel of this IrDataType.
	 */
	public int getCollectionNestingLevel() {
		return collectionNestingLevel;
	}

	/**
	 * Setter for collectionNestingLevel. Sets the new nesting level.
	 * 
	 * @param collectionNestingLevel The new nesting level.
	 */
	public void setCollectionNestingLevel(int collectionNestingLevel) {
		this.collectionNestingLevel = collectionNestingLevel;
	}

	/**
	 * Getter for collectionDataType. Only valid if type is IWIRCOLLECTION.
	 * 
	 * @return The collectionDataType of this IrDataType.
	 */
	public Type getCollectionDataType() {
		return collectionDataType;
	}

	/**
	 * Setter for collectionDataType. Sets the new collection data type.
	 * 
	 * @param collectionDataType The new collectionDataType.
	 */
	public void setCollectionDataType(Type collectionDataType) {
		this.collectionDataType = collectionDataType;
	}

	/**
	 * Getter for customType. Only valid if type is CUSTOMTYPE.
	 * 
	 * @return The customType of this IrDataType.
	 */
	public String getCustomType() {
		return customType;
	}

	/**
	 * Setter for customType. Sets the new custom type.
	 * 
	 * @param customType The new customType.
	 */
	public void setCustomType(String customType) {
		this.customType = customType;
	}

	/**
	 * Getter for iwirType.
	 * 
	 * @return The iwirType of this IrDataType.
	 */
	public DataType getIwirType() {
		return iwirType;
	}

	/**
	 * Setter for iwirType. Sets the new IWIR datatype.
	 * 
	 * @param iwirType The new iwirType.
	 */
	public void setIwirType(DataType iwirType) {
		this.iwirType = iwirType;
	}

	/**
	 * Convert the current Type to a String.
	 * 
	 * @return Returns the type as string.
	 */
	public String convertTypeToString() {

		// check if type is custom type
		if (type == Type.CUSTOMTYPE) {
			// May return null if a CUSTOMTYPE instance was built without a custom name.
			return getCustomType();
		}

		return type.toString();
	}

	/**
	 * Check equality of IrDataType.
	 * 
	 * @param obj The Object to check equality for.
	 * @return true, if the Object is an IrDataType and this is equal to the parameter, false otherwise.
	 */
	public boolean equals(Object obj) {

		if (obj instanceof IrDataType) {

			IrDataType tobj = (IrDataType) obj;

			// 3 cases: default, collection, custom
			if (this.type == tobj.type && this.collectionNestingLevel == tobj.collectionNestingLevel && this.collectionDataType == tobj.collectionDataType && (this.customType == null || this.customType.equals(tobj.customType))) {
				return true;
			} else {
				return false;
			}
		}
		// For a non-IrDataType argument this is the identity check from Object, which is false
		// unless obj is this object.
		return super.equals(obj);
	}

	/**
	 * Check whether an implicit collection cast is possible.
	 * 
	 * @param obj The object to check for implicit cast.
	 * @return true, if a transition from this to the object is possible (implicit cast), false otherwise.
	 */
	public boolean implicitCollectionCastPossible(Object obj) {

		if (obj instanceof IrDataType) {

			IrDataType tobj = (IrDataType) obj;

			// this need to be a collection type, the tobj needs to be a value type
			if (this.type == Type.IWIRCOLLECTION && this.collectionNestingLevel - 1 == tobj.collectionNestingLevel && this.collectionDataType == tobj.collectionDataType) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Static helper method to match ports in a loop back-edge.
	 * 
	 * @param from The port creating the back-edge.
	 * @param to The inside port of the loop.
	 * @return Returns true, if the two parameters form a valid back edge loop, false otherwise.
	 */
	public static boolean loopPortMatch(IrPort from, IrPort to) {

		if (from.getDataType().collectionNestingLevel == 1) {
			// only one collection: input type has to be collection, output value
			if (to.getDataType().collectionNestingLevel == 0 && from.getDataType().collectionDataType == to.getDataType().type) {
				return true;
			} else {
				return false;
			}
		} else if (from.getDataType().collectionNestingLevel > 1) {
			// more than one collection: both ports are collections
			if (to.getDataType().collectionNestingLevel == from.getDataType().collectionNestingLevel - 1 && from.getDataType().collectionDataType == to.getDataType().collectionDataType) {
				return true;
			} else {
				return false;
			}
		} else {
			// A from port with nesting level 0 or below always throws, so callers must pass a
			// collection as the back-edge source.
			throw new RuntimeException("Not implemented");
		}
	}
}
