/*
 * Tests parsing, printing, evaluating and splitting conditions with ConditionNode. They cover
 * precedence, parentheses kept as LP nodes, XML-escaped operators, comparisons of mixed literal
 * types, splitting on a chosen operator, and the rejection of bad input.
 */
package org.telnovel.fgi.iwir.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ConditionNodeTest {

	@Test
	public void parsesWithPrecedenceAndPrintsBack() {
		// Tokens are separated by spaces. Since and binds tighter than or, this parses as OR(EQ,
		// AND(GT, NOT c)).
		ConditionNode n = ConditionNode.createAST("a = 1 or b > 2 and not c");
		assertEquals(ConditionToken.OR, n.getOp());
		assertEquals(ConditionToken.EQ, n.getLeft().getOp());
		ConditionNode and = n.getRight();
		assertEquals(ConditionToken.AND, and.getOp());
		assertEquals(ConditionToken.GT, and.getLeft().getOp());
		assertEquals(ConditionToken.NOT, and.getRight().getOp());
		// NOT keeps its single operand on the left.
		assertEquals("c", and.getRight().getLeft().getPort());
		assertEquals("a = 1 or b > 2 and not c", ConditionNode.getCondition(n));
	}

	@Test
	public void keepsParenthesesAndReadsEscapedOperators() {
		ConditionNode n = ConditionNode.createAST("( x = \"a b\" or y &gt;= 2.5 ) and z");
		assertEquals(ConditionToken.AND, n.getOp());
		assertEquals(ConditionToken.LP, n.getLeft().getOp());
		// The path is AND, then LP, then OR, then EQ, and its right child is the string literal
		// without its quotes.
		assertEquals("a b", n.getLeft().getLeft().getLeft().getRight().getString());
		String printed = n.toString();
		// The escaped &gt;= prints as >=, and parsing the printed text prints the same text again.
		assertEquals("( x = \"a b\" or y >= 2.5 ) and z", printed);
		assertEquals(printed, ConditionNode.createAST(printed).toString());
	}

	@Test
	public void evaluatesWithImplicitCasts() {
		// The integer 3 and the string "3" compare as equal.
		assertTrue(ConditionNode.evalNode(ConditionNode.createAST("3 = \"3\"")));
		assertTrue(ConditionNode.evalNode(ConditionNode.createAST("( 1 < 2 ) and not false")));
		// Both sides are false: 2 >= 2.5, and "b" < "a".
		assertFalse(ConditionNode.evalNode(ConditionNode.createAST("2 >= 2.5 or \"b\" < \"a\"")));
	}

	@Test
	public void splitsOnOr() {
		List<ConditionNode> cases = ConditionNode.split(ConditionNode.createAST("x = 1 or x = 2 or x > 3"), ConditionToken.OR);
		assertEquals(3, cases.size());
		assertEquals("x = 1", cases.get(0).toString());
		assertEquals("x = 2", cases.get(1).toString());
		assertEquals("x > 3", cases.get(2).toString());
		// Only the first, second and last pieces are checked, not how many there are.
		cases = ConditionNode.split(ConditionNode.createAST("size >= 10 and not ( kind = \"raw\" ) or flag"), ConditionToken.OR);
		assertEquals("size >= 10", cases.get(0).toString());
		assertEquals("kind = \"raw\"", cases.get(1).toString());
		assertEquals("size >= 10 and not ( kind = \"raw\" )", cases.get(cases.size() - 1).toString());
	}

	@Test(expected = ConditionParseException.class)
	public void rejectsUnclosedParenthesis() {
		ConditionNode.createAST("a = ( 1");
	}

	@Test(expected = ConditionParseException.class)
	public void rejectsRemainingTokens() {
		// A token left over after a complete expression is an error and is not ignored.
		ConditionNode.createAST("a = 1 b");
	}
}
