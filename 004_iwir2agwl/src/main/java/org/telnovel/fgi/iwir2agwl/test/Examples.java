/*
 * Builds sample IWIR workflows in code, compiles each one to an AGWL workflow with
 * IWIRCompiler.compile, and prints the result as XML to standard output. Every example follows the
 * same steps: create tasks with typed input and output ports, add them to a container (a
 * BlockScope, loop task or IfTask), wire ports with addLink on that container, wrap the root
 * container in an IWIR, then compile. Each port is declared before any getPort call names it. main
 * runs the examples one after another and they share no state. The one exception is forEach, which
 * builds its two inner tasks by calling atomic, so atomic's own output is printed first.
 */
package org.telnovel.fgi.iwir2agwl.test;

import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.CollectionType;
import org.telnovel.fgi.iwir.ConditionExpression;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.LoopCounter;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.SimpleType;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir.WhileTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompiler;

/**
 * Each public method is one self-contained example; all but two print only the compiled AGWL XML,
 * while forEach also prints the IWIR XML and the methods that return a task give the caller the
 * root they built.
 */
public class Examples {

	/**
	 * Builds a single atomic task with three boolean inputs and one boolean output, compiles it as
	 * a one-task workflow and returns the task. The prefix is put in front of every name, so that
	 * several copies can live in one container; pre "A" gives the workflow "Awfname", the task
	 * "AaTask" and the ports "Ain1" to "Ain3" and "Aout1".
	 */
	public Task atomic(String pre) {
		IWIR i = new IWIR(pre + "wfname");
		Task a = new Task(pre + "aTask", "atype");
		a.addInputPort(new InputPort(pre + "in1", SimpleType.BOOLEAN));
		a.addInputPort(new InputPort(pre + "in2", SimpleType.BOOLEAN));
		a.addInputPort(new InputPort(pre + "in3", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort(pre + "out1", SimpleType.BOOLEAN));
		// The task becomes the root of this method's own IWIR, which is compiled just below even
		// when the caller only wants the returned task.
		i.setTask(a);

		// Printing happens here, inside atomic, so each call emits one compiled workflow,
		// including the calls made from forEach.
		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());

		return a;
	}

	/**
	 * Builds a for-each loop with a plain input, a loop port, a loop element and two outputs
	 * around two copies of the atomic task, then prints both the IWIR XML and the compiled AGWL.
	 * With pre "fe" the loop ports are named "fein1", "felp1", "fele1", "feout1" and "feout2".
	 */
	public ForEachTask forEach(String pre) {
		IWIR i = new IWIR(pre + "wfname");

		ForEachTask fe = new ForEachTask(pre + "fe");

		fe.addInputPort(new InputPort(pre + "in1", SimpleType.BOOLEAN));
		fe.addOutputPort(new OutputPort(pre + "out1", SimpleType.BOOLEAN));
		fe.addOutputPort(new OutputPort(pre + "out2", SimpleType.BOOLEAN));
		// The loop port carries a value from one iteration to the next. Below, it feeds each inner
		// task and is written back from task A's output.
		LoopPort lp = new LoopPort(pre + "lp1", SimpleType.BOOLEAN);
		fe.addLoopPort(lp);
		// The loop element is declared as a collection of booleans, while the inner in3 ports it
		// is linked to are plain booleans.
		LoopElement le = new LoopElement(pre + "le1", new CollectionType(SimpleType.BOOLEAN));
		fe.addLoopElement(le);

		// Distinct prefixes keep the two inner copies apart: the tasks become "A_aTask" and
		// "B_aTask", with ports such as "A_in1" and "B_in1".
		String pref = "A_";
		String prefi = "B_";
		// Each atomic call compiles and prints its own one-task workflow before the task is reused
		// here, so this example prints two extra workflows ahead of its own.
		Task a = new Examples().atomic(pref);
		Task b = new Examples().atomic(prefi);

		fe.addTask(a);
		fe.addTask(b);

		// The same three loop ports fan out to both inner tasks: in1 to in1, lp1 to in2 and le1 to
		// in3, first for A and then for B.
		fe.addLink(fe.getPort(pre + "in1"), a.getPort(pref + "in1"));
		fe.addLink(fe.getPort(pre + "lp1"), a.getPort(pref + "in2"));
		fe.addLink(fe.getPort(pre + "le1"), a.getPort(pref + "in3"));

		fe.addLink(fe.getPort(pre + "in1"), b.getPort(prefi + "in1"));
		fe.addLink(fe.getPort(pre + "lp1"), b.getPort(prefi + "in2"));
		fe.addLink(fe.getPort(pre + "le1"), b.getPort(prefi + "in3"));

		// lp1 is routed to out1 here and again to out2 below, so both outputs carry the loop
		// port's value.
		fe.addLink(fe.getPort(pre + "lp1"), fe.getPort(pre + "out1"));

		// Only task A's output is linked back into the loop port. B_out1 has no link in this
		// example.
		fe.addLink(a.getPort(pref + "out1"), fe.getPort(pre + "lp1"));
		fe.addLink(fe.getPort(pre + "lp1"), fe.getPort(pre + "out2"));

		i.setTask(fe);

		// Unlike the other examples, the IWIR form is printed as well, ahead of the compiled form.
		System.out.println(i.asXMLString());
		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());

