/*
 * Parses a condition text into a binary expression tree and evaluates that tree to a boolean.
 * createAST drives a recursive-descent parser over a ConditionScannr, with one method per
 * precedence level from OR, the loosest, down to factor; each level builds left-associative
 * operator nodes. Before evaluation, replacePorts rewrites port leaves in place with typed values
 * looked up in a map. evalNodeHelper then folds the tree bottom-up, using implicitCast to coerce
 * operands of different kinds and castToBoolean to reduce values to booleans. getCondition turns a
 * tree back into text, and flatten and split break it into lists of nodes.
 */
package org.telnovel.fgi.iwir.condition;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConditionNode {
	/**
	 * Inner nodes hold an operator here, and leaves hold the literal kind (INT, DOUBLE, BOOL,
	 * STRING, PORT). Each literal kind uses only its matching value field below. The cast methods
	 * keep that pairing by clearing the old field when they switch the kind.
	 */
	private ConditionToken type;
	
	private Integer num;
	private Double dob;
	private Boolean bool;
	private String string;
	private String port;
	
	/**
	 * Binary operators use both children. NOT and LP, a parenthesised group, use only left, and
	 * literals use neither.
	 */
	private ConditionNode left, right;
	
	public ConditionNode(ConditionToken op) {
		type = op;
	}
	public ConditionNode(Integer num) {
		type = ConditionToken.INT;
		this.num = num;
	}
	public ConditionNode(Double dob) {
		type = ConditionToken.DOUBLE;
		this.dob = dob;		
	}
	public ConditionNode(Boolean bool) {
		type = ConditionToken.BOOL;
		this.bool = bool;
	}
	
	/**
	 * STRING and PORT share this constructor because both carry text, which goes to string or port
	 * accordingly. Any other token is rejected with ConditionParseException.
	 */
	public ConditionNode(ConditionToken type, String string) {
		switch(type) {
		case STRING:
			this.type = ConditionToken.STRING;
			this.string = string;
			break;
		case PORT:
			this.type = ConditionToken.PORT;
			this.port = string;
			break;
		default:
			throw new ConditionParseException(new IllegalArgumentException("unexpected Token"));
		}
	}
	
	/**
	 * Makes a deep copy: children are copied recursively through this same constructor, so the
	 * copy shares no child nodes with the source.
	 */
	public ConditionNode(ConditionNode node) {
		bool = node.bool;
		dob = node.dob;
		left = (node.left == null) ? null : new ConditionNode(node.getLeft());
		right = (node.right == null) ? null : new ConditionNode(node.getRight());
		num = node.num;
		port = node.port;
		string = node.string;
		type = node.type;
	}
	
	/**
	 * condition consumes as much input as the grammar allows, and checkRemainingTokens then throws
	 * if tokens are left. For example, a > 1 2 fails instead of silently dropping the trailing 2.
	 */
	public static ConditionNode createAST(String condition) {
		ConditionScannr scannr = new ConditionScannr(condition);
		ConditionNode res = condition(scannr);
		scannr.checkRemainingTokens();
		return res;
	}
	
	
	
	
	/**
	 * Each pass of the loop makes the tree built so far the left child of a new OR node, so x OR y
	 * OR z becomes OR(OR(x, y), z).
	 */
	private static ConditionNode condition(ConditionScannr scannr) {
		ConditionNode tmp;
		tmp = conjunction(scannr);
		
		while(scannr.getToken().equals(ConditionToken.OR)) {
			ConditionNode ntmp = new ConditionNode(ConditionToken.OR);
			scannr.match(ConditionToken.OR);
			ntmp.setLeft(tmp);
			ntmp.setRight(conjunction(scannr));
			tmp = ntmp;
		}
		return tmp;
	}
	
	/**
	 * Uses the same loop as condition one level tighter, so AND binds before OR: x OR y AND z
	 * parses as OR(x, AND(y, z)).
	 */
	private static ConditionNode conjunction(ConditionScannr scannr) {
		ConditionNode tmp;
		tmp = equation(scannr);
		while(scannr.getToken().equals(ConditionToken.AND)) {
			ConditionNode ntmp = new ConditionNode(ConditionToken.AND);
			scannr.match(ConditionToken.AND);
			ntmp.setLeft(tmp);
			ntmp.setRight(equation(scannr));
			tmp = ntmp;
		}
		return tmp;
	}
	
	/**
	 * EQ and NEQ bind looser than comparisons, so x GT 1 EQ y parses as EQ(GT(x, 1), y).
	 */
	private static ConditionNode equation(ConditionScannr scannr) {
		ConditionNode tmp;
		tmp = comparison(scannr);
		while(scannr.getToken().equals(ConditionToken.EQ) || scannr.getToken().equals(ConditionToken.NEQ)) {
			ConditionToken t = scannr.getToken();
			ConditionNode ntmp = new ConditionNode(t);
			scannr.match(t);
			ntmp.setLeft(tmp);
			ntmp.setRight(comparison(scannr));
			tmp = ntmp;			
		}
		return tmp;
	}
	
	private static ConditionNode comparison(ConditionScannr scannr) {
		ConditionNode tmp;
		tmp = factor(scannr);
		
		while(
			scannr.getToken().equals(ConditionToken.GT) || 
			scannr.getToken().equals(ConditionToken.GTE) || 
			scannr.getToken().equals(ConditionToken.LT) || 
			scannr.getToken().equals(ConditionToken.LTE)) {
				
			ConditionToken t = scannr.getToken();
			ConditionNode ntmp = new ConditionNode(t);
			scannr.match(t);
			ntmp.setLeft(tmp);
			ntmp.setRight(factor(scannr));
			tmp = ntmp;
		}
		return tmp;
	}
	
	/**
	 * NOT applies to a single factor, so NOT x EQ y parses as EQ(NOT(x), y). Each literal leaf
	 * takes the scanner's current value, which must be read before match advances to the next
	 * token.
	 */
	private static ConditionNode factor(ConditionScannr scannr) {
		ConditionNode tmp;
		if(scannr.getToken().equals(ConditionToken.NOT)) {
			tmp = new ConditionNode(ConditionToken.NOT);
			scannr.match(ConditionToken.NOT);
			tmp.setLeft(factor(scannr));
			return tmp;
		}
		switch(scannr.getToken()) {
		case INT:
			tmp = new ConditionNode(scannr.getCurrNum());
			scannr.match(ConditionToken.INT);
			return tmp;
		case DOUBLE:
			tmp = new ConditionNode(scannr.getCurrDouble());
			scannr.match(ConditionToken.DOUBLE);
			return tmp;
		case BOOL:
			tmp = new ConditionNode(scannr.getCurrBool());
			scannr.match(ConditionToken.BOOL);
			return tmp;
		case STRING:
			tmp = new ConditionNode(ConditionToken.STRING, scannr.getCurrString());
			scannr.match(ConditionToken.STRING);
			return tmp;
		case PORT:
			tmp = new ConditionNode(ConditionToken.PORT, scannr.getCurrPort());
			scannr.match(ConditionToken.PORT);
			return tmp;
		// Parentheses are kept as an LP node whose left child is the inner condition, so
		// getCondition can print them again; evaluation passes straight through it.
		case LP:
			scannr.match(ConditionToken.LP);
			tmp = new ConditionNode(ConditionToken.LP);
			tmp.left = condition(scannr);
			scannr.match(ConditionToken.RP);
			return tmp;
		default:
			throw new ConditionParseException("illegal factor");	
		}
	}
	
	
	public static List<ConditionNode> flatten(ConditionNode node) {
		List<ConditionNode> res = new LinkedList<ConditionNode>();
		flattenAux(node, res);
		return res;
	}
	
	// collects copies of all nodes in in-order sequence, each without its children
	private static void flattenAux(ConditionNode node, List<ConditionNode> res) {
	    // Each entry is a copy made with the copy constructor, whose children are then cut off.
	    // For GT(a, 1) the list holds the port a, a bare GT node and the INT 1, in the same order
	    // getCondition prints them.
	    if(node.getLeft() != null)
	      flattenAux(node.getLeft(), res);    
	    
	    if(node != null) {
	      ConditionNode tmp = new ConditionNode(node);
	      tmp.left = null;
	      tmp.right = null;
	      res.add(tmp);
	    }

	    if(node.getRight() != null)
	      flattenAux(node.getRight(), res);
	}
	
	
	/**
	 * Breaks the tree at each node whose operator is token and returns the other operator
	 * subtrees. Matching nodes lose their children in place, so the input tree is changed. Leaves
	 * directly under a split node are dropped, and inner nodes of a kept subtree are added before
	 * it. Split at AND, the tree AND(EQ(a, 1), OR(GT(b, 2), c)) gives EQ(a, 1), GT(b, 2), OR(GT(b,
	 * 2), c). A non-matching root that is not a leaf is added itself, and a leaf root gives an
	 * empty list.
	 */
	public static List<ConditionNode> split(ConditionNode node, ConditionToken token) {
		List<ConditionNode> res = new LinkedList<ConditionNode>();
		splitAux(node, token, res);
		return res;
	}
	
	// add constraint nodes and remove them from the split node
	private static void splitAux(ConditionNode node, ConditionToken token, List<ConditionNode> res) {
		// A child link is cut only after that child has been searched, so the subtrees already
		// collected stay whole; only the token nodes lose their links.
		if(node != null && node.getOp() == token) {
			splitAux(node.getLeft(), token, res); 
			node.left = null;
			splitAux(node.getRight(), token, res);
			node.right = null;
		} else if(node != null && !isLeaf(node)) {
			splitAux(node.getLeft(), token, res);
			splitAux(node.getRight(), token, res);
			res.add(node);
		}
	}
	
	public static void printInOrder(ConditionNode n) {
		if(n.left != null)
		printInOrder(n.left);
		System.out.println(nodeToString(n));
		if(n.right != null)
		printInOrder(n.right);
	}
	
	public static void printPreOrder(ConditionNode n) {
		printPreOrder(n, 1);
	}
	
	/**
	 * Each child line is preceded by indent spaces, one more per level, so depth shows as leading
	 * blanks.
	 */
	private static void printPreOrder(ConditionNode n, int indent) {	
		System.out.println(nodeToString(n));
		if(n.left != null) {
			printIndent(indent);
			printPreOrder(n.left, indent + 1);
		}
		if(n.right != null) {
			printIndent(indent);
			printPreOrder(n.right, indent + 1);
		}
	}
	
	private static void printIndent(int i) {
		for(int j = i; j > 0; j--)
			System.out.print(" ");
	}
	
	/**
	 * Every emitted part ends with a space, so the final trim removes the trailing one.
	 */
	public static String getCondition(ConditionNode n) {		
		StringBuffer sb = new StringBuffer();
		getCondition(n, sb);
		return sb.toString().trim();
	}
	
	private static void getCondition(ConditionNode n, StringBuffer sb) {
		// An LP node prints both brackets around its left child, so parentheses from the parsed
		// text reappear. NOT prints its keyword before its operand, and every other node prints
		// left child, itself, right child.
		if(n.type != null && n.type.equals(ConditionToken.LP)) {
			sb.append(ConditionToken.toString(ConditionToken.LP) + " ");
			if(n.left != null)
				getCondition(n.left, sb);
			sb.append(ConditionToken.toString(ConditionToken.RP) + " ");
		} else if(n.type != null && n.type.equals(ConditionToken.NOT)) {
			sb.append((ConditionToken.toString(ConditionToken.NOT) + " "));
			if(n.left != null)
				getCondition(n.left, sb);
			if(n.right != null)
				getCondition(n.right, sb);
		} else {	
			if(n.left != null)
				getCondition(n.left, sb);
			sb.append(nodeToStringPlain(n));
			if(n.right != null)
				getCondition(n.right, sb);
		}
	}
	
	public static void printCondition(ConditionNode n) {
		System.out.println(getCondition(n));
	}
	
	@Override
	public String toString() {
		return getCondition(this);
	}
	
	/**
	 * This debug form lists only the fields that are set, so leaves show their value and operators
	 * show just op.
	 */
	private static String nodeToString(ConditionNode n) {
		return "Node [" + 
				((n.type != null) ? "op=" + n.type + ", " : "") + 
				((n.num != null) ? "num=" + n.num + ", " : "") + 
				((n.dob != null) ? "dob=" + n.dob + ", " : "") + 
				((n.bool != null) ? "bool=" + n.bool + ", " : "") + 
				((n.string != null) ? "string=" + n.string + ", " : "") + 
				((n.port != null) ? "port=" + n.port + " " : "") + 
				"]";
	}
	
	/**
	 * Operator nodes contribute only their token text and leaves only their value. Strings are
	 * wrapped in quotes again, matching the quotes the scanner stripped.
	 */
	private static String nodeToStringPlain (ConditionNode n) {
		return 
				((n.type != null && ConditionToken.isOperator(n.type)) ? ConditionToken.toString(n.type) + " " : "") + 
				((n.num != null) ? n.num + " " : "") + 
				((n.dob != null) ? n.dob + " " : "") + 
				((n.bool != null) ? n.bool + " " : "") + 
				((n.string != null) ? "\"" + n.string + "\" " : "") + 
				((n.port != null) ? n.port + " " : "");	
	}
	
	/**
	 * Builds a node from subtrees that already exist. A missing operand is rejected with
	 * ConditionParseException wrapping NullPointerException, and op is used as given.
	 */
	protected static ConditionNode createBinOp(ConditionNode left, ConditionToken op, ConditionNode right) {
		if(left == null || right == null) 
			throw new ConditionParseException(new NullPointerException());
		ConditionNode tmp = new ConditionNode(op);
		tmp.setLeft(left);
		tmp.setRight(right);
		return tmp;
	}
	
	protected static ConditionNode createNotOp(ConditionNode left) {
		if(left == null)
			throw new ConditionParseException(new NullPointerException());
		ConditionNode tmp = new ConditionNode(ConditionToken.NOT);
		tmp.setLeft(left);
		return tmp;
	}
	
	/**
	 * Builds the same LP shape that factor creates for a parenthesised group.
	 */
	protected static ConditionNode createParenOp(ConditionNode left) {
		if(left == null)
			throw new ConditionParseException(new NullPointerException());
		ConditionNode tmp = new ConditionNode(ConditionToken.LP);
		tmp.setLeft(left);
		return tmp;
	}
	
	public ConditionToken getOp() {
		return type;
	}
	
	public Integer getNum() {
		return this.num;
	}
	
	public void setNum(Integer i) {
		// Like every setter here, this one accepts a value only for its matching literal kind, so
		// a node's value never disagrees with its type; any other kind throws
		// IllegalStateException.
		if(type != ConditionToken.INT)
			throw new IllegalStateException();
		this.num = i;
	}
	
	public Double getDob() {
		return dob;
	}
	
	public void setDob(Double d) {
		if(type != ConditionToken.DOUBLE)
			throw new IllegalStateException();
		this.dob = d;
	}
	
	public Boolean getBool() {
		return bool;
	}
	
	public void setBool(Boolean b) {
		if(type != ConditionToken.BOOL)
			throw new IllegalStateException();
		this.bool = b;
	}
	
	public String getString() {
		return string;
	}
	
	public void setString(String s) {
		if(type != ConditionToken.STRING)
			throw new IllegalStateException();
		this.string = s;
	}
	
	public ConditionNode getLeft() {
		return left;
	}
	
	public ConditionNode getRight() {
		return right;
	}
	
	public String getPort() {
		return this.port;
	}
	
	public void setPort(String p) {
		if(this.type != ConditionToken.PORT)
			throw new IllegalStateException();
		this.port = p;
	}
	
	public static boolean isLeaf(ConditionNode n) {
		// Returns false for null, so a missing child is not treated as a leaf.
		if(n == null)
			return false;
		return (n.left == null && n.right == null);
	}
	
	public void setLeft(ConditionNode left) {
		this.left = left;
	}
	
	public void setRight(ConditionNode right) {
		this.right = right;
	}
	
	/**
	 * Works children first and changes nodes in place; the return value is the same node. Each
	 * port value is classified with ConditionToken.parseToken and parsed into the matching field.
	 * A STRING value loses its first and last character, the quotes. An unknown port name, or a
	 * value of any other token kind, throws ConditionParseException.
	 */
	protected static ConditionNode replacePorts(ConditionNode n, Map<String, String> valMap) {
		if(n.left != null)
			replacePorts(n.left, valMap);
		if(n.right != null)
			replacePorts(n.right, valMap);
		if(n.type == ConditionToken.PORT) {
			if(!valMap.containsKey(n.port))
				throw new ConditionParseException("no such port defined");
			String s = valMap.get(n.port);
			ConditionToken t = ConditionToken.parseToken(s);
			switch(t) {
			case STRING:
				s = s.substring(1, s.length() - 1);
				n.type = ConditionToken.STRING;
				n.string = s;
				n.port = null;
				return n;
			case INT:
				n.type = ConditionToken.INT;
				n.num = Integer.parseInt(s);
				n.port = null;
				return n;
			case DOUBLE:
				n.type = ConditionToken.DOUBLE;
				n.dob = Double.parseDouble(s);
				n.port = null;
				return n;
			case BOOL:
				n.type = ConditionToken.BOOL;
				n.bool = Boolean.parseBoolean(s);
				n.port = null;
				return n;
			default:
				throw new ConditionParseException("unexpected token");	
			}
		}
		return n;
	}
	
	/**
	 * Because replacePorts and the casts change the tree in place, the tree holds values instead
	 * of ports afterwards. A later call with another map therefore still uses the values from the
	 * first call.
	 */
	static boolean evalNode(ConditionNode n, Map<String, String> valMap) {
		ConditionNode r = replacePorts(n, valMap);
		r = evalNodeHelper(r);
		r.castToBoolean();		
		return r.getBool();
	}
	
	/**
	 * Takes no value map, so any PORT leaf still in the tree ends in ConditionParseException: no
	 * cast, comparison or equality check accepts PORT.
	 */
	public static boolean evalNode(ConditionNode n) {
		ConditionNode r = evalNodeHelper(n);
		r.castToBoolean();
		return r.getBool();
	}
	
	/**
	 * Leaves are returned as the same object, so casts applied to them later change the original
	 * tree, while each operator yields a new BOOL leaf. There is no short-circuit: both sides of
	 * AND and OR are always evaluated, so an error on the right throws even when the left already
	 * decides the result.
	 */
	private static ConditionNode evalNodeHelper(ConditionNode n) {
		if(isLeaf(n))
			return n;
		if(n.type == null || !ConditionToken.isOperator(n.type))
			throw new ConditionParseException("invalid AST: operator expected: " + n);
		if(n.type == ConditionToken.NOT) {
			ConditionNode left = evalNodeHelper(n.getLeft());
			left.castToBoolean();
			return new ConditionNode(!left.bool);
		}
		if(n.type == ConditionToken.LP) {
			return evalNodeHelper(n.getLeft());
		}
		ConditionNode left, right;
		left = evalNodeHelper(n.getLeft());
		right = evalNodeHelper(n.getRight());
		// After this call both operands have the same kind, which compare and equalityCheck
		// require.
		implicitCast(left, right);
		int i;
		switch(n.type) {
		case EQ:
			return new ConditionNode(equalityCheck(left, right));
		case NEQ:
			return new ConditionNode(inequalityCheck(left, right));
		case GT: 
			i = compare(left, right);
			return (i > 0) ? new ConditionNode(true) : new ConditionNode(false);
		case GTE: 
			i = compare(left, right);
			return (i >= 0) ? new ConditionNode(true) : new ConditionNode(false);
		case LT:
			i = compare(left, right);
			return (i < 0) ? new ConditionNode(true) : new ConditionNode(false);
		case LTE:
			i = compare(left, right);
			return (i <= 0) ? new ConditionNode(true) : new ConditionNode(false);
		// The operands have already gone through implicitCast. For example, 2 AND 0.5 first
		// becomes 2.0 and 0.5, then true AND true, which is true.
		case AND:
			left.castToBoolean();
			right.castToBoolean();
			return new ConditionNode(left.bool && right.bool);
		case OR:
			left.castToBoolean();
			right.castToBoolean();
			return new ConditionNode(left.bool || right.bool);
		default:
			throw new ConditionParseException("assert: unexpected token");
		}
	}
	
	/**
	 * Only STRING (via String.compareTo), INT and DOUBLE can be ordered, so BOOL operands of GT,
	 * GTE, LT or LTE throw ConditionParseException.
	 */
	private static int compare(ConditionNode left, ConditionNode right) {
		if(left.type != right.type)
			throw new ConditionParseException("assert: different types");
		switch(left.type) {
		case STRING:
			return (left.string).compareTo(right.string);
		case INT:
			return left.num.compareTo(right.num);
		case DOUBLE:
			return left.dob.compareTo(right.dob);
		default:
			throw new ConditionParseException("assert: unexpected token");
		}
	}
	
	/**
	 * Unlike compare, this also accepts BOOL. Values are compared with equals on the boxed
	 * objects, so DOUBLE equality is exact.
	 */
	private static Boolean equalityCheck(ConditionNode left, ConditionNode right) {
		if(left.type != right.type)
			throw new ConditionParseException("assert: different types");
		switch(left.type) {
		case STRING:
			return left.string.equals(right.string);
		case INT:
			return left.num.equals(right.num);
		case DOUBLE:
			return left.dob.equals(right.dob);
		case BOOL:
			return left.bool.equals(right.bool);
		default:
			throw new ConditionParseException("assert: unexpected token");
		}
	}
	
	private static Boolean inequalityCheck(ConditionNode left, ConditionNode right) {
		return !equalityCheck(left,right);
	}
	
	/**
	 * Converts this node to BOOL in place by truthiness; PORT and operator nodes throw.
	 */
	private void castToBoolean() {
		switch(this.type) {
		case STRING:
			stringToBoolean();
			return;
		case INT:
			integerToBoolean();
			return;
		case DOUBLE:
			doubleToBoolean();
			return;
		case BOOL:
			return;
		default:
			throw new ConditionParseException("assert: unexpected token");
		}
	}
	
	/**
	 * Mutates one or both operands until they share a kind. A STRING on the left is first
	 * converted by its content and the call repeats. Otherwise the left kind decides: a STRING on
	 * the right is parsed as the left's number type, an INT next to a DOUBLE is widened, and
	 * anything meeting BOOL becomes BOOL. Order matters: 1 EQ "abc" throws because
	 * Integer.parseInt rejects abc, while a left string that none of the checks accept falls back
	 * to truthiness.
	 */
	private static void implicitCast(ConditionNode left, ConditionNode right) {
		if(left.type == right.type)
			return;
		
		switch(left.type) {	
		case STRING:
			if(ConditionToken.isInteger(left.string)) {
				left.stringToInteger();
			} else if(ConditionToken.isDouble(left.string)) {
				left.stringToDouble();
			} else if(ConditionToken.isBoolean(left.string)) {
				left.stringToBoolean();
			} else {
				//default
				left.stringToBoolean();
			}
			implicitCast(left, right);
			return;
		case INT:
			switch(right.type) {
			case STRING:
				right.stringToInteger();
				return;
			case DOUBLE:
				left.integerToDouble();
				return;
			case BOOL:
				left.integerToBoolean();
				return;
			default:
				throw new ConditionParseException("assert: unexpected token");
			}
		case DOUBLE:
			switch(right.type) {
			case STRING:
				right.stringToDouble();
				return;
			case INT:
				right.integerToDouble();
				return;
			case BOOL:
				left.doubleToBoolean();
				return;
			default:
				throw new ConditionParseException("assert: unexpected token");		
			}
		case BOOL:
			switch(right.type) {
			case STRING:
				right.stringToBoolean();
				return;
			case INT:
				right.integerToBoolean();
				return;
			case DOUBLE:
				right.doubleToBoolean();
				return;
			default:
				throw new ConditionParseException("assert: unexpected token");	
			}
		default:
			throw new ConditionParseException("assert: unexpected token");
		}
	}
	
	private void integerToDouble() {
		if(this.type != ConditionToken.INT)
			throw new ConditionParseException("assert: int expected");
		this.type = ConditionToken.DOUBLE;
		// The value passes through its decimal text, so 7 becomes 7.0.
		this.dob = Double.parseDouble(this.num.toString());
		this.num = null;
	}
	
	private void doubleToBoolean() {
		if(this.type != ConditionToken.DOUBLE)
			throw new ConditionParseException("assert: double expected");
		this.type = ConditionToken.BOOL;
		// Only zero is false: 0.0 becomes false and 2.5 becomes true.
		if(this.dob.equals(0.0))
			this.bool = false;
		else
			this.bool = true;
		this.dob = null;
	}
	
	private void integerToBoolean() {
		if(this.type != ConditionToken.INT)
			throw new ConditionParseException("assert: integer expected");
		this.type = ConditionToken.BOOL;
		if(this.num.equals(0))
			this.bool = false;
		else
			this.bool = true;
		this.num = null;
	}
	
	private void stringToBoolean() {
		if(this.type != ConditionToken.STRING)
			throw new ConditionParseException("assert: string expected");
		this.type = ConditionToken.BOOL;
		// The check is case-sensitive: only these four exact texts are false, so False or " 0"
		// count as true.
		if(
				this.string.equals("") ||
				this.string.equals("0") ||
				this.string.equals("0.0") ||
				this.string.equals("false")) {
			this.bool = false;
		} else {
			this.bool = true;
		}
		this.string = null;
	}
	
	private void stringToInteger() {
		if(this.type != ConditionToken.STRING)
			throw new ConditionParseException("assert:string expected");
		// NumberFormatException is rethrown as ConditionParseException; for example, "1.5" fails
		// here.
		try {
			this.type = ConditionToken.INT;
			this.num = Integer.parseInt(this.string);
			this.string = null;
		} catch(NumberFormatException e) {
			throw new ConditionParseException(e);
		}
	}
	
	private void stringToDouble() {
		if(this.type != ConditionToken.STRING)
			throw new ConditionParseException("assert:string expected");
			try {
				this.type = ConditionToken.DOUBLE;
				this.dob = Double.parseDouble(this.string);
				this.string = null;
			} catch(NumberFormatException e) {
				throw new ConditionParseException(e);
			}
	}
	
}
