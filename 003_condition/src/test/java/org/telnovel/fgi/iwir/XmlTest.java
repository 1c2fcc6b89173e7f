/*
 * Tests writing IWIR workflows to XML and reading them back. One test builds a model with every
 * task kind and every port kind, writes it, reads it back from a temporary file and checks that
 * writing it again gives the same text. Another test reads a hand-written resource file and checks
 * its links. A third expects a missing file and malformed files to fail with FileNotFoundException
 * or NotWellFormedException.
 */
package org.telnovel.fgi.iwir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.fgi.iwir.condition.ConditionToken;

public class XmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text to a fresh file in the temporary folder with the platform default charset.
	 * The rule deletes the folder after each test.
	 */
	private File write(String text) throws IOException {
		File f = tmp.newFile();
		Writer w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Builds a task whose type is its upper-cased name, with one integer input port and one
	 * integer output port.
	 */
	private static Task task(String name, String in, String out) {
		Task t = new Task(name, name.toUpperCase());
		t.addInputPort(new InputPort(in, "integer"));
		t.addOutputPort(new OutputPort(out, "integer"));
		return t;
	}

	@Test
	public void everyTaskAndPortKindRoundTrips() throws Exception {
		BlockScope main = new BlockScope("main");
		main.addInputPort(new InputPort("files", "collection/file"));
		main.addInputPort(new InputPort("n", "integer"));
		main.addProperty(new Property("author", "a <b> & \"c\""));

		WhileTask w = new WhileTask("w");
		main.addTask(w);
		w.addLoopPort(new LoopPort("x", "integer"));
		w.addUnionPort(new UnionPort("xs", "collection/integer"));
		w.setCondition(new ConditionExpression("x &lt; 10 and x != 3"));
		Task inc = task("inc", "in", "out");
		w.addTask(inc);
		w.addLink(w.getPort("x"), inc.getPort("in"));
		w.addLink(inc.getPort("out"), w.getPort("x"));
		w.addLink(inc.getPort("out"), w.getPort("xs"));

		ForTask f = new ForTask("f");
		main.addTask(f);
		// Neither the upper bound nor the step is given, so both come from ports: i/to is linked
		// from n and i/step from len's output.
		f.setLoopCounter(new LoopCounter("i", 0, null, null));
		f.addLoopPort(new LoopPort("acc", "integer"));
		f.addUnionPort(new UnionPort("accs", "collection/integer"));
		f.addConstraint(new Constraint("cpu", ""));

		ForEachTask fe = new ForEachTask("fe");
		main.addTask(fe);
		fe.addLoopElement(new LoopElement("file", "collection/file"));
		fe.addLoopPort(new LoopPort("count", "integer"));
		fe.addUnionPort(new UnionPort("counts", "collection/integer"));

		ParallelForTask pf = new ParallelForTask("pf");
		main.addTask(pf);
		LoopCounter j = new LoopCounter("j", 1, 8, 1);
		j.addProperty(new Property("k", "v"));
		pf.setLoopCounter(j);
		Task sq = task("sq", "in", "out");
		pf.addTask(sq);
		pf.addOutputPort(new OutputPort("squares", "collection/integer"));
		pf.addLink(pf.getPort("j"), sq.getPort("in"));
		pf.addLink(sq.getPort("out"), pf.getPort("squares"));

		ParallelForEachTask pfe = new ParallelForEachTask("pfe");
		main.addTask(pfe);
		pfe.addLoopElement(new LoopElement("e", "collection/matrix"));

		IfTask choice = new IfTask("choice");
		main.addTask(choice);
		choice.addInputPort(new InputPort("c", "boolean"));
		choice.setCondition(new ConditionExpression("c = true"));
		choice.addTaskToThenBlock(task("yes", "in", "out"));
		choice.addTaskToElseBlock(new BlockScope("no"));

		OutputPort result = new OutputPort("result", "collection/integer");
		result.addConstraint(new Constraint("saveto", "r.txt"));
		main.addOutputPort(result);
		main.addLink(main.getPort("n"), w.getPort("x"));
		main.addLink(main.getPort("n"), f.getPort("i/to"));
		Task len = task("len", "in", "out");
		main.addTask(len);
		main.addLink(len.getPort("out"), f.getPort("i/step"));
		main.addLink(main.getPort("files"), fe.getPort("file"));
		main.addLink(pf.getPort("squares"), main.getPort("result"));
		main.addLink(w, f);
		main.addLink(main, choice);

		// Comparing the two XML strings requires the writer to be deterministic and the reader to
		// keep everything the writer prints.
		String xml = new IWIR("wf", main).asXMLString();
		IWIR read = new IWIR(write(xml));
		assertEquals(xml, read.asXMLString());
		assertEquals("wf", read.getWfname());

		BlockScope rm = (BlockScope) read.getTask();
		assertEquals("a <b> & \"c\"", rm.getProperties().get(0).getValue());
		WhileTask rw = (WhileTask) rm.getChildren().get(0);
		assertEquals("x &lt; 10 and x != 3", rw.getCondition().getConditionAsString());
		assertEquals(ConditionToken.LT, rw.getCondition().getConditionAsNode().getLeft().getOp());
		// Index 1 is n, because files was added to main first.
		assertSame(rm.getInputPorts().get(1), rw.getLoopPorts().get(0).getInitSource());
		assertSame(rw.getChildren().get(0).getOutputPorts().get(0), rw.getLoopPorts().get(0).getLoopSource());
		LoopCounter ri = ((ForTask) rm.getChildren().get(1)).getLoopCounter();
		assertEquals("0", ri.getFrom());
		// Main's data links in the order they were added: n to w/x at 0, n to f/i/to at 1, len/out
		// to f/i/step at 2. So index 2 ends at the step port.
		assertSame(ri.getStepPort(), rm.getDataLinks().get(2).getToPort());
		// Children in the order they were added: w, f, fe, pf, pfe, choice. Choice is at index 5,
		// and len, added later, is at index 6.
		IfTask rc = (IfTask) rm.getChildren().get(5);
		assertEquals("no", rc.getElseTasks().get(0).getName());
		// Control link 0 is w to f, and link 1 is the one from main to its own child choice.
		assertSame(rc, rm.getControlLinks().get(1).getToTask());
		assertSame(rm, rm.getControlLinks().get(1).getFromTask());
	}

	@Test
	public void readsHandWrittenFile() throws Exception {
		IWIR iwir = new IWIR(new File(getClass().getResource("/workflow.iwir").toURI()));
		assertEquals("counting", iwir.getWfname());
		BlockScope main = (BlockScope) iwir.getTask();
		assertTrue(main.isTopLevelTask());
		assertEquals("me & you", main.getProperties().get(0).getValue());
		assertEquals("in.txt", main.getInputPorts().get(0).getProperties().get(0).getValue());

		ForTask loop = (ForTask) main.getBodyTasks().get(0);
		LoopCounter i = loop.getLoopCounter();
		assertEquals("1", i.getFrom());
		// The lower bound is given as the literal "1", so there is no from port.
		assertNull(i.getFromPort());
		assertSame(loop.getPort("i/to"), i.getToPort());
		assertEquals(Arrays.asList(main.getPort("n")), i.getToPort().getPredecessors());
		// A link target inside a loop counter is written with three parts: task, counter and port.
		assertEquals("loop/i/to", main.getDataLinks().get(0).getTo());

		Task add = (Task) loop.getChildren().get(0);
		assertEquals("Add", add.getTasktype());
		assertEquals("2GB", add.getConstraints().get(0).getValue());
		// The counter itself is the source of add's b port.
		assertSame(i, add.getPort("b").getPredecessors().get(0));
		LoopPort acc = loop.getLoopPorts().get(0);
		assertSame(main.getPort("n"), acc.getInitSource());
		assertSame(add.getPort("sum"), acc.getLoopSource());
		assertSame(loop.getUnionPorts().get(0), main.getPort("all").getPredecessors().get(0));

		IfTask check = (IfTask) main.getChildren().get(1);
		assertEquals("total > 10 and total <= 100", check.getCondition().getConditionAsString());
		assertEquals(ConditionToken.AND, check.getCondition().getConditionAsNode().getOp());
		assertEquals("big", check.getThenTasks().get(0).getName());
		assertEquals(Arrays.asList(check.getPort("total")), loop.getPort("total").getSuccessors());
		assertSame(check, main.getControlLinks().get(0).getToTask());
	}

	@Test
	public void missingAndMalformedFilesFail() throws Exception {
		// A file that does not exist is reported as FileNotFoundException and not as malformed
		// input.
		try {
			new IWIR(new File(tmp.getRoot(), "none.iwir"));
			fail();
		} catch (FileNotFoundException e) {
			// expected
		}
		// Each case pairs malformed XML with text its error message must contain: an unclosed
		// document, a loop element inside a plain task, and a link from a port that does not
		// exist.
		String[][] cases = {
			{ "<IWIR wfname=\"w\"><task name=\"a\" tasktype=\"A\">", "line" },
			{ "<IWIR wfname=\"w\"><task name=\"a\" tasktype=\"A\"><loop/></task></IWIR>", "<loop>" },
			{ "<IWIR wfname=\"w\"><blockScope name=\"b\"><body><task name=\"a\" tasktype=\"A\"/></body>"
				+ "<links><link from=\"b/x\" to=\"a/y\"/></links></blockScope></IWIR>", "b/x" },
		};
		for (String[] c : cases) {
			try {
				new IWIR(write(c[0]));
				fail(c[0]);
			} catch (NotWellFormedException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}
}
