package org.telnovel.fgi.iwir;

/**
 * A standard simple type or a custom type known by its name.
 */
public class SimpleType extends DataType {

	/**
	 * The kinds of simple types.
	 */
	public enum ConcreteType {
		STRING, INTEGER, DOUBLE, FILE, BOOLEAN, CUSTOM
	}

	/** The type {@code string}. */
	public static final SimpleType STRING = new SimpleType(ConcreteType.STRING);
	/** The type {@code integer}. */
	public static final SimpleType INTEGER = new SimpleType(ConcreteType.INTEGER);
	/** The type {@code double}. */
	public static final SimpleType DOUBLE = new SimpleType(ConcreteType.DOUBLE);
	/** The type {@code file}. */
	public static final SimpleType FILE = new SimpleType(ConcreteType.FILE);
	/** The type {@code boolean}. */
	public static final SimpleType BOOLEAN = new SimpleType(ConcreteType.BOOLEAN);

	static final SimpleType[] STANDARD = { STRING, INTEGER, DOUBLE, FILE, BOOLEAN };

	private ConcreteType type;
	private String customType;

	private SimpleType(ConcreteType type) {
		this.type = type;
	}

	SimpleType(String customType) {
		this.type = ConcreteType.CUSTOM;
		this.customType = customType;
	}

	/**
	 * @return the kind of this type
	 */
	public ConcreteType getType() {
		return type;
	}

	/**
	 * @return the name of a custom type, null for a standard type
	 */
	public String getCustomType() {
		return customType;
	}

	/**
	 * @return this type
	 */
	@Override
	public SimpleType getSimpleType() {
		return this;
	}

	/**
	 * @return the lower-case kind, or the custom name
	 */
	@Override
	public String toString() {
		return type == ConcreteType.CUSTOM ? customType : type.name().toLowerCase();
	}
}