		return fe;
	}

	/**
	 * Builds the diamond fork-join inside one BlockScope, compiles and prints it, and returns the
	 * block. Every task has the "atask" type and boolean ports.
	 */
	public AbstractTask simpleParallel() {
		// a forks to b and c, which join in d
		Task a = new Task("a", "atask");
		a.addInputPort(new InputPort("a_in", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort("a_out", SimpleType.BOOLEAN));
		Task b = new Task("b", "atask");
		b.addInputPort(new InputPort("b_in", SimpleType.BOOLEAN));
		b.addOutputPort(new OutputPort("b_out", SimpleType.BOOLEAN));
		Task c = new Task("c", "atask");
		c.addInputPort(new InputPort("c_in", SimpleType.BOOLEAN));
		c.addOutputPort(new OutputPort("c_out", SimpleType.BOOLEAN));
		Task d = new Task("d", "atask");
		d.addInputPort(new InputPort("d_in1", SimpleType.BOOLEAN));
		d.addInputPort(new InputPort("d_in2", SimpleType.BOOLEAN));
		d.addOutputPort(new OutputPort("d_out", SimpleType.BOOLEAN));

		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));
		bc.addTask(a);
		bc.addTask(b);
		bc.addTask(c);
		bc.addTask(d);
		// The block's own input port acts as the source for a, and d's output is linked to the
		// block's own output port; the block's ports are the workflow's boundary.
		bc.addLink(bc.getPort("bc_in"), a.getPort("a_in"));
		// A single output, a_out, linked to two consumers is what makes the fork. Two links into
		// different input ports of d (d_in1, d_in2) make the join.
		bc.addLink(a.getPort("a_out"), b.getPort("b_in"));
		bc.addLink(a.getPort("a_out"), c.getPort("c_in"));
		bc.addLink(b.getPort("b_out"), d.getPort("d_in1"));
		bc.addLink(c.getPort("c_out"), d.getPort("d_in2"));
		bc.addLink(d.getPort("d_out"), bc.getPort("bc_out"));

		IWIR i = new IWIR("parallel", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());

		return bc;
	}

	/**
	 * Like simpleParallel, except that one branch is a nested BlockScope running b1 and b2 side by
	 * side. d therefore joins three values: two from the inner block and one from c.
	 */
	public AbstractTask simpleParallel2() {
		// a forks to the inner block (b1, b2) and to c, which join in d
		Task a = new Task("a", "atask");
		a.addInputPort(new InputPort("a_in", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort("a_out", SimpleType.BOOLEAN));

		Task b1 = new Task("b1", "atask");
		b1.addInputPort(new InputPort("b1_in", SimpleType.BOOLEAN));
		b1.addOutputPort(new OutputPort("b1_out", SimpleType.BOOLEAN));

		Task b2 = new Task("b2", "atask");
		b2.addInputPort(new InputPort("b2_in", SimpleType.BOOLEAN));
		b2.addOutputPort(new OutputPort("b2_out", SimpleType.BOOLEAN));

		Task c = new Task("c", "atask");
		c.addInputPort(new InputPort("c_in", SimpleType.BOOLEAN));
		c.addOutputPort(new OutputPort("c_out", SimpleType.BOOLEAN));

		Task d = new Task("d", "atask");
		d.addInputPort(new InputPort("d_in1", SimpleType.BOOLEAN));
		d.addInputPort(new InputPort("d_in2", SimpleType.BOOLEAN));
		d.addInputPort(new InputPort("d_in3", SimpleType.BOOLEAN));
		d.addOutputPort(new OutputPort("d_out", SimpleType.BOOLEAN));

		// The inner block has one input and two outputs. The input is fanned out to b1 and b2, and
		// each task's result leaves through its own output port.
		BlockScope inner = new BlockScope("inner");
		inner.addInputPort(new InputPort("bci_in", SimpleType.BOOLEAN));
		inner.addOutputPort(new OutputPort("bci_out1", SimpleType.BOOLEAN));
		inner.addOutputPort(new OutputPort("bci_out2", SimpleType.BOOLEAN));
		inner.addTask(b1);
		inner.addTask(b2);
		inner.addLink(inner.getPort("bci_in"), b1.getPort("b1_in"));
		inner.addLink(inner.getPort("bci_in"), b2.getPort("b2_in"));
		inner.addLink(b1.getPort("b1_out"), inner.getPort("bci_out1"));
		inner.addLink(b2.getPort("b2_out"), inner.getPort("bci_out2"));

		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));
		bc.addTask(a);
		bc.addTask(inner);
		bc.addTask(c);
		bc.addTask(d);
		bc.addLink(bc.getPort("bc_in"), a.getPort("a_in"));
		// From the outer block, the nested block is linked like any other task, through its own
		// ports bci_in, bci_out1 and bci_out2.
		bc.addLink(a.getPort("a_out"), inner.getPort("bci_in"));
		bc.addLink(a.getPort("a_out"), c.getPort("c_in"));
		// Targets are chosen by port name and not by the order of the addLink calls: bci_out2 goes
		// to d_in3 while c_out, linked afterwards, goes to d_in2.
		bc.addLink(inner.getPort("bci_out1"), d.getPort("d_in1"));
		bc.addLink(inner.getPort("bci_out2"), d.getPort("d_in3"));
		bc.addLink(c.getPort("c_out"), d.getPort("d_in2"));
		bc.addLink(d.getPort("d_out"), bc.getPort("bc_out"));

		IWIR i = new IWIR("parallel", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());

		return bc;
	}

	/**
	 * Builds a fork-join nested inside one branch of another fork-join, all as sibling tasks of a
	 * single flat BlockScope with no inner block. It compiles and prints the result and returns
	 * nothing.
	 */
	public void simpleParallel3() {
		// a forks to b1 and c; b1 forks to ba and bb, which join in b2;
		// b2 and c join in d
		Task a = new Task("a", "atask");
		a.addInputPort(new InputPort("a_in", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort("a_out", SimpleType.BOOLEAN));
		Task b1 = new Task("b1", "atask");
		b1.addInputPort(new InputPort("b1_in", SimpleType.BOOLEAN));
		b1.addOutputPort(new OutputPort("b1_out", SimpleType.BOOLEAN));
		Task b2 = new Task("b2", "atask");
		b2.addInputPort(new InputPort("b2_in1", SimpleType.BOOLEAN));
		b2.addInputPort(new InputPort("b2_in2", SimpleType.BOOLEAN));
		b2.addOutputPort(new OutputPort("b2_out", SimpleType.BOOLEAN));
		Task ba = new Task("ba", "atask");
		ba.addInputPort(new InputPort("ba_in", SimpleType.BOOLEAN));
		ba.addOutputPort(new OutputPort("ba_out", SimpleType.BOOLEAN));
		Task bb = new Task("bb", "atask");
		bb.addInputPort(new InputPort("bb_in", SimpleType.BOOLEAN));
		bb.addOutputPort(new OutputPort("bb_out", SimpleType.BOOLEAN));
		Task c = new Task("c", "atask");
		c.addInputPort(new InputPort("c_in", SimpleType.BOOLEAN));
		c.addOutputPort(new OutputPort("c_out", SimpleType.BOOLEAN));
		Task d = new Task("d", "atask");
		d.addInputPort(new InputPort("d_in1", SimpleType.BOOLEAN));
		d.addInputPort(new InputPort("d_in2", SimpleType.BOOLEAN));
		d.addOutputPort(new OutputPort("d_out", SimpleType.BOOLEAN));

		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));
		// Tasks are added in the order a, b1, b2, ba, bb, c, d, which differs from their data
		// order. The nesting exists only in the links below.
		bc.addTask(a);
		bc.addTask(b1);
		bc.addTask(b2);
		bc.addTask(ba);
		bc.addTask(bb);
		bc.addTask(c);
		bc.addTask(d);
		bc.addLink(bc.getPort("bc_in"), a.getPort("a_in"));
		bc.addLink(a.getPort("a_out"), b1.getPort("b1_in"));
		// b1 forks to ba and bb, and b2 joins them through b2_in1 and b2_in2. That inner diamond
		// sits on the branch that runs alongside c.
		bc.addLink(b1.getPort("b1_out"), ba.getPort("ba_in"));
		bc.addLink(b1.getPort("b1_out"), bb.getPort("bb_in"));
		bc.addLink(ba.getPort("ba_out"), b2.getPort("b2_in1"));
		bc.addLink(bb.getPort("bb_out"), b2.getPort("b2_in2"));
		bc.addLink(a.getPort("a_out"), c.getPort("c_in"));
		bc.addLink(b2.getPort("b2_out"), d.getPort("d_in1"));
		bc.addLink(c.getPort("c_out"), d.getPort("d_in2"));
		bc.addLink(d.getPort("d_out"), bc.getPort("bc_out"));

		IWIR i = new IWIR("parallel", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Builds a diamond that ends in a second fork: d's single output feeds both e and f. Each of
	 * those leaves the block through its own output port, so the block has two outputs and no
	 * final join.
	 */
	public void simpleParallel4() {
		// a forks to b and c, which join in d; d forks to e and f
		Task a = new Task("a", "atask");
		a.addInputPort(new InputPort("a_in", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort("a_out", SimpleType.BOOLEAN));
		Task b = new Task("b", "atask");
		b.addInputPort(new InputPort("b_in", SimpleType.BOOLEAN));
		b.addOutputPort(new OutputPort("b_out", SimpleType.BOOLEAN));
		Task c = new Task("c", "atask");
		c.addInputPort(new InputPort("c_in", SimpleType.BOOLEAN));
		c.addOutputPort(new OutputPort("c_out", SimpleType.BOOLEAN));
		Task d = new Task("d", "atask");
		d.addInputPort(new InputPort("d_in1", SimpleType.BOOLEAN));
		d.addInputPort(new InputPort("d_in2", SimpleType.BOOLEAN));
		d.addOutputPort(new OutputPort("d_out", SimpleType.BOOLEAN));

		Task e = new Task("e", "atask");
		e.addInputPort(new InputPort("e_in", SimpleType.BOOLEAN));
		e.addOutputPort(new OutputPort("e_out", SimpleType.BOOLEAN));
		Task f = new Task("f", "atask");
		f.addInputPort(new InputPort("f_in", SimpleType.BOOLEAN));
		f.addOutputPort(new OutputPort("f_out", SimpleType.BOOLEAN));
		// Task g is constructed with two inputs but is never added to bc and never linked.
		Task g = new Task("g", "atask");
		g.addInputPort(new InputPort("g_in1", SimpleType.BOOLEAN));
		g.addInputPort(new InputPort("g_in2", SimpleType.BOOLEAN));
		g.addOutputPort(new OutputPort("g_out", SimpleType.BOOLEAN));

		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));
		// The second block output gives f's branch a way out of the block, just as bc_out does for
		// e.
		bc.addOutputPort(new OutputPort("bc_out2", SimpleType.BOOLEAN));
		bc.addTask(a);
		bc.addTask(b);
		bc.addTask(c);
		bc.addTask(d);
		bc.addTask(e);
		bc.addTask(f);
		bc.addLink(bc.getPort("bc_in"), a.getPort("a_in"));
		bc.addLink(a.getPort("a_out"), b.getPort("b_in"));
		bc.addLink(a.getPort("a_out"), c.getPort("c_in"));
		bc.addLink(b.getPort("b_out"), d.getPort("d_in1"));
		bc.addLink(c.getPort("c_out"), d.getPort("d_in2"));

		// The fork after the join is built the same way as the first one: one output port, d_out,
		// linked to two inputs.
		bc.addLink(d.getPort("d_out"), e.getPort("e_in"));
		bc.addLink(d.getPort("d_out"), f.getPort("f_in"));
		bc.addLink(e.getPort("e_out"), bc.getPort("bc_out"));
		bc.addLink(f.getPort("f_out"), bc.getPort("bc_out2"));

		IWIR i = new IWIR("parallel", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Builds two IfTasks that both read a's output. if1's result is fed into if2 as a second
	 * input, which orders if2 after if1. Each then block holds one task.
	 */
	public void iffs() {
		// a feeds two if tasks; the output of if1 is passed through if2

		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out2", SimpleType.BOOLEAN));

		Task a = new Task("a", "atask");
		a.addInputPort(new InputPort("a_in", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort("a_out", SimpleType.BOOLEAN));

		IfTask iff1 = new IfTask("if1");
		iff1.addInputPort(new InputPort("iff1_in", SimpleType.BOOLEAN));
		// The condition text names the IfTask's own input port, iff1_in.
		ConditionExpression condition = new ConditionExpression("iff1_in = 1");
		iff1.setCondition(condition);
		Task b1 = new Task("b1", "atask");
		b1.addInputPort(new InputPort("b1_in", SimpleType.BOOLEAN));
		b1.addOutputPort(new OutputPort("b1_out", SimpleType.BOOLEAN));
		// Only then blocks are filled here. No task is added to either else block.
		iff1.addTaskToThenBlock(b1);
		iff1.addOutputPort(new OutputPort("iff1_out", SimpleType.BOOLEAN));

		IfTask iff2 = new IfTask("if2");
		iff2.addInputPort(new InputPort("iff2_in", SimpleType.BOOLEAN));
		// iff2_in2 exists only to take if1's output (linked further down) and pass it straight
		// through to iff2_out2.
		iff2.addInputPort(new InputPort("iff2_in2", SimpleType.BOOLEAN));
		ConditionExpression condition2 = new ConditionExpression("iff2_in = 2");
		iff2.setCondition(condition2);
		Task b2 = new Task("b2", "atask");
		b2.addInputPort(new InputPort("b2_in", SimpleType.BOOLEAN));
		b2.addOutputPort(new OutputPort("b2_out", SimpleType.BOOLEAN));
		iff2.addTaskToThenBlock(b2);
		iff2.addOutputPort(new OutputPort("iff2_out", SimpleType.BOOLEAN));
		iff2.addOutputPort(new OutputPort("iff2_out2", SimpleType.BOOLEAN));

		bc.addTask(a);
		bc.addTask(iff1);
		bc.addTask(iff2);
		bc.addLink(a.getPort("a_out"), iff1.getPort("iff1_in"));
		bc.addLink(a.getPort("a_out"), iff2.getPort("iff2_in"));

		// Links inside an IfTask are added on the IfTask itself, not on the enclosing block.
		iff1.addLink(iff1.getPort("iff1_in"), b1.getPort("b1_in"));
		iff1.addLink(b1.getPort("b1_out"), iff1.getPort("iff1_out"));
		// iff1_out has two sources: b1's result from the then block and, directly, the if's own
		// input.
		iff1.addLink(iff1.getPort("iff1_in"), iff1.getPort("iff1_out"));

		iff2.addLink(iff2.getPort("iff2_in"), b2.getPort("b2_in"));
		iff2.addLink(b2.getPort("b2_out"), iff2.getPort("iff2_out"));
		iff2.addLink(iff2.getPort("iff2_in"), iff2.getPort("iff2_out"));
		// This pass-through carries if1's output through if2 unchanged, and from there it reaches
		// bc_out2.
		iff2.addLink(iff2.getPort("iff2_in2"), iff2.getPort("iff2_out2"));

		bc.addLink(bc.getPort("bc_in"), a.getPort("a_in"));
		// Linking one if's output to the other's input is the only dependency between the two
		// IfTasks. Without it they would both hang only off a_out.
		bc.addLink(iff1.getPort("iff1_out"), iff2.getPort("iff2_in2"));
		bc.addLink(iff2.getPort("iff2_out"), bc.getPort("bc_out"));
		bc.addLink(iff2.getPort("iff2_out2"), bc.getPort("bc_out2"));

		IWIR i = new IWIR("iffs", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Builds an IfTask whose else block holds a second IfTask, so a chain of conditions is spelled
	 * out as nested ifs. It compiles and prints the result.
	 */
	public void switchBreaked() {
		// if2 is nested in the else block of if1
		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));

		Task a = new Task("a", "atask");
		a.addInputPort(new InputPort("a_in", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort("a_out", SimpleType.BOOLEAN));

		IfTask iff1 = new IfTask("if1");
		iff1.addInputPort(new InputPort("iff1_in", SimpleType.BOOLEAN));
		ConditionExpression condition = new ConditionExpression("iff1_in = 1");
		iff1.setCondition(condition);
		Task b1 = new Task("b1", "atask");
		b1.addInputPort(new InputPort("b1_in", SimpleType.BOOLEAN));
		b1.addOutputPort(new OutputPort("b1_out", SimpleType.BOOLEAN));
		iff1.addTaskToThenBlock(b1);
		iff1.addOutputPort(new OutputPort("iff1_out", SimpleType.BOOLEAN));
		iff1.addOutputPort(new OutputPort("iff1_out2", SimpleType.BOOLEAN));

		IfTask iff2 = new IfTask("if2");
		iff2.addInputPort(new InputPort("iff2_in", SimpleType.BOOLEAN));
		// This condition compares the same input port against two values joined with "or".
		ConditionExpression condition2 = new ConditionExpression("iff2_in = 2 or iff2_in = 3");
		iff2.setCondition(condition2);
		Task b2 = new Task("b2", "atask");
		b2.addInputPort(new InputPort("b2_in", SimpleType.BOOLEAN));
		b2.addOutputPort(new OutputPort("b2_out", SimpleType.BOOLEAN));
		iff2.addTaskToThenBlock(b2);
		iff2.addOutputPort(new OutputPort("iff2_out", SimpleType.BOOLEAN));
		iff2.addOutputPort(new OutputPort("iff2_out2", SimpleType.BOOLEAN));
		// The inner if's links are complete before the if is placed in if1's else block on the
		// next line.
		iff2.addLink(iff2.getPort("iff2_in"), b2.getPort("b2_in"));
		// Each of if2's outputs has two sources, its own input and b2's result, like the pattern
		// used for if1 in the iffs example.
		iff2.addLink(iff2.getPort("iff2_in"), iff2.getPort("iff2_out"));
		iff2.addLink(b2.getPort("b2_out"), iff2.getPort("iff2_out"));
		iff2.addLink(iff2.getPort("iff2_in"), iff2.getPort("iff2_out2"));
		iff2.addLink(b2.getPort("b2_out"), iff2.getPort("iff2_out2"));
		// Placing if2 with addTaskToElseBlock rather than addTaskToThenBlock is what puts it on
		// the false branch of if1.
		iff1.addTaskToElseBlock(iff2);

		iff1.addLink(iff1.getPort("iff1_in"), b1.getPort("b1_in"));
		// if1's input is passed on to both branches: to b1 in the then block and to if2 in the
		// else block.
		iff1.addLink(iff1.getPort("iff1_in"), iff2.getPort("iff2_in"));
		// Both if1 outputs take one link from each branch, from if2 on the else side and from b1
		// on the then side.
		iff1.addLink(iff2.getPort("iff2_out"), iff1.getPort("iff1_out"));
		iff1.addLink(b1.getPort("b1_out"), iff1.getPort("iff1_out"));
		iff1.addLink(iff2.getPort("iff2_out"), iff1.getPort("iff1_out2"));
		iff1.addLink(b1.getPort("b1_out"), iff1.getPort("iff1_out2"));

		bc.addTask(a);
		bc.addTask(iff1);
		bc.addLink(bc.getPort("bc_in"), a.getPort("a_in"));
		bc.addLink(a.getPort("a_out"), iff1.getPort("iff1_in"));

		// Only iff1_out leaves the block. iff1_out2 is wired inside if1 but is not linked to bc.
		bc.addLink(iff1.getPort("iff1_out"), bc.getPort("bc_out"));

		IWIR i = new IWIR("switch", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Builds a DAG that is not purely nested fork-join: t2 feeds both t4 and t5, which end up on
	 * different inputs of t6. Each task is added to bc just before its links.
	 */
	public void dag1() {
		// t1 forks to t2 and t3, which join in t4; t2 also feeds t5;
		// t4 and t5 join in t6
		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));
		Task t1 = new Task("t1", "atask");
		t1.addInputPort(new InputPort("t1_in", SimpleType.BOOLEAN));
		t1.addOutputPort(new OutputPort("t1_out", SimpleType.BOOLEAN));
		// t1 has two separate output ports rather than one output linked twice. Each port feeds
		// exactly one of t2 and t3.
		t1.addOutputPort(new OutputPort("t1_out2", SimpleType.BOOLEAN));
		bc.addTask(t1);
		bc.addLink(bc.getPort("bc_in"), t1.getPort("t1_in"));

		Task t2 = new Task("t2", "atask");
		t2.addInputPort(new InputPort("t2_in", SimpleType.BOOLEAN));
		t2.addOutputPort(new OutputPort("t2_out", SimpleType.BOOLEAN));
		t2.addOutputPort(new OutputPort("t2_out2", SimpleType.BOOLEAN));
		bc.addTask(t2);
		bc.addLink(t1.getPort("t1_out"), t2.getPort("t2_in"));

		Task t3 = new Task("t3", "atask");
		t3.addInputPort(new InputPort("t3_in", SimpleType.BOOLEAN));
		t3.addOutputPort(new OutputPort("t3_out", SimpleType.BOOLEAN));
		bc.addTask(t3);
		bc.addLink(t1.getPort("t1_out2"), t3.getPort("t3_in"));

		Task t4 = new Task("t4", "atask");
		t4.addInputPort(new InputPort("t4_in", SimpleType.BOOLEAN));
		t4.addInputPort(new InputPort("t4_in2", SimpleType.BOOLEAN));
		t4.addOutputPort(new OutputPort("t4_out", SimpleType.BOOLEAN));
		bc.addTask(t4);
		bc.addLink(t2.getPort("t2_out"), t4.getPort("t4_in"));
		bc.addLink(t3.getPort("t3_out"), t4.getPort("t4_in2"));

		Task t5 = new Task("t5", "atask");
		t5.addInputPort(new InputPort("t5_in", SimpleType.BOOLEAN));
		t5.addOutputPort(new OutputPort("t5_out", SimpleType.BOOLEAN));
		bc.addTask(t5);
		// t2's second output reaches t6 through t5 without going through t4. The two paths from t2
		// meet only at t6.
		bc.addLink(t2.getPort("t2_out2"), t5.getPort("t5_in"));

		Task t6 = new Task("t6", "atask");
		t6.addInputPort(new InputPort("t6_in", SimpleType.BOOLEAN));
		t6.addInputPort(new InputPort("t6_in2", SimpleType.BOOLEAN));
		t6.addOutputPort(new OutputPort("t6_out", SimpleType.BOOLEAN));
		bc.addTask(t6);
		bc.addLink(t4.getPort("t4_out"), t6.getPort("t6_in"));
		bc.addLink(t5.getPort("t5_out"), t6.getPort("t6_in2"));

		bc.addLink(t6.getPort("t6_out"), bc.getPort("bc_out"));

		IWIR i = new IWIR("parallel", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Builds a block where the chain t1 then t2 sits next to a parallel-for loop around t3. Both
	 * branches start from the block's input, but only the loop's result reaches the block's
	 * output.
	 */
	public void dag2() {
		// t1 -> t2 in sequence, next to a parallel for loop around t3
		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		// Block and loop outputs use the string type "collection/boolean", while the other ports
		// use SimpleType constants or the string "boolean".
		bc.addOutputPort(new OutputPort("bc_out", "collection/boolean"));
		Task t1 = new Task("t1", "atask");
		t1.addInputPort(new InputPort("t1_in", SimpleType.BOOLEAN));
		t1.addOutputPort(new OutputPort("t1_out", SimpleType.BOOLEAN));
		bc.addTask(t1);
		bc.addLink(bc.getPort("bc_in"), t1.getPort("t1_in"));

		Task t2 = new Task("t2", "atask");
		t2.addInputPort(new InputPort("t2_in", SimpleType.BOOLEAN));
		t2.addOutputPort(new OutputPort("t2_out", SimpleType.BOOLEAN));
		bc.addTask(t2);
		// t2_out is never linked, so the t1 to t2 chain has no data path to the block's output.
		bc.addLink(t1.getPort("t1_out"), t2.getPort("t2_in"));

		ParallelForTask pf = new ParallelForTask("paralleFor");
		pf.addInputPort(new InputPort("in", "boolean"));
		// The loop counter is given as a name and three integers. This example does not link the
		// counter to any port.
		pf.setLoopCounter(new LoopCounter("lc", 0, 2, 1));
		Task t3 = new Task("t3", "atask");
		t3.addInputPort(new InputPort("t3_in", SimpleType.BOOLEAN));
		t3.addOutputPort(new OutputPort("t3_out", SimpleType.BOOLEAN));
		pf.addTask(t3);
		pf.addLink(pf.getPort("in"), t3.getPort("t3_in"));
		// The loop output is a collection of booleans, while t3_out, which feeds it, is a single
		// boolean.
		pf.addOutputPort(new OutputPort("out", "collection/boolean"));
		pf.addLink(t3.getPort("t3_out"), pf.getPort("out"));
		bc.addTask(pf);
		bc.addLink(bc.getPort("bc_in"), pf.getPort("in"));

		bc.addLink(pf.getPort("out"), bc.getPort("bc_out"));

		IWIR i = new IWIR("DAG2", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Builds three tasks in a chain (tt, then t, then a) ahead of a WhileTask, which takes tt's
	 * output as its input and a's output as its loop port's starting value.
	 */
	public void doWhile() {
		// tt -> t -> a before a while loop that is fed by tt and a
		BlockScope bc = new BlockScope("doWhile");
		bc.addInputPort(new InputPort("in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("out", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("out2", SimpleType.BOOLEAN));

		// Several tasks reuse the port names "in" and "out". getPort is called on the owning task,
		// so each name is looked up only on that task's own ports.
		Task tt = new Task("tt", "pre");
		tt.addInputPort(new InputPort("in", "boolean"));
		tt.addOutputPort(new OutputPort("out", "boolean"));
		Task t = new Task("t", "pre");
		t.addInputPort(new InputPort("in", "boolean"));
		t.addOutputPort(new OutputPort("out", "boolean"));
		Task a = new Task("a", "consumer");
		a.addInputPort(new InputPort("in", "boolean"));
		a.addInputPort(new InputPort("in2", "boolean"));
		a.addOutputPort(new OutputPort("out", "boolean"));
		WhileTask w = new WhileTask("w");
		w.addInputPort(new InputPort("in", "boolean"));
		// The loop port is written from outside the loop (from a, further down) and also from
		// inside each iteration (from a2).
		w.addLoopPort(new LoopPort("loop", "boolean"));
		ConditionExpression condition = new ConditionExpression("1 = 1 &gt; 2 = 1 ");
		w.setCondition(condition);
		// t2 and a2 are separate Task objects inside the loop. They reuse the names "t" and "a"
		// and the types of the outer tasks.
		Task t2 = new Task("t", "pre");
		t2.addInputPort(new InputPort("in", "boolean"));
		t2.addOutputPort(new OutputPort("out", "boolean"));
		Task a2 = new Task("a", "consumer");
		a2.addInputPort(new InputPort("in", "boolean"));
		a2.addInputPort(new InputPort("in2", "boolean"));
		a2.addOutputPort(new OutputPort("out", "boolean"));
		w.addTask(t2);
		w.addTask(a2);
		w.addOutputPort(new OutputPort("out", "boolean"));
		w.addLink(w.getPort("in"), t2.getPort("in"));
		w.addLink(t2.getPort("out"), a2.getPort("in"));
		// Inside the loop, the loop port feeds a2's second input, and a2's output is written back
		// to it on the next line.
		w.addLink(w.getPort("loop"), a2.getPort("in2"));
		w.addLink(a2.getPort("out"), w.getPort("loop"));
		// The loop output is taken from the loop port, so it carries whatever value the loop port
		// holds.
		w.addLink(w.getPort("loop"), w.getPort("out"));

		bc.addTask(tt);
		bc.addTask(t);
		bc.addTask(a);
		bc.addTask(w);
		bc.addLink(bc.getPort("in"), tt.getPort("in"));
		bc.addLink(tt.getPort("out"), t.getPort("in"));
		bc.addLink(t.getPort("out"), a.getPort("in"));
		// a's second input comes straight from the block input, bypassing tt and t.
		bc.addLink(bc.getPort("in"), a.getPort("in2"));
		bc.addLink(tt.getPort("out"), w.getPort("in"));
		bc.addLink(a.getPort("out"), w.getPort("loop"));
		bc.addLink(w.getPort("out"), bc.getPort("out"));
		// One loop output feeds both block outputs.
		bc.addLink(w.getPort("out"), bc.getPort("out2"));

		IWIR i = new IWIR("doWhile", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Builds the same task graph as simpleParallel3, with one extra addLink overload that connects
	 * tasks b1 and ba directly rather than two of their ports.
	 */
	public void blockSequ1() {
		// same graph as simpleParallel3, plus a control link from b1 to ba
		Task a = new Task("a", "atask");
		a.addInputPort(new InputPort("a_in", SimpleType.BOOLEAN));
		a.addOutputPort(new OutputPort("a_out", SimpleType.BOOLEAN));
		Task b1 = new Task("b1", "atask");
		b1.addInputPort(new InputPort("b1_in", SimpleType.BOOLEAN));
		b1.addOutputPort(new OutputPort("b1_out", SimpleType.BOOLEAN));
		Task b2 = new Task("b2", "atask");
		b2.addInputPort(new InputPort("b2_in1", SimpleType.BOOLEAN));
		b2.addInputPort(new InputPort("b2_in2", SimpleType.BOOLEAN));
		b2.addOutputPort(new OutputPort("b2_out", SimpleType.BOOLEAN));
		Task ba = new Task("ba", "atask");
		ba.addInputPort(new InputPort("ba_in", SimpleType.BOOLEAN));
		ba.addOutputPort(new OutputPort("ba_out", SimpleType.BOOLEAN));
		Task bb = new Task("bb", "atask");
		bb.addInputPort(new InputPort("bb_in", SimpleType.BOOLEAN));
		bb.addOutputPort(new OutputPort("bb_out", SimpleType.BOOLEAN));
		Task c = new Task("c", "atask");
		c.addInputPort(new InputPort("c_in", SimpleType.BOOLEAN));
		c.addOutputPort(new OutputPort("c_out", SimpleType.BOOLEAN));
		Task d = new Task("d", "atask");
		d.addInputPort(new InputPort("d_in1", SimpleType.BOOLEAN));
		d.addInputPort(new InputPort("d_in2", SimpleType.BOOLEAN));
		d.addOutputPort(new OutputPort("d_out", SimpleType.BOOLEAN));

		BlockScope bc = new BlockScope("bc");
		bc.addInputPort(new InputPort("bc_in", SimpleType.BOOLEAN));
		bc.addOutputPort(new OutputPort("bc_out", SimpleType.BOOLEAN));
		bc.addTask(a);
		bc.addTask(b1);
		bc.addTask(b2);
		bc.addTask(ba);
		bc.addTask(bb);
		bc.addTask(c);
		bc.addTask(d);
		bc.addLink(bc.getPort("bc_in"), a.getPort("a_in"));
		bc.addLink(a.getPort("a_out"), b1.getPort("b1_in"));
		bc.addLink(b1.getPort("b1_out"), ba.getPort("ba_in"));
		// This link runs in parallel with the data link from b1_out to ba_in on the line above.
		// Both express that ba follows b1.
		bc.addLink(b1, ba);
		bc.addLink(b1.getPort("b1_out"), bb.getPort("bb_in"));
		bc.addLink(ba.getPort("ba_out"), b2.getPort("b2_in1"));
		bc.addLink(bb.getPort("bb_out"), b2.getPort("b2_in2"));
		bc.addLink(a.getPort("a_out"), c.getPort("c_in"));
		bc.addLink(b2.getPort("b2_out"), d.getPort("d_in1"));
		bc.addLink(c.getPort("c_out"), d.getPort("d_in2"));
		bc.addLink(d.getPort("d_out"), bc.getPort("bc_out"));

		IWIR i = new IWIR("blocksequ1", bc);
		i.asXMLString();

		CGWDWorkflow agwl = IWIRCompiler.compile(i);
		System.out.println(agwl.toXml());
	}

	/**
	 * Runs every example once on a fresh Examples instance, starting with switchBreaked. Each call
	 * prints its own output. The return values of atomic and forEach are ignored.
	 */
	public static void main(String[] args) {
		Examples e = new Examples();
		e.switchBreaked();
		e.atomic("A");
		// With prefix "fe", this call also triggers two nested atomic calls with the prefixes "A_"
		// and "B_", each printing its own workflow.
		e.forEach("fe");
		e.simpleParallel();
		e.simpleParallel2();
		e.simpleParallel3();
		e.simpleParallel4();
		e.iffs();
		e.dag1();
		e.dag2();
		e.doWhile();

		e.blockSequ1();
	}
}
