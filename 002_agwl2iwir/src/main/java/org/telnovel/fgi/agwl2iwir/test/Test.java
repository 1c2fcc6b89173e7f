/*
 * Builds small AGWL workflow models in memory, one per test method, and hands each to translate.
 * translate prints the model's XML, runs AGWLTranslator on it and prints the resulting IWIR XML.
 * Most tests cover one construct: sequence, if, parallel, for, for-each, while, do-while, DAG,
 * switch, port constraints or odd source wiring. The test methods mostly follow the same order:
 * create the workflow, set its global input and output ports, build the activity tree, set it as
 * the body, then translate. Ports name their sources as "activity/port" strings, so the names
 * chosen by the helper factories below must match those strings.
 */
package org.telnovel.fgi.agwl2iwir.test;

import java.io.IOException;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDParser;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.AtomicActivity;
import org.askalon.agwl.cgwd.activity.AtomicCondition;
import org.askalon.agwl.cgwd.activity.AtomicConditions;
import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.askalon.agwl.cgwd.activity.CaseBranch;
import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.DAGActivity;
import org.askalon.agwl.cgwd.activity.DAGNode;
import org.askalon.agwl.cgwd.activity.DoWhileActivity;
import org.askalon.agwl.cgwd.activity.ForActivity;
import org.askalon.agwl.cgwd.activity.ForEachActivity;
import org.askalon.agwl.cgwd.activity.IfActivity;
import org.askalon.agwl.cgwd.activity.ParallelActivity;
import org.askalon.agwl.cgwd.activity.ParallelForActivity;
import org.askalon.agwl.cgwd.activity.ParallelForEachActivity;
import org.askalon.agwl.cgwd.activity.SequenceActivity;
import org.askalon.agwl.cgwd.activity.SwitchActivity;
import org.askalon.agwl.cgwd.activity.WhileActivity;
import org.askalon.agwl.cgwd.dataport.DataEvalPort;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataLoopPort;
import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.DataUnionPort;
import org.askalon.agwl.cgwd.dataport.LoopCounter;
import org.askalon.agwl.cgwd.dataport.LoopElement;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.iwir.IWIR;
import org.xml.sax.SAXException;

/**
 * All members are static and no test writes shared state; each test builds its own CGWDWorkflow,
 * so the tests do not depend on one another and can run in any order.
 */
public class Test {

	private static String path = "/home/tester/workspace/testfiles/";

	public static void main(String[] args) {
	}

	/**
	 * Prints three banner-separated sections to standard output: the AGWL from workflow.toXml(), a
	 * translating banner, and the IWIR from asXMLString(). Every test that builds a model ends by
	 * calling this method.
	 */
	public static void translate(CGWDWorkflow workflow) {
		System.out
				.println("\n####################################### AGWL #######################################\n");
		// The AGWL is printed before translation starts, so the input model is already on screen
		// if the translator throws.
		System.out.println(workflow.toXml());
		System.out
				.println("\n####################################### translating #######################################\n");
		// Translation runs after the translating banner is printed, so anything written to
		// standard output during translation shows up under that banner.
		IWIR iwir = AGWLTranslator.translateAgwlWfToIwirWf(workflow, true, true);
		System.out
				.println("\n####################################### IWIR #######################################\n");
		System.out.println(iwir.asXMLString());
	}

