/*
 * Tests of the in-memory workflow model. They cover how a block links ports and tasks, how a
 * replacing for-loop counter takes over links, how a while loop's loop port records where its
 * first and later values come from, and how type strings are parsed and printed. Each test builds
 * a small model with the add and set calls, then checks the links and port neighbours that these
 * calls produce.
 */
package org.telnovel.fgi.iwir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ModelTest {

	@Test
	public void blockLinksPortsAndTasks() {
		BlockScope block = new BlockScope("main");
		block.addInputPort(new InputPort("x", "integer"));
		Task a = new Task("a", "A");
		Task b = new Task("b", "B");
		block.addTask(a);
		block.addTask(b);
		a.addInputPort(new InputPort("in", "integer"));
		a.addOutputPort(new OutputPort("out", "file"));
		b.addInputPort(new InputPort("in", "file"));
		// Linking two ports makes a data link. Linking two tasks, as below, makes a control link,
		// so the block ends with three links in all.
		block.addLink(block.getPort("x"), a.getPort("in"));
		block.addLink(a.getPort("out"), b.getPort("in"));
		block.addLink(a, b);

		List<DataLink> data = block.getDataLinks();
		assertEquals(2, data.size());
		// Link ends are written as "task/port", with the block's own name used for its ports.
		assertEquals("main/x", data.get(0).getFrom());
		assertEquals("a/out", data.get(1).getFrom());
		assertEquals("b/in", data.get(1).getTo());
		assertSame(a.getPort("out"), data.get(1).getFromPort());
		ControlLink control = block.getControlLinks().get(0);
		assertEquals("a", control.getFrom());
		assertSame(b, control.getToTask());
		assertEquals(3, block.getLinks().size());

		// addLink also records each port's predecessors and successors.
		assertSame(block.getPort("x"), a.getPort("in").getPredecessors().get(0));
		assertEquals(Arrays.asList(b.getPort("in")), a.getPort("out").getSuccessors());
		assertEquals(Arrays.asList(a.getPort("out")), b.getPort("in").getPredecessors());
		assertTrue(b.getPort("in").getSuccessors().isEmpty());

		// links of another block compare equal by value
		BlockScope copy = new BlockScope("main");
		Task a2 = new Task("a", "A");
		Task b2 = new Task("b", "B");
		copy.addTask(a2);
		copy.addTask(b2);
		a2.addOutputPort(new OutputPort("out", "file"));
		b2.addInputPort(new InputPort("in", "file"));
		copy.addLink(a2.getPort("out"), b2.getPort("in"));
		copy.addLink(a2, b2);
		// The copy's tasks are different objects, so containsAll on a HashSet can pass only if
		// link equality and hash codes go by the names and not by identity.
		assertTrue(new HashSet<AbstractLink>(block.getLinks()).containsAll(copy.getLinks()));

		// unique ids tell same-named siblings apart
		Task a3 = new Task("a", "A");
		block.addTask(a3);
		assertEquals("main.a", a.getUniqueId());
		// A second child named "a" in block main gets the suffix _1 in its unique id; the first
		// keeps "main.a".
		assertEquals("main.a_1", a3.getUniqueId());
	}

	@Test
	public void replacingLoopCounterTakesOverItsLinks() {
		BlockScope block = new BlockScope("main");
		block.addInputPort(new InputPort("n", "integer"));
		ForTask loop = new ForTask("loop");
		block.addTask(loop);
		// The arguments are name, from, to and step. The null upper bound makes the counter expose
		// an i/to port, and that port is the loop's only input port.
		loop.setLoopCounter(new LoopCounter("i", 1, null, 2));
		Task t = new Task("t", "T");
		loop.addTask(t);
		t.addInputPort(new InputPort("k", "integer"));
		block.addLink(block.getPort("n"), loop.getPort("i/to"));
		loop.addLink(loop.getPort("i"), t.getPort("k"));

		assertEquals(Arrays.asList(loop.getLoopCounter().getToPort()), loop.getAllInputPorts());

		// a replacing counter takes over the links of the old one
		loop.setLoopCounter(new LoopCounter("i", 1, 5, 1));
		// The new counter itself is now the predecessor of t's k port.
		assertSame(loop.getLoopCounter(), t.getPort("k").getPredecessors().get(0));
		// The new counter has a fixed upper bound of 5, so the link from n to the old i/to is
		// dropped.
		assertTrue(block.getDataLinks().isEmpty());
		assertTrue(loop.getAllInputPorts().isEmpty());
	}

	@Test
	public void whileLoopPortHasInitAndLoopSource() {
		BlockScope block = new BlockScope("main");
		block.addInputPort(new InputPort("start", "integer"));
		WhileTask loop = new WhileTask("loop");
		block.addTask(loop);
		loop.addLoopPort(new LoopPort("x", "integer"));
		loop.addUnionPort(new UnionPort("all", "collection/integer"));
		Task step = new Task("step", "Inc");
		loop.addTask(step);
		step.addInputPort(new InputPort("in", "integer"));
		step.addOutputPort(new OutputPort("out", "integer"));
		// A link from outside the loop gives the loop port its init source, and a link from a body
		// task gives its loop source.
		block.addLink(block.getPort("start"), loop.getPort("x"));
		loop.addLink(loop.getPort("x"), step.getPort("in"));
		loop.addLink(step.getPort("out"), loop.getPort("x"));
		loop.addLink(step.getPort("out"), loop.getPort("all"));

		LoopPort x = loop.getLoopPorts().get(0);
		assertSame(block.getPort("start"), x.getInitSource());
		assertSame(step.getPort("out"), x.getLoopSource());
		// The predecessors list the init source first, then the loop source.
		assertEquals(Arrays.asList(block.getPort("start"), step.getPort("out")), x.getPredecessors());
		// The loop port counts as an input port of the loop, and the union port counts as its
		// output port.
		assertEquals(Arrays.asList(x), loop.getAllInputPorts());
		assertEquals(Arrays.asList(loop.getPort("all")), loop.getAllOutputPorts());
	}

	@Test
	public void typeStringsRoundTrip() {
		for (String s : new String[] { "integer", "string", "double", "file", "boolean", "collection/file",
				"collection/collection/integer", "matrix", "collection/matrix" }) {
			assertEquals(s, new InputPort("p", s).getType().toString());
		}
		DataType t = new LoopElement("e", "collection/collection/double").getType();
		assertEquals(2, ((CollectionType) t).getNestingLevel());
		assertSame(SimpleType.DOUBLE, t.getSimpleType());
		assertEquals(SimpleType.ConcreteType.DOUBLE, t.getConcreteType());
		DataType custom = new OutputPort("o", "collection/matrix").getType();
		assertEquals(SimpleType.ConcreteType.CUSTOM, custom.getConcreteType());
		assertEquals("matrix", custom.getSimpleType().getCustomType());
		assertNull(SimpleType.FILE.getCustomType());
		UnionPort u = new UnionPort("u", "integer");
		// The type's toString gives "integer", so setType is handed the string
		// "collection/integer".
		u.setType("collection/" + u.getType());
		assertEquals("collection/integer", u.getType().toString());
		assertEquals("collection/boolean", new InputPort("b", new CollectionType(SimpleType.BOOLEAN)).getType().toString());
	}
}
