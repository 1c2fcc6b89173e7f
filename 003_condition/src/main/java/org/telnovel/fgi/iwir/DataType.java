package org.telnovel.fgi.iwir;

/**
 * The type of a port: a {@link SimpleType} or a {@link CollectionType}.
 */
public abstract class DataType {

	private static final String COLLECTION = "collection/";

	/**
	 * @return this type if simple, else the innermost element type
	 */
	public abstract SimpleType getSimpleType();

	/**
	 * @return the kind of the innermost simple type
	 */
	public SimpleType.ConcreteType getConcreteType() {
		return getSimpleType().getType();
	}

	/**
	 * @return the type string, e.g. {@code integer} or {@code collection/file}
	 */
	public abstract String toString();

	/**
	 * Parses a type string as written by {@link #toString()}; an unknown name is a custom type.
	 */
	static DataType parse(String type) {
		if (type.startsWith(COLLECTION)) {
			return new CollectionType(parse(type.substring(COLLECTION.length())));
		}
		for (SimpleType t : SimpleType.STANDARD) {
			if (t.toString().equals(type)) {
				return t;
			}
		}
		return new SimpleType(type);
	}
}
