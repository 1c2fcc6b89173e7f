package org.telnovel.fgi.iwir2agwl.misc;

import java.util.LinkedList;
import java.util.List;

import org.askalon.agwl.cgwd.activity.AtomicCondition;
import org.askalon.agwl.cgwd.activity.AtomicConditions;
import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.SimpleCondition;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.ConditionExpression;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.condition.ConditionNode;
import org.telnovel.fgi.iwir.condition.ConditionToken;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.port.Port;
import org.telnovel.fgi.iwir2agwl.task.AbstractTaskCompiler;

public class ConditionCompiler {

	private ConditionCompiler() {
	}

	/**
	 * Compiles the condition of an if or while task. A comparison, or a flat and-chain or or-chain
	 * of comparisons, becomes AtomicConditions with ports written as AGWL sources; any other
	 * condition becomes a SimpleCondition holding the text, its ports written the same way.
	 */
	public static Condition compile(IWIRCompilerIns compiler, AbstractTask _task, ConditionExpression _condition) {
		ConditionNode node = _condition.getConditionAsNode();
		ConditionToken chain = node.getOp();
		// The chain groups to the left: a or b or c is OR(OR(a, b), c).
		List<ConditionNode> comparisons = new LinkedList<ConditionNode>();
		while ((chain == ConditionToken.AND || chain == ConditionToken.OR) && node.getOp() == chain) {
			comparisons.add(0, node.getRight());
			node = node.getLeft();
		}
		comparisons.add(0, node);

		AtomicConditions res = new AtomicConditions();
		res.setAndCombined(chain != ConditionToken.OR);
		for (ConditionNode c : comparisons) {
			if (!isComparison(c.getOp()) || !ConditionNode.isLeaf(c.getLeft()) || !ConditionNode.isLeaf(c.getRight())) {
				ConditionNode text = _condition.getConditionAsNode();
				writePorts(compiler, _task, text);
				return new SimpleCondition(text.toString());
			}
			AtomicCondition atomic = new AtomicCondition();
			atomic.setData1(operand(compiler, _task, c.getLeft()));
			atomic.setOperator(ConditionToken.toString(c.getOp()));
			atomic.setData2(operand(compiler, _task, c.getRight()));
			res.addAtomicCondition(atomic);
		}
		return res;
	}

	private static boolean isComparison(ConditionToken op) {
		return op == ConditionToken.EQ || op == ConditionToken.NEQ || op == ConditionToken.GT
				|| op == ConditionToken.GTE || op == ConditionToken.LT || op == ConditionToken.LTE;
	}

	private static void writePorts(IWIRCompilerIns compiler, AbstractTask _task, ConditionNode node) {
		if (node == null) {
			return;
		}
		if (node.getOp() == ConditionToken.PORT) {
			node.setPort(operand(compiler, _task, node));
		}
		writePorts(compiler, _task, node.getLeft());
		writePorts(compiler, _task, node.getRight());
	}

	/**
	 * A literal is written as its text. A port is written as "activity/port" when the activity
	 * keeps it (loop ports, input ports with constraints), otherwise as the port's origin.
	 */
	private static String operand(IWIRCompilerIns compiler, AbstractTask _task, ConditionNode leaf) {
		if (leaf.getOp() != ConditionToken.PORT) {
			return leaf.toString();
		}
		AbstractPort port = _task.getPort(leaf.getPort());
		if (port instanceof InputPort && port.getConstraints().isEmpty()) {
			return Port.getOrigin(compiler, port);
		}
		return AbstractTaskCompiler.getID(compiler, _task) + "/" + leaf.getPort();
	}
}
