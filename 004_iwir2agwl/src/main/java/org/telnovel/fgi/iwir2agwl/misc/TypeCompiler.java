/*
 * Maps IWIR data types to AGWL type names: every collection becomes agwl:collection, and simple
 * types become XML Schema names or agwl:file. An unmapped concrete type raises AssertionError.
 */
package org.telnovel.fgi.iwir2agwl.misc;

import org.telnovel.fgi.iwir.CollectionType;
import org.telnovel.fgi.iwir.DataType;
import org.telnovel.fgi.iwir.SimpleType;

public class TypeCompiler {
	private TypeCompiler() {
	}

	/**
	 * A collection's element type is not inspected.
	 */
	public static String compile(DataType _type) {
		if (_type instanceof CollectionType) {
			return "agwl:collection";
		} else {
			return compile(_type.getConcreteType());
		}
	}

	public static String compile(SimpleType _type) {
		return compile(_type.getConcreteType());
	}

	public static String compile(SimpleType.ConcreteType _type) {
		switch (_type) {
		case STRING:
			return "xs:string";
		case BOOLEAN:
			return "xs:boolean";
		case INTEGER:
			return "xs:integer";
		case DOUBLE:
			return "xs:float";
		case FILE:
			return "agwl:file";
		default:
			throw new AssertionError("undefined type");
		}
	}
}
