package org.telnovel.fgi.iwir;

/**
 * A collection of elements of one type.
 */
public class CollectionType extends DataType {

	private DataType type;

	/**
	 * @param type the element type
	 */
	public CollectionType(DataType type) {
		this.type = type;
	}

	/**
	 * @return the element type, one level down
	 */
	public DataType getType() {
		return type;
	}

	/**
	 * @return the number of collection levels
	 */
	public int getNestingLevel() {
		return type instanceof CollectionType ? ((CollectionType) type).getNestingLevel() + 1 : 1;
	}

	/**
	 * @return the innermost element type
	 */
	@Override
	public SimpleType getSimpleType() {
		return type.getSimpleType();
	}

	/**
	 * @return {@code collection/} followed by the element type
	 */
	@Override
	public String toString() {
		return "collection/" + type.toString();
	}
}
