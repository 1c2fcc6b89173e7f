package org.telnovel.fgi.iwir.condition;

/**
 * The token kinds of the condition language: the operators, the parentheses and the literal and
 * port kinds, with the texts they are read from and printed as.
 */
public enum ConditionToken {
	OR, AND, NOT, EQ, NEQ, GT, GTE, LT, LTE, LP, RP, INT, DOUBLE, BOOL, STRING, PORT;

	/**
	 * Classifies the text of one token. Operators and keywords come first (the ordering operators
	 * also in their XML-escaped forms), then a quoted string, an integer, a decimal number, a
	 * boolean and last a port name.
	 * @throws ConditionParseException for a text that is no token, such as an unclosed quote
	 */
	public static ConditionToken parseToken(String s) {
		if(s.equals("or"))
			return OR;
		if(s.equals("and"))
			return AND;
		if(s.equals("not"))
			return NOT;
		if(s.equals("="))
			return EQ;
		if(s.equals("!="))
			return NEQ;
		if(s.equals(">") || s.equals("&gt;"))
			return GT;
		if(s.equals(">=") || s.equals("&gt;="))
			return GTE;
		if(s.equals("<") || s.equals("&lt;"))
			return LT;
		if(s.equals("<=") || s.equals("&lt;="))
			return LTE;
		if(s.equals("("))
			return LP;
		if(s.equals(")"))
			return RP;
		if(s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
			return STRING;
		if(isInteger(s))
			return INT;
		if(isDouble(s))
			return DOUBLE;
		if(isBoolean(s))
			return BOOL;
		if(s.matches("[^\\s\"()]+"))
			return PORT;
		throw new ConditionParseException("illegal token: " + s);
	}

	/**
	 * The text that parseToken reads back as t; literal and port kinds have no fixed text and
	 * give their kind name.
	 */
	public static String toString(ConditionToken t) {
		switch(t) {
		case OR:
			return "or";
		case AND:
			return "and";
		case NOT:
			return "not";
		case EQ:
			return "=";
		case NEQ:
			return "!=";
		case GT:
			return ">";
		case GTE:
			return ">=";
		case LT:
			return "<";
		case LTE:
			return "<=";
		case LP:
			return "(";
		case RP:
			return ")";
		default:
			return t.name();
		}
	}

	/**
	 * True for the operators and the parentheses, false for literals and ports.
	 */
	public static boolean isOperator(ConditionToken t) {
		switch(t) {
		case INT:
		case DOUBLE:
		case BOOL:
		case STRING:
		case PORT:
			return false;
		default:
			return true;
		}
	}

	/**
	 * True when s is a decimal int that Integer.parseInt reads.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when s is a decimal number, with an optional fraction and exponent.
	 */
	public static boolean isDouble(String s) {
		return s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	/**
	 * True for true and false.
	 */
	public static boolean isBoolean(String s) {
		return s.equals("true") || s.equals("false");
	}
}
