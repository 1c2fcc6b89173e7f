/*
 * Tests how IWIRCompiler lays out the tasks of one block scope in AGWL, depending on the shape of
 * the link graph between them. Each test builds a scope from link strings with body, compiles it
 * to XML in a temporary file, parses that file with CGWDParser and inspects the workflow body it
 * returns. Chains are expected as a flat list, a fork with a matching join as a parallel activity
 * with one section per branch, and other graphs as a single DAG activity whose nodes name their
 * predecessors.
 */
package org.telnovel.fgi.iwir2agwl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.askalon.agwl.cgwd.CGWDParser;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.DAGActivity;
import org.askalon.agwl.cgwd.activity.DAGNode;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.ParallelActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.Task;

/**
 * Compiles block scopes built in code with IWIRCompiler and reads back the AGWL written.
 */
public class BlockScopeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The body of the AGWL workflow for a block scope whose tasks are linked as given: "a>b" links
	 * the output o of a to the input i_a of b.
	 */
	private ActivityBlock body(String... links) throws Exception {
		// Every task made by task() is added to this scope, so all links stay inside it.
		BlockScope bc = new BlockScope("bc");
		for (String link : links) {
			String[] ends = link.split(">");
			Task from = task(bc, ends[0]);
			Task to = task(bc, ends[1]);
			// A task feeding several links gets one output port o, added on its first use, so a>b
			// and a>c both start from the same port.
			if (from.getPort("o") == null) {
				from.addOutputPort(new OutputPort("o", "integer"));
			}
			// The input port is named after the source task, so in b>d and c>d task d gets two
			// distinct ports, i_b and i_c.
			to.addInputPort(new InputPort("i_" + ends[0], "integer"));
			bc.addLink(from.getPort("o"), to.getPort("i_" + ends[0]));
		}
		File agwl = tmp.newFile();
		// The compiled workflow is written as UTF-8 XML to a fresh temporary file because the
		// parser is given a path, not a string.
		Files.write(agwl.toPath(), IWIRCompiler.compile(new IWIR("g", bc)).toXml().getBytes(StandardCharsets.UTF_8));
		CGWDParser parser = new CGWDParser();
		parser.parseCGWDFile(agwl.getPath());
		return parser.getCGWDWorkflow().getInnerActivities();
	}

	/**
	 * Returns the body task with that name, or creates a Task of type t and adds it to the scope
	 * on first mention; the cast relies on every body task here being made by this method.
	 */
	private static Task task(BlockScope bc, String name) {
		for (org.telnovel.fgi.iwir.AbstractTask t : bc.getBodyTasks()) {
			if (t.getName().equals(name)) {
				return (Task) t;
			}
		}
		Task t = new Task(name, "t");
		bc.addTask(t);
		return t;
	}

	/**
	 * Lists a block's activity names in order, writing the word parallel for any parallel activity
	 * whatever its name.
	 */
	private static String names(ActivityBlock block) {
		List<String> names = new ArrayList<String>();
		for (GenericActivity a : block) {
			names.add(a instanceof ParallelActivity ? "parallel" : a.getName());
		}
		return names.toString();
	}

	@Test
	public void chainBecomesSequence() throws Exception {
		assertEquals("[a, b, c]", names(body("a>b", "b>c")));
	}

	@Test
	public void forkAndJoinBecomeParallel() throws Exception {
		ActivityBlock body = body("a>b", "a>c", "b>d", "c>d");
		assertEquals("[a, parallel, d]", names(body));
		// Sections go into a sorted set because their order in the parallel body is not asserted.
		TreeSet<String> sections = new TreeSet<String>();
		for (ActivityBlock section : ((ParallelActivity) body.get(1)).getParallelBody()) {
			sections.add(names(section));
		}
		assertEquals("[[b], [c]]", sections.toString());
	}

	/**
	 * The 20 second timeout fails the test if compiling this nested fork does not finish.
	 */
	@Test(timeout = 20000)
	public void forkWithoutJoinInsideSection() throws Exception {
		// a forks to b and c, and b forks again to d and e; d, e and c all meet at f, so the inner
		// fork has no join of its own before f, yet the body is still expected as a, one parallel,
		// f.
		assertEquals("[a, parallel, f]", names(body("a>b", "a>c", "b>d", "b>e", "d>f", "e>f", "c>f")));
	}

	@Test
	public void joinNodesLinkedToEachOther() throws Exception {
		// Here the join d also feeds the join e, and the test expects the first body activity to
		// be a DAG.
		DAGActivity dag = (DAGActivity) body("a>b", "a>c", "b>d", "b>e", "c>d", "c>e", "d>e").get(0);
		String preds = null;
		for (DAGNode node : dag.getDAGBody()) {
			if (node.getNodeBody().get(0).getName().equals("e")) {
				preds = node.getPredecessorList().toString();
			}
		}
		// Predecessors are listed as the DAG's name, a colon and the node name, so e's list must
		// hold the entry for d.
		assertTrue(preds, preds.contains(dag.getName() + ":d"));
	}

	@Test
	public void otherGraphBecomesDag() throws Exception {
		ActivityBlock body = body("a>b", "a>c", "b>d", "c>d", "b>e", "d>f", "e>f");
		DAGActivity dag = (DAGActivity) body.get(0);
		assertEquals(1, body.size());
		// Node names and predecessors carry the DAG's name and a colon as prefix; stripping it
		// leaves short names to compare.
		String prefix = dag.getName() + ":";
		TreeSet<String> nodes = new TreeSet<String>();
		for (DAGNode node : dag.getDAGBody()) {
			// Sorting the predecessors makes their order in the list irrelevant.
			TreeSet<String> preds = new TreeSet<String>();
			for (String pred : node.getPredecessorList()) {
				preds.add(pred.replace(prefix, ""));
			}
			nodes.add(node.getName().replace(prefix, "") + "=" + node.getNodeBody().get(0).getName() + preds);
		}
		// Each entry reads node=task[predecessors]: d joins b and c, e depends on b alone and f
		// joins d and e, all in one DAG whose node names equal the task names.
		assertEquals("[a=a[], b=b[a], c=c[a], d=d[b, c], e=e[b], f=f[d, e]]", nodes.toString());
	}
}
