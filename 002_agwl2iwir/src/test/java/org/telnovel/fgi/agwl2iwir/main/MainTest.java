package org.telnovel.fgi.agwl2iwir.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.askalon.agwl.cgwd.CGWDParser;
import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnovel.fgi.agwl2iwir.misc.RepairableTranslationException;
import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractLink;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.ParallelForEachTask;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir.WhileTask;

/**
 * Runs the translator command on the AGWL files in the test resources and reads the written IWIR
 * files back.
 */
public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Standard output of the last run. */
	private String out;

	/** A sequence of atomic activities becomes tasks in a block scope, linked by their data. */
	@Test
	public void sequenceOfAtomicActivities() throws Exception {
		AbstractTask root = run("sequence").getTask();
		assertEquals("[a, b, c]", names(root));
		assertEquals("inc", ((Task) find(root, "a")).getTasktype());
		assertEquals("[a/out -> b/in, b/out -> toplevel/y, toplevel/x -> a/in, toplevel/x -> c/in]",
				links(root).toString());
	}

	/** An if becomes an if task with its condition and both branches. */
	@Test
	public void ifActivity() throws Exception {
		IfTask root = (IfTask) run("if").getTask();
		assertEquals("v &gt; 1", root.getCondition().getConditionAsString());
		assertEquals("[big, small]", names(root));
		assertEquals("small", root.getElseTasks().get(0).getName());
		assertTrue(links(root).containsAll(Arrays.asList("choose/v -> big/in", "big/out -> choose/r",
				"small/out -> choose/r")));
	}

	/** A switch becomes a chain of if tasks; a case without break joins the next case. */
	@Test
	public void switchActivity() throws Exception {
		IfTask root = (IfTask) run("switch").getTask();
		assertEquals("e = 1", root.getCondition().getConditionAsString());
		IfTask rest = (IfTask) root.getElseTasks().get(0);
		assertEquals("e = 2 or e = 3", rest.getCondition().getConditionAsString());
		assertEquals("[few, many]", names(rest));
		assertEquals("[few/out -> sw_2/r, many/out -> sw_2/r, one/out -> sw/r, sw/e -> sw_2/e, sw_2/r -> sw/r]",
				links(root).toString());
	}

	/** A loop bound fed by a port is linked, also through an enclosing loop. */
	@Test
	public void forWithPortFedBound() throws Exception {
		AbstractTask root = run("for").getTask();
		assertTrue(find(root, "cols") instanceof ForTask);
		assertTrue(links(root).containsAll(Arrays.asList("toplevel/n -> rows/i/to", "toplevel/n -> rows/j",
				"rows/j -> cols/j/to", "rows/i -> cols/j/from", "cols/j -> add/b")));
	}

	/** forEach and parallelForEach iterate over the collection given to them. */
	@Test
	public void forEachAndParallelForEach() throws Exception {
		AbstractTask root = run("foreach").getTask();
		ForEachTask each = (ForEachTask) find(root, "each");
		assertEquals("collection/integer", each.getUnionPorts().get(0).getType().toString());
		assertTrue(find(root, "all") instanceof ParallelForEachTask);
		assertTrue(links(root).containsAll(Arrays.asList("toplevel/files -> each/f", "each/f -> count/in",
				"count/out -> each/counts", "toplevel/files -> all/f", "zip/out -> all/zipped")));
	}

	/** A doWhile becomes one pass of its body followed by a while task. */
	@Test
	public void whileAndDoWhile() throws Exception {
		AbstractTask root = run("while").getTask();
		assertEquals("v &gt; 1", ((WhileTask) find(root, "halve")).getCondition().getConditionAsString());
		AbstractTask block = find(root, "grow_block");
		assertEquals("[mul, grow]", names(block));
		assertEquals("w &lt; 100", ((WhileTask) find(block, "grow")).getCondition().getConditionAsString());
		assertTrue(links(root).containsAll(Arrays.asList("div/out -> halve/v", "halve/r -> grow_block/w",
				"grow_block/w -> mul/in", "mul/out -> grow/w", "grow/r -> grow_block/r")));
	}

	/** Sources after a doWhile are found beside it, with no new global inputs. */
	@Test
	public void sourcesAfterDoWhile() throws Exception {
		AbstractTask root = run("dowhile-sources").getTask();
		assertEquals(2, root.getInputPorts().size());
		assertTrue(links(root).containsAll(Arrays.asList("split/words -> count/w", "count/n -> toplevel/total")));
	}

	/** With control links, the block of a doWhile takes its place in the sequence. */
	@Test
	public void controlLinksAroundDoWhile() throws Exception {
		Set<String> links = links(run("dowhile-control", "control-links").getTask());
		assertTrue(links.containsAll(Arrays.asList("backup -> vacuum_block", "vacuum_block -> report")));
	}

	/** Parallel sections and DAG nodes get control links only with the option. */
	@Test
	public void parallelAndDagWithAndWithoutControlLinks() throws Exception {
		AbstractTask root = run("parallel", "control-links").getTask();
		assertEquals("[p1, p2, d1, d2, d3, d4]", names(root));
		assertEquals("[d1 -> d2, d1 -> d3, d2 -> d4, d3 -> d4, p1 -> d1, p2 -> d1, toplevel/x -> p1/in,"
				+ " toplevel/x -> p2/in]", links(root).toString());
		assertEquals("[toplevel/x -> p1/in, toplevel/x -> p2/in]", links(run("parallel").getTask()).toString());
	}

	/** The debug option prints the trace; all three options may be given together. */
	@Test
	public void debugWithAllOptions() throws Exception {
		AbstractTask root = run("sequence", "control-links", "debug", "new-global-ips").getTask();
		assertTrue(links(root).contains("b -> c"));
		assertTrue(out.contains("DEBUG INFO") && out.contains("translating atomic-activity 'a'"));
		run("sequence");
		assertFalse(out.contains("DEBUG"));
	}

	/** A fixed value as source is an error, unless new-global-ips turns it into a global input. */
	@Test
	public void newGlobalInputPorts() throws Exception {
		assertNull(run("literal"));
		assertTrue(out.contains("ERROR! Exception while translating from AGWL to IWIR:\n"
				+ "Input port 'in' has no preceding port given"));
		AbstractTask root = run("literal", "new-global-ips").getTask();
		assertEquals("in", root.getInputPorts().get(0).getName());
		assertTrue(links(root).contains("toplevel/in -> a/in"));
	}

	/** A mistake in the AGWL file ends in the error message, with no IWIR file written. */
	@Test
	public void mistakeEndsInErrorMessage() throws Exception {
		assertNull(run("mistake"));
		assertTrue(out.contains("ERROR! Exception while translating from AGWL to IWIR:\n"
				+ "Type of port not recognized: xs:text"));
	}

	/** The editor can repair the missing source by translating again with new global inputs. */
	@Test
	public void editorRetriesWithNewGlobalInputPorts() throws Exception {
		CGWDParser parser = new CGWDParser();
		parser.parseCGWDFile(new File(getClass().getResource("/literal.agwl").toURI()).getPath());
		CGWDWorkflow workflow = parser.getCGWDWorkflow();
		try {
			AGWLTranslator.translateAgwlWfToIwirWf(workflow, false, false, false);
			fail();
		} catch (RepairableTranslationException expected) {
			// the editor repairs this by asking for new global input ports
		}
		AbstractTask root = AGWLTranslator.translateAgwlWfToIwirWf(workflow, false, false, true).getTask();
		assertEquals("[a, b]", names(root));
		assertEquals("in", root.getInputPorts().get(0).getName());
	}

	/**
	 * Runs Main on a test resource and keeps its standard output in out.
	 *
	 * @return the IWIR file read back, or null when none was written
	 */
	private IWIR run(String agwl, String... options) throws Exception {
		File iwir = new File(tmp.getRoot(), agwl + ".iwir");
		iwir.delete();
		String[] args = new String[options.length + 2];
		args[0] = new File(getClass().getResource("/" + agwl + ".agwl").toURI()).getPath();
		args[1] = iwir.getPath();
		System.arraycopy(options, 0, args, 2, options.length);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(stdout);
		}
		out = buffer.toString();
		return iwir.exists() ? new IWIR(iwir) : null;
	}

	/** The task of that name in the tree below root, or null. */
	private static AbstractTask find(AbstractTask root, String name) {
		if (root.getName().equals(name)) {
			return root;
		}
		for (AbstractTask child : root.getChildren()) {
			AbstractTask found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The names of the children of a task. */
	private static String names(AbstractTask task) {
		List<String> names = new ArrayList<String>();
		for (AbstractTask child : task.getChildren()) {
			names.add(child.getName());
		}
		return names.toString();
	}

	/** All links in the tree below root, as "from -> to". */
	private static Set<String> links(AbstractTask root) {
		Set<String> links = new TreeSet<String>();
		if (root instanceof AbstractCompoundTask) {
			for (AbstractLink link : ((AbstractCompoundTask) root).getLinks()) {
				links.add(link.getFrom() + " -> " + link.getTo());
			}
		}
		for (AbstractTask child : root.getChildren()) {
			links.addAll(links(child));
		}
		return links;
	}
}
