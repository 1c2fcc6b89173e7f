/*
 * Builds a fixed set of sample IWIR task trees (atomic tasks, a block scope, conditionals, and
 * sequential and parallel loops), compiles each into an AGWL workflow and prints the XML. Small
 * factory methods create ports, properties and constraints with default names such as "in1",
 * "out1", "loop1", "lc1", "le1" and "union1". The larger builders nest these pieces and wire them
 * with addLink, looking ports up by those names. Every builder constructs new objects on each
 * call, so forTask1 can embed whileTask1 and parallelForTask1 can embed forTask1. main runs each
 * builder once, wraps each result in its own IWIR and compiles them in list order.
 */
package org.telnovel.fgi.iwir2agwl.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.ConditionExpression;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.LoopCounter;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.ParallelForEachTask;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Property;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir.UnionPort;
import org.telnovel.fgi.iwir.WhileTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompiler;

public class TaskTest {

	private static final String bPath = "./src/org/telnovel/fgi/iwir/tests/";
	
	private static String readFile(String path) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
	    StringBuffer contentOfFile = new StringBuffer();
	    String line;
	    while ((line = br.readLine()) != null) {
	      contentOfFile.append(line);
	      contentOfFile.append("\n");
	    }
	    return contentOfFile.toString().trim();
	}
	

	public IWIR iwir()
	{
		return new IWIR("test");
	}
	
	public InputPort in(String name, String type)
	{
		return new InputPort(name, type);
	}
	
	/**
	 * Defaults the port type to "integer"; the no-argument overload below also fixes the name
	 * "in1", which the builders' getPort lookups depend on.
	 */
	public InputPort in(String name)
	{
		return this.in(name, "integer");
	}
	
	public InputPort in()
	{
		return this.in("in1", "integer");
	}
	
	public OutputPort out(String name, String type)
	{
		return new OutputPort(name, type);
	}
	
	public OutputPort out(String name)
	{
		return this.out(name, "integer");
	}
	
	public OutputPort out()
	{
		return this.out("out1", "integer");
	}
	
	public LoopPort loop1()
	{
		return new LoopPort("loop1", "integer");
	}
	
	public LoopCounter loopCounter1()
	{
		// The counter name "lc1" is what parallelForTask1 looks up when it links its counter into
		// the nested for task's "lc1/from" port.
		return new LoopCounter("lc1", null, 10, 2);
	}
	
	public LoopElement loopElement1()
	{
		return new LoopElement("le1", "collection/integer");
	}
	
	public UnionPort union1()
	{
		return new UnionPort("union1", "collection/integer");
	}
	
	public Property prop1()
	{
		return new Property("prop1", "val1");
	}
	
	public Constraint con1()
	{
		return new Constraint("con1", "val1");
	}
	
	/**
	 * Gives the task one integer input "in1" and one integer output "out1"; the name parameter
	 * lets ifTask2 give its two branch tasks different names.
	 */
	public Task atomicTask1(String name)
	{
		Task t = new Task(name, "atomicType");
		t.addInputPort(this.in());
		t.addOutputPort(this.out());
		return t;
	}
	
	public Task atomicTask1()
	{
		return this.atomicTask1("atomic1");
	}
	
	/**
	 * Attaches property and constraint values at three levels (input port, output port and task),
	 * each from a new Property or Constraint instance.
	 */
	public Task atomicTask2()
	{
		Task t = new Task("atomic", "atomicType");
		InputPort in = this.in();
		in.addProperty(this.prop1());
		in.addConstraint(this.con1());
		t.addInputPort(in);
		
		OutputPort out = this.out();
		out.addProperty(this.prop1());
		out.addConstraint(this.con1());
		t.addOutputPort(out);
		
		t.addProperty(this.prop1());
		t.addConstraint(this.con1());
		
		return t;
	}
	
	public BlockScope blockScope1()
	{
		BlockScope t = new BlockScope("blockScope");
		t.addInputPort(this.in());
		t.addOutputPort(this.out());
		Task inner = this.atomicTask1();
		t.addTask(inner);
		// Ports are found by name, so the ports and the inner task must be added before these
		// links are made.
		t.addLink(t.getPort("in1"), inner.getPort("in1"));
		t.addLink(inner.getPort("out1"), t.getPort("out1"));
		return t;
	}
	
	public IfTask ifTask1()
	{
		IfTask t = new IfTask("ifTask1");
		t.addInputPort(this.in());
		t.setCondition(new ConditionExpression("in1 = 2"));
		Task then = this.atomicTask1();
		t.addTaskToThenBlock(then);
		t.addOutputPort(this.out());
		t.addLink(t.getPort("in1"), then.getPort("in1"));
		// out1 gets two incoming links here, one straight from in1 and one from the then task,
		// since this if task has no else block.
		t.addLink(t.getPort("in1"), t.getPort("out1"));
		t.addLink(then.getPort("out1"), t.getPort("out1"));
		return t;
	}
	
	public IfTask ifTask2()
	{
		IfTask t = new IfTask("ifTask2");
		t.addInputPort(this.in());
		t.setCondition(new ConditionExpression("in1 = 2 or in1 = 3"));
		Task then = this.atomicTask1("atmomicThen");
		t.addTaskToThenBlock(then);
		Task elsee = this.atomicTask1("atomicElse");
		t.addTaskToElseBlock(elsee);
		t.addOutputPort(this.out());
		t.addLink(t.getPort("in1"), then.getPort("in1"));
		t.addLink(t.getPort("in1"), elsee.getPort("in1"));
		t.addLink(then.getPort("out1"), t.getPort("out1"));
		// Both branch outputs feed the same out1, while in1 fans out to both branch inputs above.
		t.addLink(elsee.getPort("out1"), t.getPort("out1"));
		return t;
	}
	
	public WhileTask whileTask1()
	{
		WhileTask t = new WhileTask("whileTask1");
		t.addInputPort(this.in());
		t.addLoopPort(this.loop1());
		t.setCondition(new ConditionExpression("in1 = 2 and not (in1 = 3)"));
		Task loop = this.atomicTask1();
		t.addTask(loop);
		t.addOutputPort(this.out());
		t.addUnionPort(this.union1());
		t.addLink(t.getPort("in1"), loop.getPort("in1"));
		// The body's result goes into loop port loop1, which in turn feeds both the
		// collection-typed union1 and the scalar out1.
		t.addLink(loop.getPort("out1"), t.getPort("loop1"));
		t.addLink(t.getPort("loop1"), t.getPort("union1"));
		t.addLink(t.getPort("loop1"), t.getPort("out1"));
		return t;
	}
	
	public ForTask forTask1()
	{
		ForTask t = new ForTask("forTask1");
		t.addInputPort(this.in());
		t.addLoopPort(this.loop1());
		t.setLoopCounter(this.loopCounter1());
		WhileTask loop = this.whileTask1();
		t.addTask(loop);
		t.addOutputPort(this.out());
		t.addUnionPort(this.union1());
		t.addLink(t.getPort("in1"), loop.getPort("in1"));
		// in1 feeds both the nested while task's input and its loop port, so the inner loop port
		// receives its value from the outer input.
		t.addLink(t.getPort("in1"), loop.getPort("loop1"));
		t.addLink(loop.getPort("out1"), t.getPort("loop1"));
		t.addLink(t.getPort("loop1"), t.getPort("union1"));
		t.addLink(t.getPort("loop1"), t.getPort("out1"));
		return t;
	}
	
	public ForEachTask forEachTask1()
	{
		ForEachTask t = new ForEachTask("forEach1");
		t.addInputPort(this.in());
		t.addLoopPort(this.loop1());
		t.addLoopElement(this.loopElement1());
		Task loop = this.atomicTask1();
		loop.addInputPort(this.in("in2"));
		t.addTask(loop);
		t.addOutputPort(this.out());
		t.addUnionPort(this.union1());
		// connections
		t.addLink(t.getPort("in1"), loop.getPort("in1"));
		// The loop element le1 feeds the extra input "in2" that was added to the body task before
		// it was inserted.
		t.addLink(t.getPort("le1"), loop.getPort("in2"));
		t.addLink(loop.getPort("out1"), t.getPort("loop1"));
		t.addLink(t.getPort("loop1"), t.getPort("union1"));
		t.addLink(t.getPort("loop1"), t.getPort("out1"));
		
		return t;
	}
	
	public ParallelForTask parallelForTask1()
	{
		ParallelForTask t = new ParallelForTask("parallelForTask1");
		t.addInputPort(this.in());
		t.setLoopCounter(this.loopCounter1());
		ForTask loop = this.forTask1();
		t.addTask(loop);
		// The output is built directly with type "collection/integer" instead of through out(),
		// and this parallel loop gets no loop or union ports.
		t.addOutputPort(new OutputPort("out1", "collection/integer"));
		//connections
		t.addLink(t.getPort("in1"), loop.getPort("in1"));
		t.addLink(t.getPort("in1"), loop.getPort("loop1"));
		// Connects the parallel counter to the nested for task's counter through the "/from"
		// suffix on the inner counter name.
		t.addLink(t.getPort("lc1"), loop.getPort("lc1/from"));
		t.addLink(loop.getPort("out1"), t.getPort("out1"));
		return t;
	}
	
	public ParallelForEachTask parallelForEachTask1()
	{
		ParallelForEachTask t = new ParallelForEachTask("parallelForEachTask");
		t.addInputPort(this.in());
		t.addLoopElement(this.loopElement1());
		Task loop = this.atomicTask1();
		loop.addInputPort(this.in("in2"));
		t.addTask(loop);
		// As in parallelForTask1, the output is collection-typed and only in1, le1 and the body's
		// out1 are wired.
		t.addOutputPort(new OutputPort("out1", "collection/integer"));
		//connections
		t.addLink(t.getPort("in1"), loop.getPort("in1"));
		t.addLink(t.getPort("le1"), loop.getPort("in2"));
		t.addLink(loop.getPort("out1"), t.getPort("out1"));
		
		return t;
	}
	
	
	
	/**
	 * Test all tasks
	 * 
	 * @param args
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void main(String[] args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		TaskTest tt = new TaskTest();

		
		// The list order fixes the order in which the workflows are compiled and printed.
		LinkedList<AbstractTask> ts = new LinkedList<>();
		ts.add(tt.atomicTask1());
		ts.add(tt.atomicTask2());
		ts.add(tt.blockScope1());
		ts.add(tt.ifTask1());
		ts.add(tt.ifTask2());
		ts.add(tt.whileTask1());
		ts.add(tt.forTask1());
		ts.add(tt.forEachTask1());
		ts.add(tt.parallelForTask1());
		ts.add(tt.parallelForEachTask1());
		
		for(AbstractTask t : ts)
		{
			// Each task gets its own new IWIR container, so the compilations share no root object.
			IWIR i = new IWIR("iwir");
			i.setTask(t);
			// Any of the reflective exceptions declared by main propagate from here and stop the
			// remaining tasks from being compiled.
			CGWDWorkflow agwl = IWIRCompiler.compile(i);
			System.out.println(agwl.toXml());
		}
		
	}
	
}