	/**
	 * Places two sequence activities one after the other in the workflow body: innerBlockscope
	 * holds atomic1 then atomic2, and outerBlockscope holds atomic3. The global output reads
	 * atomic1's output from inside the first sequence. The global input carries one constraint,
	 * and the global output and the workflow each carry one property, so properties and
	 * constraints are translated as well.
	 */
	private static void testSequence() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		// Each row is {name, type, source}. createDataInPorts passes the first two cells to the
		// DataInPort constructor and the third to setSource.
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));
		String[][] globalDataInCons = { { "globalDataInConsKey",
				"globalDataInConsValue" } };
		// getDataInPort finds the port by the name in the row above, so this call has to come
		// after setDataInPorts and use exactly that name.
		workflow.getDataInPort("globalDataIn").setConstraints(
				createConstraints(globalDataInCons));

		// The source "atomic1/atomicDataOut" has the form activity name, slash, port name;
		// createAtomicActivity1 gives every activity it builds an output called atomicDataOut.
		String[][] globalDataOuts = { { "globalDataOut", "xs:integer",
				"atomic1/atomicDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));
		String[][] globalDataOutProps = { { "globalDataOutPropsKey",
				"globalDataOutPropsValue" } };
		workflow.getDataOutPort("globalDataOut").setProperties(
				createProperties(globalDataOutProps));

		String[][] globalProps = { { "globalPropsKey", "globalPropsValue" } };
		workflow.setProperties(createProperties(globalProps));

		// All three activities come from the same helper, so each has the input atomicDataIn fed
		// from workflow/globalDataIn and the output atomicDataOut; only their names differ.
		AtomicActivity atomicActivity = createAtomicActivity1("atomic1");
		AtomicActivity atomicActivity2 = createAtomicActivity1("atomic2");
		AtomicActivity atomicActivity3 = createAtomicActivity1("atomic3");
		SequenceActivity innerSequence = new SequenceActivity("innerBlockscope");
		ActivityBlock innerSequenceBody = new ActivityBlock();
		innerSequenceBody.add(atomicActivity);
		innerSequenceBody.add(atomicActivity2);
		innerSequence.setSequenceBody(innerSequenceBody);
		SequenceActivity outerSequence = new SequenceActivity("outerBlockscope");
		ActivityBlock outerSequenceBody = new ActivityBlock();
		outerSequenceBody.add(atomicActivity3);
		outerSequence.setSequenceBody(outerSequenceBody);

		// innerSequence is passed to the constructor and outerSequence is added after it, which
		// sets their order in the body.
		ActivityBlock cgwdBody = new ActivityBlock(innerSequence);
		cgwdBody.add(outerSequence);
		workflow.setCGWDBody(cgwdBody);
		translate(workflow);
	}

	/**
	 * Builds one if activity whose condition compares workflow/globalDataIn with the literal 1
	 * using "=". atomic1 is the then body and atomic2 the else body. The if's output port names
	 * the outputs of both branches, and the global output reads that port as if/ifDataOut.
	 */
	private static void testIf() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));
		// The property key agwl-source with value "10" is set directly on the port, not through
		// createProperties.
		workflow.getDataInPort("globalDataIn").setProperty("agwl-source", "10");

		String[][] globalDataOuts = { { "globalDataOut", "xs:integer",
				"if/ifDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		IfActivity ifActivity = new IfActivity("if");
		// The source cell holds two comma-separated paths, one for the activity in each branch:
		// atomic1 in then, atomic2 in else.
		String[][] ifDataOuts = { { "ifDataOut", "xs:integer",
				"atomic1/atomicDataOut,atomic2/atomicDataOut" } };
		ifActivity.setDataOutPorts(createDataOutPorts(ifDataOuts));

		// The condition is an AtomicConditions holding a single AtomicCondition. data1 is a port
		// path and data2 is the literal "1".
		Condition c = new AtomicConditions();
		AtomicCondition ac = new AtomicCondition();
		ac.setData1("workflow/globalDataIn");
		ac.setData2("1");
		ac.setOperator("=");
		c.addAtomicCondition(ac);
		ifActivity.setCondition(c);

		ActivityBlock thenBody = new ActivityBlock(
				createAtomicActivity1("atomic1"));
		ifActivity.setThenBody(thenBody);
		ActivityBlock elseBody = new ActivityBlock(
				createAtomicActivity1("atomic2"));
		ifActivity.setElseBody(elseBody);

		ActivityBlock cgwdBody = new ActivityBlock(ifActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * The parallel activity has two sections. The first block holds atomic1, atomic2 and atomic3,
	 * and the second holds atomic4 and atomic5. Neither the workflow nor the parallel activity
	 * declares output ports, so only the global input and the activities' own ports take part.
	 */
	private static void testParallel() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		ParallelActivity parallel = new ParallelActivity("parallel");
		AtomicActivity atomic1 = createAtomicActivity1("atomic1");
		AtomicActivity atomic2 = createAtomicActivity1("atomic2");
		AtomicActivity atomic3 = createAtomicActivity1("atomic3");
		AtomicActivity atomic4 = createAtomicActivity1("atomic4");
		AtomicActivity atomic5 = createAtomicActivity1("atomic5");

		ActivityBlock parallelBody1 = new ActivityBlock(atomic1);
		parallelBody1.add(atomic2);
		parallelBody1.add(atomic3);
		// addParallelSection is called once per ActivityBlock, so two calls give two sections.
		parallel.addParallelSection(parallelBody1);
		ActivityBlock parallelBody2 = new ActivityBlock(atomic4);
		parallelBody2.add(atomic5);
		parallel.addParallelSection(parallelBody2);

		workflow.setCGWDBody(new ActivityBlock(parallel));

		translate(workflow);
	}

	/**
	 * A for loop whose counter runs from workflow/globalDataInFrom to workflow/globalDataInTo in
	 * steps of "1". The loop port starts from globalDataIn and is fed each round by
	 * atomic/atomicDataOut. The union port, typed agwl:collection, reads for/loopPort, and the
	 * global output reads for/unionPort.
	 */
	private static void testFor() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInFrom", "xs:integer", "" },
				{ "globalDataInTo", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = { { "globalDataOut", "agwl:collection",
				"for/unionPort" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		ForActivity forActivity = new ForActivity("for");
		LoopCounter loopCounter = new LoopCounter("loopCounter");
		loopCounter.setFrom("workflow/globalDataInFrom");
		loopCounter.setTo("workflow/globalDataInTo");
		// from and to are port paths, while step is the literal "1"; all three go through String
		// setters.
		loopCounter.setStep("1");
		forActivity.setLoopCounter(loopCounter);

		DataLoopPort loopPort = new DataLoopPort("loopPort", "xs:integer");
		loopPort.setInitSource("workflow/globalDataIn");
		// The loop source names atomic, the first of the two body activities, so atomic2's output
		// does not feed the loop port.
		loopPort.setLoopSource("atomic/atomicDataOut");
		forActivity.getDataLoopPorts().put(loopPort);
		DataUnionPort unionPort = new DataUnionPort("unionPort",
				"agwl:collection");
		unionPort.setSource("for/loopPort");
		forActivity.getDataUnionPorts().put(unionPort);

		AtomicActivity atomicActivity = createAtomicActivity1("atomic");
		// Both body activities read the counter through the path for/loopCounter instead of the
		// workflow/globalDataIn that createAtomicActivity1 set.
		String[][] atomic1DataIns = { { "atomicDataIn", "xs:integer",
				"for/loopCounter" } };
		atomicActivity.setDataInPorts(createDataInPorts(atomic1DataIns));

		AtomicActivity atomicActivity2 = createAtomicActivity1("atomic2");
		// The same array is passed a second time, but createDataInPorts builds new DataInPort
		// objects on every call, so the two activities do not share port objects.
		atomicActivity2.setDataInPorts(createDataInPorts(atomic1DataIns));

		ActivityBlock loopBody = new ActivityBlock(atomicActivity);
		loopBody.add(atomicActivity2);
		forActivity.setLoopBody(loopBody);

		ActivityBlock cgwdBody = new ActivityBlock(forActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * A for-each over the global collection globalDataInLE, which the body sees as
	 * forEach/loopElement. The single body activity is built here, not through
	 * createAtomicActivity1, so it has no activity type set. Loop and union ports follow the same
	 * wiring as testFor under the name forEach.
	 */
	private static void testForEach() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInLE", "agwl:collection", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = { { "globalDataOut", "agwl:collection",
				"forEach/unionPort" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		ForEachActivity forEachActivity = new ForEachActivity("forEach");
		// Here the loop element is typed agwl:collection, while testParallelForEach and
		// testGlobalInputIsSourceOfLEAndIP type it xs:integer.
		LoopElement loopElement = new LoopElement("loopElement",
				"agwl:collection");
		loopElement.setCollection("workflow/globalDataInLE");
		forEachActivity.setLoopElement(loopElement);

		DataLoopPort loopPort = new DataLoopPort("loopPort", "xs:integer");
		loopPort.setInitSource("workflow/globalDataIn");
		loopPort.setLoopSource("atomic/atomicDataOut");
		forEachActivity.getDataLoopPorts().put(loopPort);
		DataUnionPort unionPort = new DataUnionPort("unionPort",
				"agwl:collection");
		unionPort.setSource("forEach/loopPort");
		forEachActivity.getDataUnionPorts().put(unionPort);

		AtomicActivity atomicActivity = new AtomicActivity("atomic");
		// The input type agwl:collection matches the loop element's declared type above.
		String[][] atomicDataIns = { { "atomicDataIn", "agwl:collection",
				"forEach/loopElement" } };
		atomicActivity.setDataInPorts(createDataInPorts(atomicDataIns));
		String[][] atomicDataOuts = { { "atomicDataOut", "xs:integer", "" } };
		atomicActivity.setDataOutPorts(createDataOutPorts(atomicDataOuts));

		ActivityBlock loopBody = new ActivityBlock(atomicActivity);
		forEachActivity.setLoopBody(loopBody);

		ActivityBlock cgwdBody = new ActivityBlock(forEachActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}
	
	/**
	 * Uses the same counter setup as testFor but declares no loop or union ports. The output port
	 * parallelForDataOut, typed agwl:collection, reads atomic/atomicDataOut, and the global output
	 * reads that port.
	 */
	private static void testParallelFor() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInFrom", "xs:integer", "" },
				{ "globalDataInTo", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = { { "globalDataOut", "agwl:collection",
				"parallelFor/parallelForDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		ParallelForActivity parallelForActivity = new ParallelForActivity("parallelFor");
		LoopCounter loopCounter = new LoopCounter("loopCounter");
		loopCounter.setFrom("workflow/globalDataInFrom");
		loopCounter.setTo("workflow/globalDataInTo");
		loopCounter.setStep("1");
		parallelForActivity.setLoopCounter(loopCounter);
		
		// The source atomic/atomicDataOut is declared xs:integer by createAtomicActivity1, while
		// this port is an agwl:collection.
		String[][] parallelForDataOuts = { { "parallelForDataOut", "agwl:collection", "atomic/atomicDataOut" } };
		parallelForActivity.setDataOutPorts(createDataOutPorts(parallelForDataOuts));

		AtomicActivity atomicActivity = createAtomicActivity1("atomic");

		ActivityBlock loopBody = new ActivityBlock(atomicActivity);
		parallelForActivity.setLoopBody(loopBody);

		ActivityBlock cgwdBody = new ActivityBlock(parallelForActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}
	
	/**
	 * The for-each counterpart of testParallelFor: the loop element walks workflow/globalDataInLE,
	 * and the output parallelForEachDataOut reads atomic/atomicDataOut. There are no loop or union
	 * ports.
	 */
	private static void testParallelForEach() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInLE", "agwl:collection", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = { { "globalDataOut", "agwl:collection",
				"parallelForEach/parallelForEachDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		ParallelForEachActivity parallelForEachActivity = new ParallelForEachActivity("parallelForEach");
		// The element is typed xs:integer, unlike the collection type used in testForEach.
		LoopElement loopElement = new LoopElement("loopElement", "xs:integer");
		loopElement.setCollection("workflow/globalDataInLE");
		parallelForEachActivity.setLoopElement(loopElement);
		
		String[][] parallelForDataOuts = { { "parallelForEachDataOut", "agwl:collection", "atomic/atomicDataOut" } };
		parallelForEachActivity.setDataOutPorts(createDataOutPorts(parallelForDataOuts));

		AtomicActivity atomicActivity = createAtomicActivity1("atomic");

		ActivityBlock loopBody = new ActivityBlock(atomicActivity);
		parallelForEachActivity.setLoopBody(loopBody);

		ActivityBlock cgwdBody = new ActivityBlock(parallelForEachActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * A while loop whose condition compares while/loopPort with 1 using greater-than. The loop
	 * port starts from globalDataIn and takes atomic/atomicDataOut each round. The output port
	 * whileDataOut and the union port both read while/loopPort, and only whileDataOut feeds the
	 * global output.
	 */
	private static void testWhile() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = { { "globalDataOut", "xs:integer",
				"while/whileDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		WhileActivity whileActivity = new WhileActivity("while");

		// The output reads the loop port itself, not the body activity, so it carries whatever
		// value the loop port holds.
		String[][] whileDataOuts = { { "whileDataOut", "xs:integer",
				"while/loopPort" } };
		whileActivity.setDataOutPorts(createDataOutPorts(whileDataOuts));
		DataLoopPort loopPort = new DataLoopPort("loopPort", "xs:integer");
		loopPort.setInitSource("workflow/globalDataIn");
		loopPort.setLoopSource("atomic/atomicDataOut");
		whileActivity.getDataLoopPorts().put(loopPort);
		DataUnionPort unionPort = new DataUnionPort("unionPort",
				"agwl:collection");
		unionPort.setSource("while/loopPort");
		whileActivity.getDataUnionPorts().put(unionPort);
		Condition c = new AtomicConditions();
		AtomicCondition ac = new AtomicCondition();
		ac.setData1("while/loopPort");
		ac.setData2("1");
		// The operator is stored already escaped as the XML entity "&gt;", not as a bare ">"
		// character.
		ac.setOperator("&gt;");
		c.addAtomicCondition(ac);
		whileActivity.setLoopCondition(c);

		AtomicActivity atomicActivity = createAtomicActivity1("atomic");
		ActivityBlock loopBody = new ActivityBlock(atomicActivity);
		whileActivity.setLoopBody(loopBody);

		ActivityBlock cgwdBody = new ActivityBlock(whileActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * Same shape as testWhile under the name doWhile, but a second global input, globalDataInLp,
	 * gives the loop port its initial value instead of globalDataIn.
	 */
	private static void testDoWhile() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInLp", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = { { "globalDataOut", "xs:integer",
				"doWhile/doWhileDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		DoWhileActivity doWhileActivity = new DoWhileActivity("doWhile");

		String[][] doWhileDataOuts = { { "doWhileDataOut", "xs:integer",
				"doWhile/loopPort" } };
		doWhileActivity.setDataOutPorts(createDataOutPorts(doWhileDataOuts));
		DataLoopPort loopPort = new DataLoopPort("loopPort", "xs:integer");
		// The init source is globalDataInLp, while the body activity from createAtomicActivity1
		// still reads workflow/globalDataIn, so the two global inputs feed different consumers.
		loopPort.setInitSource("workflow/globalDataInLp");
		loopPort.setLoopSource("atomic/atomicDataOut");
		doWhileActivity.getDataLoopPorts().put(loopPort);
		DataUnionPort unionPort = new DataUnionPort("unionPort",
				"agwl:collection");
		unionPort.setSource("doWhile/loopPort");
		doWhileActivity.getDataUnionPorts().put(unionPort);
		Condition c = new AtomicConditions();
		AtomicCondition ac = new AtomicCondition();
		ac.setData1("doWhile/loopPort");
		ac.setData2("1");
		ac.setOperator("&gt;");
		c.addAtomicCondition(ac);
		doWhileActivity.setLoopCondition(c);

		AtomicActivity atomicActivity = createAtomicActivity1("atomic");
		ActivityBlock loopBody = new ActivityBlock(atomicActivity);
		doWhileActivity.setLoopBody(loopBody);

		ActivityBlock cgwdBody = new ActivityBlock(doWhileActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * A DAG with four nodes, each wrapping one atomic activity. Dependencies come from two places:
	 * setPredecessor names another node, and data-input sources name another activity's output.
	 * For example, dagNode3 has dagNode1 as its predecessor, but its activity atomic3 reads
	 * atomic2/atomicDataOut, which sits in dagNode2. dagNode2 has no predecessor set, only its
	 * data link to atomic1.
	 */
	private static void testDag() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		DAGActivity dagActivity = new DAGActivity("dag");
		DAGNode dagNode1 = new DAGNode("dagNode1");
		AtomicActivity atomic1 = createAtomicActivity1("atomic1");
		// A node's body is an ActivityBlock, so a node could hold several activities; here each
		// holds one.
		dagNode1.setNodeBody(new ActivityBlock(atomic1));
		dagActivity.addDagNode(dagNode1);

		DAGNode dagNode2 = new DAGNode("dagNode2");
		AtomicActivity atomic2 = createAtomicActivity1("atomic2");
		String[][] atomic2DataIns = { { "atomicDataIn", "xs:integer",
				"atomic1/atomicDataOut" } };
		atomic2.setDataInPorts(createDataInPorts(atomic2DataIns));
		dagNode2.setNodeBody(new ActivityBlock(atomic2));
		dagActivity.addDagNode(dagNode2);

		DAGNode dagNode3 = new DAGNode("dagNode3");
		AtomicActivity atomic3 = createAtomicActivity1("atomic3");
		String[][] atomic3DataIns = { { "atomicDataIn", "xs:integer",
				"atomic2/atomicDataOut" } };
		atomic3.setDataInPorts(createDataInPorts(atomic3DataIns));
		dagNode3.setNodeBody(new ActivityBlock(atomic3));
		// setPredecessor takes the node's name as a string, so it has to match the name given to
		// that DAGNode's constructor.
		dagNode3.setPredecessor("dagNode1");
		dagActivity.addDagNode(dagNode3);

		DAGNode dagNode4 = new DAGNode("dagNode4");
		AtomicActivity atomic4 = createAtomicActivity1("atomic4");
		dagNode4.setNodeBody(new ActivityBlock(atomic4));
		// dagNode4 depends on dagNode1 only through setPredecessor; its activity still reads
		// workflow/globalDataIn.
		dagNode4.setPredecessor("dagNode1");
		dagActivity.addDagNode(dagNode4);

		ActivityBlock cgwdBody = new ActivityBlock(dagActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * A switch on evalPort, which reads workflow/globalDataInEP, with one case for value "1" and
	 * no default branch. The switch output lists atomic1/atomicDataOut and the switch's own input
	 * switch/switchDataIn. That input is fed from workflow/globalDataIn, not from any branch.
	 */
	private static void testSwitchSimpleWithoutDefault() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInEP", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		SwitchActivity switchActivity = new SwitchActivity("switch");
		String[][] switchDataIns = { { "switchDataIn", "xs:integer",
				"workflow/globalDataIn" } };
		switchActivity.setDataInPorts(createDataInPorts(switchDataIns));
		// DataEvalPort is built with the no-argument constructor and filled through setters for
		// name, source and type. DataInPort and DataOutPort instead take name and type in their
		// constructors.
		DataEvalPort evalPort = new DataEvalPort();
		evalPort.setName("evalPort");
		evalPort.setSource("workflow/globalDataInEP");
		evalPort.setType("xs:integer");
		switchActivity.setDataEval(evalPort);

		ActivityBlock caseBody1 = new ActivityBlock(createAtomicActivity1("atomic1"));
		CaseBranch caseBranch1 = new CaseBranch();
		// The case value is a string, compared against the eval port's xs:integer value.
		caseBranch1.setCaseValue("1");
		caseBranch1.setCaseBody(caseBody1);
		switchActivity.addCaseBranch(caseBranch1);

		String[][] switchDataOuts = { { "switchDataOut", "xs:integer",
				"atomic1/atomicDataOut,switch/switchDataIn" } };
		switchActivity.setDataOutPorts(createDataOutPorts(switchDataOuts));

		ActivityBlock cgwdBody = new ActivityBlock(switchActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * Like testSwitchSimpleWithoutDefault, but with a default branch holding atomicDefault and no
	 * switch input port. The switch output lists the outputs of case 1 and of the default branch.
	 */
	private static void testSwitchSimpleWithDefault() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInEP", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		SwitchActivity switchActivity = new SwitchActivity("switch");
		DataEvalPort evalPort = new DataEvalPort();
		evalPort.setName("evalPort");
		evalPort.setSource("workflow/globalDataInEP");
		evalPort.setType("xs:integer");
		switchActivity.setDataEval(evalPort);

		ActivityBlock caseBody1 = new ActivityBlock(createAtomicActivity1("atomic1"));
		CaseBranch caseBranch1 = new CaseBranch();
		caseBranch1.setCaseValue("1");
		caseBranch1.setCaseBody(caseBody1);
		switchActivity.addCaseBranch(caseBranch1);
		ActivityBlock caseBodyDefault = new ActivityBlock(createAtomicActivity1("atomicDefault"));
		// The default branch is passed as a bare ActivityBlock, while each case is wrapped in a
		// CaseBranch that holds its value and body.
		switchActivity.setDefaultBranch(caseBodyDefault);

		String[][] switchDataOuts = { { "switchDataOut", "xs:integer",
				"atomic1/atomicDataOut,atomicDefault/atomicDataOut" } };
		switchActivity.setDataOutPorts(createDataOutPorts(switchDataOuts));

		ActivityBlock cgwdBody = new ActivityBlock(switchActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * A switch with cases "1" to "4", each running its own atomic activity, plus a default branch.
	 * The switch output lists five comma-separated sources in the order the branches are added.
	 */
	private static void testSwitch() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInEP", "xs:integer", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		SwitchActivity switchActivity = new SwitchActivity("switch");
		String[][] switchDataIns = { { "switchDataIn", "xs:integer",
				"workflow/globalDataIn" } };
		switchActivity.setDataInPorts(createDataInPorts(switchDataIns));
		DataEvalPort evalPort = new DataEvalPort();
		evalPort.setName("evalPort");
		evalPort.setSource("workflow/globalDataInEP");
		evalPort.setType("xs:integer");
		switchActivity.setDataEval(evalPort);

		ActivityBlock caseBody1 = new ActivityBlock(createAtomicActivity1("atomic1"));
		CaseBranch caseBranch1 = new CaseBranch();
		caseBranch1.setCaseValue("1");
		caseBranch1.setCaseBody(caseBody1);
		switchActivity.addCaseBranch(caseBranch1);

		ActivityBlock caseBody2 = new ActivityBlock(createAtomicActivity1("atomic2"));
		CaseBranch caseBranch2 = new CaseBranch();
		caseBranch2.setCaseValue("2");
		caseBranch2.setCaseBody(caseBody2);
		switchActivity.addCaseBranch(caseBranch2);

		ActivityBlock caseBody3 = new ActivityBlock(createAtomicActivity1("atomic3"));
		CaseBranch caseBranch3 = new CaseBranch();
		caseBranch3.setCaseValue("3");
		caseBranch3.setCaseBody(caseBody3);
		switchActivity.addCaseBranch(caseBranch3);

		ActivityBlock caseBody4 = new ActivityBlock(createAtomicActivity1("atomic4"));
		CaseBranch caseBranch4 = new CaseBranch();
		caseBranch4.setCaseValue("4");
		caseBranch4.setCaseBody(caseBody4);
		switchActivity.addCaseBranch(caseBranch4);

		ActivityBlock caseBodyDefault = new ActivityBlock(createAtomicActivity1("atomicDefault"));
		switchActivity.setDefaultBranch(caseBodyDefault);

		String[][] switchDataOuts = { { "switchDataOut", "xs:integer",
				"atomic1/atomicDataOut,atomic2/atomicDataOut,atomic3/atomicDataOut,atomic4/atomicDataOut,atomicDefault/atomicDataOut" } };
		switchActivity.setDataOutPorts(createDataOutPorts(switchDataOuts));

		ActivityBlock cgwdBody = new ActivityBlock(switchActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * Puts the constraint flatten-collection with value "2" on two ports: the sequence input
	 * seqDataIn and the atomic output atomicDataOut, both typed agwl:collection. atomicDataInFile
	 * reads sequence/seqDataIn, the constrained port, while atomicDataInColl reads
	 * workflow/globalDataIn directly.
	 */
	private static void testPortWithConstraints() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "agwl:collection", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = { { "globalDataOut", "xs:integer",
				"atomic/atomicDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		AtomicActivity atomicActivity = new AtomicActivity("atomic");
		// The atomic activity's input reads a port of its enclosing sequence through the
		// sequence's name, the same way it would read a sibling activity.
		String[][] atomicDataIns = {
				{ "atomicDataInFile", "xs:integer", "sequence/seqDataIn" },
				{ "atomicDataInColl", "agwl:collection", "workflow/globalDataIn" } };
		atomicActivity.setDataInPorts(createDataInPorts(atomicDataIns));
		String[][] atomicDataOuts = { { "atomicDataOut", "agwl:collection", "" } };
		atomicActivity.setDataOutPorts(createDataOutPorts(atomicDataOuts));
		// Each row here is {key, value}; createConstraints reads only those two cells.
		String[][] atomicDataOutCons = { { "flatten-collection", "2" } };
		atomicActivity.getDataOutPort("atomicDataOut").setConstraints(
				createConstraints(atomicDataOutCons));

		SequenceActivity sequence = new SequenceActivity("sequence");
		ActivityBlock sequenceBody = new ActivityBlock();
		sequenceBody.add(atomicActivity);
		sequence.setSequenceBody(sequenceBody);
		String[][] seqDataIns = { { "seqDataIn", "agwl:collection",
				"workflow/globalDataIn" } };
		sequence.setDataInPorts(createDataInPorts(seqDataIns));
		String[][] seqDataInCons = { { "flatten-collection", "2" } };
		// The sequence's input ports are set just above, so this lookup by name finds seqDataIn.
		sequence.getDataInPort("seqDataIn").setConstraints(
				createConstraints(seqDataInCons));

		ActivityBlock cgwdBody = new ActivityBlock(sequence);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * workflow/globalDataIn is both the loop port's initial source and a direct input of the body
	 * activity, while globalDataInLE supplies the loop element's collection. The body activity
	 * reads all three: forEach/loopPort, forEach/loopElement and workflow/globalDataIn. Two global
	 * output rows are given, one reading forEach/unionPort and one reading forEach/loopDataOut.
	 */
	private static void testGlobalInputIsSourceOfLEAndIP() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "" },
				{ "globalDataInLE", "agwl:collection", "" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		String[][] globalDataOuts = {
				{ "globalDataOut", "agwl:collection", "forEach/unionPort" },
				{ "globalDataOut", "agwl:collection", "forEach/loopDataOut" } };
		workflow.setDataOutPorts(createDataOutPorts(globalDataOuts));

		ForEachActivity forEachActivity = new ForEachActivity("forEach");
		LoopElement loopElement = new LoopElement("loopElement", "xs:integer");
		loopElement.setCollection("workflow/globalDataInLE");
		forEachActivity.setLoopElement(loopElement);

		DataLoopPort loopPort = new DataLoopPort("loopPort", "xs:integer");
		loopPort.setInitSource("workflow/globalDataIn");
		loopPort.setLoopSource("atomic/atomicDataOut");
		forEachActivity.getDataLoopPorts().put(loopPort);
		// loopDataOut exposes the loop port as an ordinary output port, next to the union port
		// that reads the same loop port.
		String[][] loopDataOuts = { { "loopDataOut", "xs:integer",
				"forEach/loopPort" } };
		forEachActivity.setDataOutPorts(createDataOutPorts(loopDataOuts));
		DataUnionPort unionPort = new DataUnionPort("unionPort",
				"agwl:collection");
		unionPort.setSource("forEach/loopPort");
		forEachActivity.getDataUnionPorts().put(unionPort);

		AtomicActivity atomicActivity = new AtomicActivity("atomic");
		String[][] atomicDataIns = {
				{ "atomicDataInLP", "xs:integer", "forEach/loopPort" },
				{ "atomicDataInLE", "xs:integer", "forEach/loopElement" },
				{ "atomicDataInGlobal", "xs:integer", "workflow/globalDataIn" } };
		atomicActivity.setDataInPorts(createDataInPorts(atomicDataIns));
		String[][] atomicDataOuts = { { "atomicDataOut", "xs:integer", "" } };
		atomicActivity.setDataOutPorts(createDataOutPorts(atomicDataOuts));

		ActivityBlock loopBody = new ActivityBlock(atomicActivity);
		forEachActivity.setLoopBody(loopBody);

		ActivityBlock cgwdBody = new ActivityBlock(forEachActivity);
		workflow.setCGWDBody(cgwdBody);

		translate(workflow);
	}

	/**
	 * The workflow declares no global input ports, yet createAtomicActivity1 gives atomic an input
	 * whose source is workflow/globalDataIn. The translator therefore gets a source path that
	 * names no declared port.
	 */
	private static void testSourcePortNotExisting() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		AtomicActivity atomic = createAtomicActivity1("atomic");
		workflow.setCGWDBody(new ActivityBlock(atomic));
		translate(workflow);
	}

	/**
	 * The same four-node DAG as testDag, placed in a sequence between atomicFirst and atomicLast.
	 * Unlike testDag, the global input's source cell is the literal "4" and atomic1's input source
	 * is the literal "3", not port paths.
	 */
	private static void testDagInSequence() {
		CGWDWorkflow workflow = new CGWDWorkflow("workflow");
		String[][] globalDataIns = { { "globalDataIn", "xs:integer", "4" } };
		workflow.setDataInPorts(createDataInPorts(globalDataIns));

		DAGActivity dagActivity = new DAGActivity("dag");
		DAGNode dagNode1 = new DAGNode("dagNode1");
		AtomicActivity atomic1 = createAtomicActivity1("atomic1");
		String[][] atomic1DataIns = { { "atomicDataIn", "xs:integer", "3" } };
		atomic1.setDataInPorts(createDataInPorts(atomic1DataIns));
		dagNode1.setNodeBody(new ActivityBlock(atomic1));
		dagActivity.addDagNode(dagNode1);

		DAGNode dagNode2 = new DAGNode("dagNode2");
		AtomicActivity atomic2 = createAtomicActivity1("atomic2");
		String[][] atomic2DataIns = { { "atomicDataIn", "xs:integer",
				"atomic1/atomicDataOut" } };
		atomic2.setDataInPorts(createDataInPorts(atomic2DataIns));
		dagNode2.setNodeBody(new ActivityBlock(atomic2));
		dagActivity.addDagNode(dagNode2);

		DAGNode dagNode3 = new DAGNode("dagNode3");
		AtomicActivity atomic3 = createAtomicActivity1("atomic3");
		String[][] atomic3DataIns = { { "atomicDataIn", "xs:integer",
				"atomic2/atomicDataOut" } };
		atomic3.setDataInPorts(createDataInPorts(atomic3DataIns));
		dagNode3.setNodeBody(new ActivityBlock(atomic3));
		dagNode3.setPredecessor("dagNode1");
		dagActivity.addDagNode(dagNode3);

		DAGNode dagNode4 = new DAGNode("dagNode4");
		AtomicActivity atomic4 = createAtomicActivity1("atomic4");
		dagNode4.setNodeBody(new ActivityBlock(atomic4));
		dagNode4.setPredecessor("dagNode1");
		dagActivity.addDagNode(dagNode4);

		// and create sequence
		ActivityBlock sequenceBody = new ActivityBlock();
		// The order of the add calls sets the sequence order: atomicFirst, then the DAG, then
		// atomicLast. Both outer activities read workflow/globalDataIn.
		sequenceBody.add(createAtomicActivity1("atomicFirst"));
		sequenceBody.add(dagActivity);
		sequenceBody.add(createAtomicActivity1("atomicLast"));
		SequenceActivity sequence = new SequenceActivity("sequence");
		sequence.setSequenceBody(sequenceBody);
		workflow.setCGWDBody(new ActivityBlock(sequence));
		translate(workflow);
	}

	private static void testCrossProduct() {
		System.out
				.println("\n####################################### IWIR #######################################\n");
	}

	private static void testBlockScopeMock() {
		System.out
				.println("\n####################################### IWIR #######################################\n");
	}

	/**
	 * Parses the named AGWL file and translates the parsed workflow. IOException and SAXException
	 * are caught here, printed, and end the test without a translation.
	 */
	private static void testFromFile(String filename) {
		CGWDParser parser = new CGWDParser();
		try {
			// parseCGWDFile fills the parser's state. The workflow is fetched afterwards with
			// getCGWDWorkflow, so that call is reached only after a parse that did not throw.
			parser.parseCGWDFile(filename);
		} catch (IOException ioe) {
			System.out.println("IOException while reading agwl-file.");
			ioe.printStackTrace();
			return;
		} catch (SAXException se) {
			System.out.println("SAXException while reading agwl-file");
			se.printStackTrace();
			return;
		}
		CGWDWorkflow workflow = parser.getCGWDWorkflow();
		translate(workflow);
	}

	/**
	 * Builds an atomic activity of type atomicActivityType with one xs:integer input,
	 * atomicDataIn, fed from workflow/globalDataIn, and one xs:integer output, atomicDataOut. Many
	 * tests write sources such as atomic1/atomicDataOut and rely on these fixed port names. Tests
	 * that need other sources call setDataInPorts again on the returned activity.
	 */
	private static AtomicActivity createAtomicActivity1(String name) {
		AtomicActivity atomicActivity = new AtomicActivity(name);
		atomicActivity.setActivityType("atomicActivityType");
		String[][] atomicDataIns = { { "atomicDataIn", "xs:integer",
				"workflow/globalDataIn" } };
		atomicActivity.setDataInPorts(createDataInPorts(atomicDataIns));
		String[][] atomicDataOuts = { { "atomicDataOut", "xs:integer", "" } };
		atomicActivity.setDataOutPorts(createDataOutPorts(atomicDataOuts));
		return atomicActivity;
	}

	/**
	 * Same as createAtomicActivity1 except the input reads atomic1/atomicDataOut, so it expects an
	 * activity named atomic1 in the same workflow.
	 */
	private static AtomicActivity createAtomicActivity2(String name) {
		AtomicActivity atomicActivity = new AtomicActivity(name);
		atomicActivity.setActivityType("atomicActivityType");
		String[][] atomicDataIns = { { "atomicDataIn", "xs:integer",
				"atomic1/atomicDataOut" } };
		atomicActivity.setDataInPorts(createDataInPorts(atomicDataIns));
		String[][] atomicDataOuts = { { "atomicDataOut", "xs:integer", "" } };
		atomicActivity.setDataOutPorts(createDataOutPorts(atomicDataOuts));
		return atomicActivity;
	}

	/**
	 * A variant with two xs:integer inputs: atomicDataIn from doWhile/doWhileDataIn and
	 * atomicDataInLoop from doWhile/loopPort. Both paths expect an activity named doWhile.
	 */
	private static AtomicActivity createAtomicActivityDoWhile(String name) {
		AtomicActivity atomicActivity = new AtomicActivity(name);
		atomicActivity.setActivityType("atomicActivityType");
		String[][] atomicDataIns = { { "atomicDataIn", "xs:integer",
				"doWhile/doWhileDataIn" },
				{ "atomicDataInLoop", "xs:integer", "doWhile/loopPort" } };
		atomicActivity.setDataInPorts(createDataInPorts(atomicDataIns));
		String[][] atomicDataOuts = { { "atomicDataOut", "xs:integer", "" } };
		atomicActivity.setDataOutPorts(createDataOutPorts(atomicDataOuts));
		return atomicActivity;
	}

	/**
	 * Every row needs at least three cells: name, type and source. A shorter row throws
	 * ArrayIndexOutOfBoundsException at values[i][2]. Rows are put in array order, and with no
	 * arguments the result is an empty DataInPorts. For example, {"atomicDataIn", "xs:integer",
	 * "workflow/globalDataIn"} becomes a port named atomicDataIn of type xs:integer whose source
	 * is workflow/globalDataIn.
	 */
	private static DataInPorts createDataInPorts(String[]... values) {
		DataInPorts dataIns = new DataInPorts();
		for (int i = 0; i < values.length; i++) {
			DataInPort dataInPort = new DataInPort(values[i][0], values[i][1]);
			dataInPort.setSource(values[i][2]);
			dataIns.put(dataInPort);
		}
		return dataIns;
	}

	/**
	 * Mirrors createDataInPorts for outputs, with the same three-cell rows. A source cell that
	 * lists several comma-separated paths, as in the if and switch tests, goes to setSource as one
	 * unsplit string.
	 */
	private static DataOutPorts createDataOutPorts(String[]... values) {
		DataOutPorts dataOuts = new DataOutPorts();
		for (int i = 0; i < values.length; i++) {
			DataOutPort dataOutPort = new DataOutPort(values[i][0], values[i][1]);
			dataOutPort.setSource(values[i][2]);
			dataOuts.put(dataOutPort);
		}
		return dataOuts;
	}

	/**
	 * Each row needs at least two cells, key then value; any further cells are never read.
	 */
	private static CGWDProperties createProperties(String[]... values) {
		CGWDProperties properties = new CGWDProperties();
		for (int i = 0; i < values.length; i++) {
			properties.put(values[i][0], values[i][1]);
		}
		return properties;
	}

	/**
	 * Uses the same row layout as createProperties but fills a CGWDConstraints. The tests use it
	 * for flatten-collection and for the global input's test key-value pair.
	 */
	private static CGWDConstraints createConstraints(String[]... values) {
		CGWDConstraints constraints = new CGWDConstraints();
		for (int i = 0; i < values.length; i++) {
			constraints.put(values[i][0], values[i][1]);
		}
		return constraints;
	}
}
