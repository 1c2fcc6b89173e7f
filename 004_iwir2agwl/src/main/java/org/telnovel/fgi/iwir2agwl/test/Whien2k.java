/*
 * Builds one fixed IWIR workflow graph in code, hands it to the IWIR-to-AGWL compiler and prints
 * the AGWL XML that comes back. build() declares the outer block scope's thirteen inputs and then
 * wires five stages in order: task first, the parallel loop pforLAPW1 around task second, task
 * third, the parallel loop pforLAPW2 around task fourth, and task last, whose six outputs become
 * the scope's outputs. Every link looks ports up by their string names, so a port must be added to
 * its task before getPort asks for it. Each loop gets its nested task and inner links before it is
 * added to the scope. Each call to build() creates a new graph, and no state is shared between
 * calls.
 */
package org.telnovel.fgi.iwir2agwl.test;

import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.LoopCounter;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;

/**
 * Has no fields; the whole graph lives in the objects that build() creates and returns.
 */
public class Whien2k {

	/**
	 * Runs the pipeline once: build the graph, wrap it in an IWIRCompilerIns, compile, then print
	 * the compiler's AGWL document to standard output; getAgwl() is read only after compile() has
	 * run.
	 */
	public static void main(String[] args) {
		Whien2k t = new Whien2k();
		IWIR wien = t.build();
		wien.asXMLString();
		IWIRCompilerIns ic= new IWIRCompilerIns(wien);
		ic.compile();
		System.out.println(ic.getAgwl().toXml());
	}

