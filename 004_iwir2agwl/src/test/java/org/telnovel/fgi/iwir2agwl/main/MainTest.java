/*
 * Tests Main end to end: each test hands an IWIR resource file and an output path to Main.main,
 * checks what it prints, and parses the written AGWL back with CGWDParser to inspect activities,
 * ports and conditions. The shared kinds.iwir workflow is compiled once before all tests into
 * kinds and searched by activity name with find, while tests of other resources compile their own
 * file. All output files go to one temporary folder shared by the class, each named after its
 * resource plus .agwl.
 */
package org.telnovel.fgi.iwir2agwl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.askalon.agwl.cgwd.CGWDParser;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.AtomicActivity;
import org.askalon.agwl.cgwd.activity.AtomicCondition;
import org.askalon.agwl.cgwd.activity.AtomicConditions;
import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.askalon.agwl.cgwd.activity.CaseBranch;
import org.askalon.agwl.cgwd.activity.DoWhileActivity;
import org.askalon.agwl.cgwd.activity.ForActivity;
import org.askalon.agwl.cgwd.activity.ForEachActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.IfActivity;
import org.askalon.agwl.cgwd.activity.ParallelForActivity;
import org.askalon.agwl.cgwd.activity.ParallelForEachActivity;
import org.askalon.agwl.cgwd.activity.SwitchActivity;
import org.askalon.agwl.cgwd.activity.WhileActivity;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataLoopPort;
import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataUnionPort;
import org.askalon.agwl.cgwd.dataport.LoopElement;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Main on the IWIR files in src/test/resources and reads the AGWL files it writes.
 */
public class MainTest {
	/**
	 * A class rule, so the folder exists before compileKinds runs and lasts for every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Parsed result of kinds.iwir, set once by compileKinds and only read by the tests.
	 */
	private static CGWDWorkflow kinds;

	@BeforeClass
	public static void compileKinds() throws Exception {
		kinds = run("kinds.iwir");
	}