	/**
	 * Each addLink call below passes the producing port first and the consuming port second: a
	 * scope input or a task output, then a task input or a scope output.
	 */
	public IWIR build() {
		BlockScope bc = new BlockScope("WIEN2K");
		
		// inputs
		bc.addInputPort(new InputPort("integerFraction", "integer"));
		bc.addInputPort(new InputPort("experimentName", "string"));
		bc.addInputPort(new InputPort("decimalFraction", "integer"));
		bc.addInputPort(new InputPort("startInput", "file"));
		bc.addInputPort(new InputPort("fIn0", "file"));
		bc.addInputPort(new InputPort("fIn1", "file"));
		bc.addInputPort(new InputPort("fClmsum", "file"));
		bc.addInputPort(new InputPort("fStruct", "file"));
		bc.addInputPort(new InputPort("fIn2", "file"));
		bc.addInputPort(new InputPort("fVspdn", "file"));
		bc.addInputPort(new InputPort("testvalue", "integer"));
		bc.addInputPort(new InputPort("fInc", "file"));
		bc.addInputPort(new InputPort("fInm", "file"));		
		
		// first Task
		Task first = new Task("first", "wien:first");
		first.addInputPort(new InputPort("integerFraction", "integer"));
		// The two ends of a link need not share a name: the scope's experimentName feeds this
		// atype port, and the atype ports of the later stages as well.
		first.addInputPort(new InputPort("atype", "string"));
		first.addInputPort(new InputPort("decimalFraction", "integer"));
		first.addInputPort(new InputPort("startInput", "file"));
		first.addInputPort(new InputPort("fIn0", "file"));
		first.addInputPort(new InputPort("fIn1", "file"));
		first.addInputPort(new InputPort("fClmsum", "file"));		
		first.addInputPort(new InputPort("fStruct", "file"));
		first.addOutputPort(new OutputPort("fVsp", "file"));
		first.addOutputPort(new OutputPort("fScf0", "file"));
		first.addOutputPort(new OutputPort("fVns", "file"));
		first.addOutputPort(new OutputPort("fKlist", "file"));
		first.addOutputPort(new OutputPort("lapw1Def", "file"));
		// This integer count is the one value that sets both loops' upper ends, and it is also
		// passed directly to third and last.
		first.addOutputPort(new OutputPort("kpoints", "integer"));
		first.addOutputPort(new OutputPort("fKGen", "file"));
		first.addOutputPort(new OutputPort("newfIn1", "file"));
		// first is added to the scope before any of its ports are linked, the same add-then-link
		// order used later for third and last.
		bc.addTask(first);
		bc.addLink(bc.getPort("integerFraction"), first.getPort("integerFraction"));
		bc.addLink(bc.getPort("experimentName"), first.getPort("atype"));
		bc.addLink(bc.getPort("decimalFraction"), first.getPort("decimalFraction"));		
		bc.addLink(bc.getPort("startInput"), first.getPort("startInput"));
		bc.addLink(bc.getPort("fIn0"), first.getPort("fIn0"));
		bc.addLink(bc.getPort("fIn1"), first.getPort("fIn1"));
		bc.addLink(bc.getPort("fClmsum"), first.getPort("fClmsum"));		
		bc.addLink(bc.getPort("fStruct"), first.getPort("fStruct"));		
		
		
		// Task pforLAPW1
		ParallelForTask pforLAPW1 = new ParallelForTask("pforLAPW1");
		// input
		pforLAPW1.addInputPort(new InputPort("tmpAtype", "string"));
		// The loop's own inputs carry a tmp prefix and are each relayed to one of second's ports
		// inside the loop; these seven match second's seven inputs other than the index.
		pforLAPW1.addInputPort(new InputPort("tmpFKlist", "file"));
		pforLAPW1.addInputPort(new InputPort("tmpNewfIn1", "file"));
		pforLAPW1.addInputPort(new InputPort("tmpFStruct", "file"));
		pforLAPW1.addInputPort(new InputPort("tmpFVsp", "file"));
		pforLAPW1.addInputPort(new InputPort("tmpFVns", "file"));
		pforLAPW1.addInputPort(new InputPort("tmpLapw1Def", "file"));
		// The counter starts at 1 with step 1; the third argument is left null, and the port
		// "lapw1Index/to" is linked from first's kpoints further down.
		pforLAPW1.setLoopCounter(new LoopCounter("lapw1Index", 1, null, 1));
		
		// code of pforLAPW1
		Task second = new Task("second", "wine:second");
		// input
		second.addInputPort(new InputPort("lapw1Def", "file"));
		// Receives the counter through the link that uses the counter name lapw1Index as a port of
		// the loop.
		second.addInputPort(new InputPort("lapw1Index", "integer"));
		second.addInputPort(new InputPort("atype", "string"));
		second.addInputPort(new InputPort("fKlist", "file"));
		second.addInputPort(new InputPort("newfIn1", "file"));
		second.addInputPort(new InputPort("fStruct", "file"));
		second.addInputPort(new InputPort("fVsp", "file"));
		second.addInputPort(new InputPort("fVns", "file"));
		//Output
		second.addOutputPort(new OutputPort("fEnergy_i", "file"));
		second.addOutputPort(new OutputPort("fVector_i", "file"));
		second.addOutputPort(new OutputPort("fScf1_i", "file"));
		// add to pforLAPW1
		pforLAPW1.addTask(second);
		// output pforLAPW1
		pforLAPW1.addOutputPort(new OutputPort("fEnergy_collection", "collection/file"));
		pforLAPW1.addOutputPort(new OutputPort("fVector_collection","collection/file"));
		pforLAPW1.addOutputPort(new OutputPort("fScf1_collection",	"collection/file"));
		
		// connect ports inside pforLAPW1
		pforLAPW1.addLink(pforLAPW1.getPort("tmpLapw1Def"), second.getPort("lapw1Def"));
		// lapw1Index is looked up as a loop port under the same name given to the LoopCounter
		// above.
		pforLAPW1.addLink(pforLAPW1.getPort("lapw1Index"), second.getPort("lapw1Index"));
		pforLAPW1.addLink(pforLAPW1.getPort("tmpAtype"), second.getPort("atype"));
		pforLAPW1.addLink(pforLAPW1.getPort("tmpFKlist"), second.getPort("fKlist"));
		pforLAPW1.addLink(pforLAPW1.getPort("tmpNewfIn1"), second.getPort("newfIn1"));
		pforLAPW1.addLink(pforLAPW1.getPort("tmpFStruct"), second.getPort("fStruct"));
		pforLAPW1.addLink(pforLAPW1.getPort("tmpFVsp"), second.getPort("fVsp"));
		pforLAPW1.addLink(pforLAPW1.getPort("tmpFVns"), second.getPort("fVns"));
		// connect loop ports inside pforLAPW1
		pforLAPW1.addLink(second.getPort("fEnergy_i"), pforLAPW1.getPort("fEnergy_collection"));
		pforLAPW1.addLink(second.getPort("fVector_i"), pforLAPW1.getPort("fVector_collection"));
		pforLAPW1.addLink(second.getPort("fScf1_i"), pforLAPW1.getPort("fScf1_collection"));
		// add pforLAPW1 to BlockScope
		bc.addTask(pforLAPW1);
		
		// connect Ports between BlockScope and smaller scope
		bc.addLink(first.getPort("kpoints"), pforLAPW1.getPort("lapw1Index/to"));
		bc.addLink(first.getPort("lapw1Def"), pforLAPW1.getPort("tmpLapw1Def"));
		bc.addLink(first.getPort("fKlist"), pforLAPW1.getPort("tmpFKlist"));
		bc.addLink(first.getPort("newfIn1"), pforLAPW1.getPort("tmpNewfIn1"));
		// experimentName and fStruct come straight from the scope, while the other five loop
		// inputs come from first's outputs.
		bc.addLink(bc.getPort("experimentName"), pforLAPW1.getPort("tmpAtype"));
		bc.addLink(bc.getPort("fStruct"), pforLAPW1.getPort("tmpFStruct"));
		bc.addLink(first.getPort("fVsp"), pforLAPW1.getPort("tmpFVsp"));
		bc.addLink(first.getPort("fVns"), pforLAPW1.getPort("tmpFVns"));
		
		// Task third
		Task third = new Task("third", "wien:third");
		third.addInputPort(new InputPort("kpoints", "integer"));
		third.addInputPort(new InputPort("atype", "string"));
		third.addInputPort(new InputPort("fIn2", "file"));
		third.addInputPort(new InputPort("fStruct", "file"));
		third.addInputPort(new InputPort("fVsp", "file"));
		third.addInputPort(new InputPort("fKGen", "file"));
		// Takes the whole energy collection from pforLAPW1, so third depends on that loop as well
		// as on first.
		third.addInputPort(new InputPort("fEnergy_collection", "collection/file"));
		third.addOutputPort(new OutputPort("fScf2", "file"));
		third.addOutputPort(new OutputPort("fRecprlist", "file"));
		third.addOutputPort(new OutputPort("lapw2Def", "file"));
		// collection
		third.addOutputPort(new OutputPort("fWeight_collection",
				"collection/file"));
		bc.addTask(third);
		// connect ports
		bc.addLink(first.getPort("kpoints"), third.getPort("kpoints"));
		bc.addLink(bc.getPort("experimentName"), third.getPort("atype"));
		bc.addLink(bc.getPort("fIn2"), third.getPort("fIn2"));
		bc.addLink(bc.getPort("fStruct"), third.getPort("fStruct"));
		bc.addLink(first.getPort("fVsp"), third.getPort("fVsp"));
		bc.addLink(first.getPort("fKGen"), third.getPort("fKGen"));
		// The same loop output also feeds pforLAPW2 further down, so one collection has two
		// consumers.
		bc.addLink(pforLAPW1.getPort("fEnergy_collection"),third.getPort("fEnergy_collection"));

		// Task pforLAPW2
		ParallelForTask pforLAPW2 = new ParallelForTask("pforLAPW2");
		// add loop
		pforLAPW2.setLoopCounter(new LoopCounter("lapw2TOTIndex", 1, null, 1));
		// inputs pforLAPW2
		pforLAPW2.addInputPort(new InputPort("tmpLapw2Def", "file"));
		pforLAPW2.addInputPort(new InputPort("tmpAtype", "string"));
		pforLAPW2.addInputPort(new InputPort("tmpFIn2", "file"));
		pforLAPW2.addInputPort(new InputPort("tmpFStruct", "file"));
		pforLAPW2.addInputPort(new InputPort("tmpFVsp", "file"));
		pforLAPW2.addInputPort(new InputPort("tmpFKGen", "file"));
		// collections
		pforLAPW2.addInputPort(new InputPort("tmpFEnergy_i", "collection/file"));
		pforLAPW2.addInputPort(new InputPort("tmpFVector_i", "collection/file"));
		pforLAPW2.addInputPort(new InputPort("tmpFWeight_i", "collection/file"));
		// nonvaring
		pforLAPW2.addInputPort(new InputPort("tmpFRecplist", "file"));
		pforLAPW2.addInputPort(new InputPort("tmpFVspdn", "file"));
		// add Task fourth
		Task fourth = new Task("fourth", "wine:fourth");
		// inputs
		fourth.addInputPort(new InputPort("lapw2Def", "file"));
		fourth.addInputPort(new InputPort("lapw2TOTIndex", "integer"));
		fourth.addInputPort(new InputPort("atype", "string"));
		fourth.addInputPort(new InputPort("fIn2", "file"));
		fourth.addInputPort(new InputPort("fStruct", "file"));
		fourth.addInputPort(new InputPort("fVsp", "file"));
		fourth.addInputPort(new InputPort("fKGen", "file"));
		// collections
		fourth.addInputPort(new InputPort("fEnergy_i", "collection/file"));
		fourth.addInputPort(new InputPort("fVector_i", "collection/file"));
		fourth.addInputPort(new InputPort("fWeight_i", "collection/file"));
		// nonvarying
		fourth.addInputPort(new InputPort("fRecplist", "file"));
		fourth.addInputPort(new InputPort("fVspdn", "file"));
		// outputs
		fourth.addOutputPort(new OutputPort("fClmval_i", "file"));
		fourth.addOutputPort(new OutputPort("fScf2_i", "file"));
		// add Task to pforLAPW2
		pforLAPW2.addTask(fourth);
		// outputs pforLAPW2
		pforLAPW2.addOutputPort(new OutputPort("fClmval_collection", "collection/file"));
		pforLAPW2.addOutputPort(new OutputPort("fScf2_collection","collection/file"));
		// connect inputs pforLAPW2 to fourth task
		pforLAPW2.addLink(pforLAPW2.getPort("lapw2TOTIndex"), fourth.getPort("lapw2TOTIndex"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpLapw2Def"), fourth.getPort("lapw2Def"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpAtype"), fourth.getPort("atype"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFIn2"), fourth.getPort("fIn2"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFStruct"), fourth.getPort("fStruct"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFVsp"), fourth.getPort("fVsp"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFKGen"), fourth.getPort("fKGen"));
		// collections
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFEnergy_i"), fourth.getPort("fEnergy_i"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFVector_i"), fourth.getPort("fVector_i"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFWeight_i"), fourth.getPort("fWeight_i"));
		// nonvarying
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFRecplist"), fourth.getPort("fRecplist"));
		pforLAPW2.addLink(pforLAPW2.getPort("tmpFVspdn"), fourth.getPort("fVspdn"));
		// connect loop ports
		pforLAPW2.addLink(fourth.getPort("fClmval_i"), pforLAPW2.getPort("fClmval_collection"));
		pforLAPW2.addLink(fourth.getPort("fScf2_i"), pforLAPW2.getPort("fScf2_collection"));
		// add Task to BlockScope
		bc.addTask(pforLAPW2);
		// connect ins and outs to BlockScope
		bc.addLink(first.getPort("kpoints"), pforLAPW2.getPort("lapw2TOTIndex/to"));
		bc.addLink(third.getPort("lapw2Def"), pforLAPW2.getPort("tmpLapw2Def"));
		bc.addLink(bc.getPort("experimentName"), pforLAPW2.getPort("tmpAtype"));
		bc.addLink(bc.getPort("fIn2"), pforLAPW2.getPort("tmpFIn2"));
		bc.addLink(bc.getPort("fStruct"), pforLAPW2.getPort("tmpFStruct"));
		bc.addLink(first.getPort("fVsp"), pforLAPW2.getPort("tmpFVsp"));
		bc.addLink(first.getPort("fKGen"), pforLAPW2.getPort("tmpFKGen"));
		// collections inputs
		bc.addLink(pforLAPW1.getPort("fEnergy_collection"), pforLAPW2.getPort("tmpFEnergy_i"));
		bc.addLink(pforLAPW1.getPort("fVector_collection"), pforLAPW2.getPort("tmpFVector_i"));
		bc.addLink(third.getPort("fWeight_collection"), pforLAPW2.getPort("tmpFWeight_i"));
		// nonvarying inputs
		bc.addLink(third.getPort("fRecprlist"), pforLAPW2.getPort("tmpFRecplist"));
		// fVspdn is used only by this loop, through fourth.
		bc.addLink(bc.getPort("fVspdn"), pforLAPW2.getPort("tmpFVspdn"));
		

		// Task last
		Task last = new Task("last", "wien:last");
		last.addInputPort(new InputPort("kpoints", "integer"));
		last.addInputPort(new InputPort("atype", "string"));
		last.addInputPort(new InputPort("testvalue", "integer"));
		last.addInputPort(new InputPort("fStruct", "file"));
		// collections input
		last.addInputPort(new InputPort("fScf2_collection", "collection/file"));
		last.addInputPort(new InputPort("fClmval_collection",
				"collection/file"));
		// rest of input
		last.addInputPort(new InputPort("fInc", "file"));
		last.addInputPort(new InputPort("fScf2", "file"));
		last.addInputPort(new InputPort("fVsp", "file"));
		last.addInputPort(new InputPort("fVns", "file"));
		last.addInputPort(new InputPort("fScf0", "file"));
		// Skips third and pforLAPW2 and comes straight from pforLAPW1's fScf1_collection.
		last.addInputPort(new InputPort("fScf1_collection", "collection/file"));
		last.addInputPort(new InputPort("fInm", "file"));
		last.addInputPort(new InputPort("fClmsum", "file"));
		last.addOutputPort(new OutputPort("fScf", "file"));
		last.addOutputPort(new OutputPort("fBroyd1", "file"));
		last.addOutputPort(new OutputPort("fBroyd2", "file"));
		last.addOutputPort(new OutputPort("fClmsum2", "file"));
		last.addOutputPort(new OutputPort("fClmsum_old", "file"));
		// The only boolean port in the graph; it is passed straight out through the scope's
		// overflag output.
		last.addOutputPort(new OutputPort("overflag", "boolean"));
		// add to BlockScope
		bc.addTask(last);
		// connect inputs
		bc.addLink(first.getPort("kpoints"), last.getPort("kpoints"));
		bc.addLink(bc.getPort("experimentName"), last.getPort("atype"));
		bc.addLink(bc.getPort("testvalue"), last.getPort("testvalue"));
		bc.addLink(bc.getPort("fStruct"), last.getPort("fStruct"));
		// collection
		bc.addLink(pforLAPW2.getPort("fScf2_collection"), last.getPort("fScf2_collection"));
		bc.addLink(pforLAPW2.getPort("fClmval_collection"),last.getPort("fClmval_collection"));
		// additional
		bc.addLink(third.getPort("fScf2"), last.getPort("fScf2"));
		bc.addLink(bc.getPort("fInc"), last.getPort("fInc"));
		bc.addLink(first.getPort("fVsp"), last.getPort("fVsp"));
		bc.addLink(first.getPort("fVns"), last.getPort("fVns"));
		bc.addLink(first.getPort("fScf0"), last.getPort("fScf0"));
		bc.addLink(pforLAPW1.getPort("fScf1_collection"),last.getPort("fScf1_collection"));
		bc.addLink(bc.getPort("fInm"), last.getPort("fInm"));
		bc.addLink(bc.getPort("fClmsum"), last.getPort("fClmsum"));
		
		//add Output to BlockScope
		bc.addOutputPort(new OutputPort("fScf", "file"));
		bc.addOutputPort(new OutputPort("fBroyd1", "file"));
		bc.addOutputPort(new OutputPort("fBroyd2", "file"));
		bc.addOutputPort(new OutputPort("fClmsum2", "file"));
		bc.addOutputPort(new OutputPort("fClmsum_old", "file"));
		bc.addOutputPort(new OutputPort("overflag", "boolean"));
		// Connect outputs from last task
		bc.addLink(last.getPort("fScf"), bc.getPort("fScf"));
		bc.addLink(last.getPort("fBroyd1"), bc.getPort("fBroyd1"));
		bc.addLink(last.getPort("fBroyd2"), bc.getPort("fBroyd2"));
		bc.addLink(last.getPort("fClmsum2"), bc.getPort("fClmsum2"));
		bc.addLink(last.getPort("fClmsum_old"), bc.getPort("fClmsum_old"));
		bc.addLink(last.getPort("overflag"), bc.getPort("overflag"));

		// The finished block scope becomes the workflow's top level under the name
		// "wien2knowhile".
		return new IWIR("wien2knowhile", bc);
	}
}