	/** Runs Main on the resource and returns its standard output. */
	static String main(String iwir, File agwl) {
		// System.out is swapped for a buffer during the call and restored in finally even if Main
		// throws, so later output is not captured; the buffer is written and read back with the
		// platform default charset.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Main.main(new String[] { "src/test/resources/" + iwir, agwl.getPath() });
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	static CGWDWorkflow run(String iwir) throws Exception {
		// The output file name depends only on the resource, so running the same resource twice
		// writes to the same file.
		File agwl = new File(tmp.getRoot(), iwir + ".agwl");
		// Checking only the end of the output lets Main print other lines before Done!.
		assertTrue(main(iwir, agwl).endsWith("Done!" + System.lineSeparator()));
		CGWDParser parser = new CGWDParser();
		parser.parseCGWDFile(agwl.getPath());
		return parser.getCGWDWorkflow();
	}

	/** The activity of that name anywhere below the block, or null. */
	static GenericActivity find(ActivityBlock block, String name) {
		// Depth-first in block order: an activity is checked before its inner activities and those
		// before its later siblings, so the first match wins; a null getInnerActivities means
		// nothing below to search.
		for (GenericActivity a : block) {
			GenericActivity found = name.equals(a.getName()) ? a
					: a.getInnerActivities() == null ? null : find(a.getInnerActivities(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void assertAtomic(Object condition, String data1, String operator, String data2) {
		// Requires exactly one atomic condition and compares it as data1, operator and data2
		// joined by spaces, for example kinds/x = 1.
		List<AtomicCondition> list = ((AtomicConditions) condition).getAtomicConditions();
		assertEquals(1, list.size());
		assertEquals(data1 + " " + operator + " " + data2,
				list.get(0).getData1() + " " + list.get(0).getOperator() + " " + list.get(0).getData2());
	}

	@Test
	public void atomicTaskKeepsPropertiesConstraintsSourceAndSaveto() throws Exception {
		CGWDWorkflow wf = run("atomic.iwir");
		AtomicActivity a = (AtomicActivity) wf.getInnerActivities().get(0);
		// Name, type, property p and constraint k are joined with spaces so one assertion checks
		// all four.
		assertEquals("a calc v c", a.getName() + " " + a.getActivityType() + " " + a.getProperties().get("p")
				+ " " + a.getConstraints().get("k"));
		DataInPort in = a.getDataInPort("x");
		// Inside the workflow an input port's source is the workflow name and port, atomic/x,
		// whereas the workflow's own input x keeps the file name in.txt.
		assertEquals("atomic/x", in.getSource());
		assertEquals("2", in.getConstraints().get("flatten-collection"));
		assertEquals("in.txt", wf.getDataInPort("x").getSource());
		assertFalse(wf.getDataInPort("x").getProperties().containsKey("agwl-source"));
		DataOutPort out = wf.getDataOutPort("y");
		// The workflow output takes its data from a/y and is saved to out.txt.
		assertEquals("a/y out.txt", out.getSource() + " " + out.getSaveto());
	}

	@Test
	public void ifTask() {
		IfActivity iff = (IfActivity) find(kinds.getInnerActivities(), "iff");
		// Data references are written as activity name, slash, port name, so kinds/x is the
		// workflow's input x.
		assertAtomic(iff.getCondition(), "kinds/x", "=", "1");
		assertEquals("th", iff.getThenBody().get(0).getName());
		assertEquals("el", iff.getElseBody().get(0).getName());
		assertEquals("iff/r", kinds.getDataOutPort("out").getSource());
	}

	@Test
	public void ifChainOnOnePortBecomesSwitch() {
		SwitchActivity sw = (SwitchActivity) find(kinds.getInnerActivities(), "sw1");
		// The switch sw1 must evaluate kinds/x typed xs:integer.
		assertEquals("kinds/x xs:integer", sw.getDataEval().getSource() + " " + sw.getDataEval().getType());
		List<String> cases = new ArrayList<String>();
		for (CaseBranch c : sw.getCaseBranches()) {
			// Each case reads value:first body activity, so [1:c1, 2:c2] also checks the order of
			// the branches.
			cases.add(c.getCaseValue() + ":" + c.getCaseBody().get(0).getName());
		}
		assertEquals("[1:c1, 2:c2]", cases.toString());
	}

	@Test
	public void literalTrueIsDefaultAndOnlyEqualitiesMakeCases() throws Exception {
		CGWDWorkflow wf = run("switches.iwir");
		SwitchActivity sw = (SwitchActivity) find(wf.getInnerActivities(), "sw1");
		// Only one case is expected; branch c2 must be the default, and lt1, a less-than test,
		// must stay an if.
		assertEquals(1, sw.getCaseBranches().size());
		assertEquals("c2", sw.getDefaultBranch().get(0).getName());
		assertAtomic(((IfActivity) find(wf.getInnerActivities(), "lt1")).getCondition(), "switches/x", "<", "1");
	}

	@Test
	public void whileTask() {
		WhileActivity w = (WhileActivity) find(kinds.getInnerActivities(), "w");
		// The condition reads the loop port l through the loop's own name w.
		assertAtomic(w.getLoopCondition(), "w/l", "<", "10");
		DataLoopPort l = (DataLoopPort) w.getDataLoopPorts().get("l");
		// The loop port starts from the workflow's l and takes each later value from output o of
		// body activity wb.
		assertEquals("kinds/l wb/o", l.getInitSource() + " " + l.getLoopSource());
	}

	@Test
	public void bodyAndWhileBecomeDoWhile() throws Exception {
		CGWDWorkflow wf = run("dowhile.iwir");
		// The whole workflow body must be the single do-while.
		assertEquals(1, wf.getInnerActivities().size());
		DoWhileActivity dw = (DoWhileActivity) wf.getInnerActivities().get(0);
		assertAtomic(dw.getLoopCondition(), "w/l", "<", "10");
		DataLoopPort l = (DataLoopPort) dw.getDataLoopPorts().get("l");
		// The body activity's name is read from the result, so only its port o is fixed; the
		// initial value comes from dw/x, a port of the do-while itself.
		assertEquals("dw/x " + dw.getLoopBody().get(0).getName() + "/o", l.getInitSource() + " " + l.getLoopSource());
	}

	@Test
	public void forWithPortFedStep() {
		ForActivity f = (ForActivity) find(kinds.getInnerActivities(), "f");
		// From and to are fixed numbers while the step is the reference kinds/s, a workflow port.
		assertEquals("1 5 kinds/s", f.getLoopCounter().getFrom() + " " + f.getLoopCounter().getTo() + " "
				+ f.getLoopCounter().getStep());
		// The body's input i reads from f/i, a port of the loop f itself.
		assertEquals("f/i", ((AtomicActivity) f.getLoopBody().get(0)).getDataInPort("i").getSource());
	}

	@Test
	public void forEachWithUnionPort() {
		ForEachActivity fe = (ForEachActivity) find(kinds.getInnerActivities(), "fe");
		// The union port u collects from fe/l, the loop element e iterates over kinds/coll and the
		// loop port l starts from kinds/x.
		assertEquals("fe/l", ((DataUnionPort) fe.getDataUnionPorts().get("u")).getSource());
		assertEquals("kinds/coll", ((LoopElement) fe.getLoopElements().get("e")).getCollection());
		assertEquals("kinds/x", ((DataLoopPort) fe.getDataLoopPorts().get("l")).getInitSource());
	}

	@Test
	public void parallelForAndParallelForEach() {
		ParallelForActivity pf = (ParallelForActivity) find(kinds.getInnerActivities(), "pf");
		assertEquals("1 3 1 pfb", pf.getLoopCounter().getFrom() + " " + pf.getLoopCounter().getTo() + " "
				+ pf.getLoopCounter().getStep() + " " + pf.getInnerActivities().get(0).getName());
		// The output r of the parallel for is taken from pfb/o, the output of its body activity.
		assertEquals("pfb/o", pf.getDataOutPort("r").getSource());
		ParallelForEachActivity pfe = (ParallelForEachActivity) find(kinds.getInnerActivities(), "pfe");
		assertEquals("kinds/coll", ((LoopElement) pfe.getLoopElements().get("e")).getCollection());
		assertEquals("pfeb", pfe.getInnerActivities().get(0).getName());
	}

	@Test
	public void conditionTextGetsAgwlSources() throws Exception {
		run("grading.iwir");
		// The condition is checked in the raw file text because its exact spelling, parentheses
		// and spaces included, is what is asserted; the bytes are decoded with the platform
		// default charset.
		String agwl = new String(Files.readAllBytes(new File(tmp.getRoot(), "grading.iwir.agwl").toPath()));
		// Port references in the free-text condition must appear as grading/score, workflow name
		// and port, with the grouping kept.
		assertTrue(agwl, agwl.contains("<condition>( grading/score = 50 ) or grading/score = 60</condition>"));
	}

	@Test
	public void missingInputFileEndsInMessage() {
		File agwl = new File(tmp.getRoot(), "none.agwl");
		// For a resource that does not exist, Main must print a FileNotFoundException message
		// instead of throwing, and must not create the output file.
		String out = main("none.iwir", agwl);
		assertTrue(out, out.contains("FileNotFoundException while reading IWIR file"));
		assertFalse(agwl.exists());
	}
}
