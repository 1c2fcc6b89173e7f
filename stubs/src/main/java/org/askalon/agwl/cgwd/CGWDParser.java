/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.IfActivity;
import org.askalon.agwl.cgwd.activity.ParallelActivity;
import org.askalon.agwl.cgwd.activity.ParallelForActivity;
import org.askalon.agwl.cgwd.activity.ParallelForEachActivity;
import org.askalon.agwl.cgwd.activity.SequenceActivity;
import org.askalon.agwl.cgwd.activity.SequentialLoopActivity;
import org.askalon.agwl.cgwd.activity.SimpleCondition;
import org.askalon.agwl.cgwd.activity.SwitchActivity;
import org.askalon.agwl.cgwd.activity.WhileActivity;
import org.askalon.agwl.cgwd.dataport.DataEvalPort;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataLoopPort;
import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.askalon.agwl.cgwd.dataport.DataPorts;
import org.askalon.agwl.cgwd.dataport.DataUnionPort;
import org.askalon.agwl.cgwd.dataport.LoopCounter;
import org.askalon.agwl.cgwd.dataport.LoopElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads an AGWL file into the model. Absent values become the model's defaults.
 */
public class CGWDParser {

	private CGWDWorkflow workflow;

	/** Creates a parser. */
	public CGWDParser() {
	}

	/**
	 * Reads the AGWL file and builds its workflow.
	 *
	 * @param fileName path of the file
	 * @throws IOException  when the file cannot be read
	 * @throws SAXException when the file is malformed or not AGWL
	 */
	public void parseCGWDFile(String fileName) throws IOException, SAXException {
		Element root;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(null);
			root = builder.parse(new File(fileName)).getDocumentElement();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		if (!root.getTagName().equals("cgwd")) {
			throw new SAXException("not an AGWL workflow: <" + root.getTagName() + ">");
		}
		CGWDWorkflow w = new CGWDWorkflow(attr(root, "name"));
		w.setVersion(attr(root, "version"));
		w.setAuthor(attr(root, "author"));
		w.setDomain(attr(root, "domain"));
		w.setCGWDBody(block(child(root, "cgwdBody")));
		common(root, w, "cgwdInput", "cgwdOutput");
		workflow = w;
	}

	/** @return the workflow of the last successful parse, or null */
	public CGWDWorkflow getCGWDWorkflow() {
		return workflow;
	}

	private GenericActivity activity(Element e) throws SAXException {
		String name = attr(e, "name");
		String tag = e.getTagName();
		GenericActivity a;
		if (tag.equals("activity")) {
			AtomicActivity x = new AtomicActivity(name);
			x.setActivityType(attr(e, "type"));
			a = x;
		} else if (tag.equals("sequence")) {
			SequenceActivity x = new SequenceActivity(name);
			x.setSequenceBody(block(child(e, "sequenceBody")));
			a = x;
		} else if (tag.equals("parallel")) {
			ParallelActivity x = new ParallelActivity(name);
			for (Element s : children(e, "section")) {
				x.addParallelSection(block(s));
			}
			a = x;
		} else if (tag.equals("dag")) {
			DAGActivity x = new DAGActivity(name);
			for (Element n : children(e, "dagNode")) {
				DAGNode node = new DAGNode(attr(n, "name"));
				node.setPredecessor(attr(n, "predecessor"));
				node.setNodeBody(block(n));
				x.addDagNode(node);
			}
			a = x;
		} else if (tag.equals("if")) {
			IfActivity x = new IfActivity(name);
			x.setCondition(condition(child(e, "condition")));
			x.setThenBody(block(child(e, "then")));
			x.setElseBody(block(child(e, "else")));
			a = x;
		} else if (tag.equals("switch")) {
			SwitchActivity x = new SwitchActivity(name);
			Element eval = child(e, "dataEval");
			if (eval != null) {
				x.setDataEval((DataEvalPort) port(eval));
			}
			for (Element c : children(e, "case")) {
				CaseBranch b = new CaseBranch();
				b.setCaseValue(attr(c, "value"));
				b.setCaseBreak(!"false".equals(attr(c, "break")));
				b.setCaseBody(block(c));
				x.addCaseBranch(b);
			}
			if (child(e, "default") != null) {
				x.setDefaultBranch(block(child(e, "default")));
			}
			a = x;
		} else if (tag.equals("for")) {
			ForActivity x = new ForActivity(name);
			x.setLoopCounter(counter(child(e, "loopCounter")));
			a = x;
		} else if (tag.equals("forEach")) {
			ForEachActivity x = new ForEachActivity(name);
			ports(e, "loopElements", x.getLoopElements());
			a = x;
		} else if (tag.equals("while")) {
			WhileActivity x = new WhileActivity(name);
			x.setLoopCondition(condition(child(e, "condition")));
			a = x;
		} else if (tag.equals("dowhile")) {
			DoWhileActivity x = new DoWhileActivity(name);
			x.setLoopCondition(condition(child(e, "condition")));
			a = x;
		} else if (tag.equals("parallelFor")) {
			ParallelForActivity x = new ParallelForActivity(name);
			x.setLoopCounter(counter(child(e, "loopCounter")));
			x.setLoopBody(block(child(e, "loopBody")));
			a = x;
		} else if (tag.equals("parallelForEach")) {
			ParallelForEachActivity x = new ParallelForEachActivity(name);
			ports(e, "loopElements", x.getLoopElements());
			x.setLoopBody(block(child(e, "loopBody")));
			a = x;
		} else {
			throw new SAXException("unknown activity <" + tag + ">");
		}
		if (a instanceof SequentialLoopActivity) {
			SequentialLoopActivity loop = (SequentialLoopActivity) a;
			ports(e, "dataLoops", loop.getDataLoopPorts());
			ports(e, "dataUnions", loop.getDataUnionPorts());
			loop.setLoopBody(block(child(e, "loopBody")));
		}
		common(e, a, "dataIns", "dataOuts");
		return a;
	}

	private void common(Element e, GenericActivity a, String ins, String outs) throws SAXException {
		ports(e, ins, a.getDataInPorts());
		ports(e, outs, a.getDataOutPorts());
		map(e, "constraints", a.getConstraints());
		map(e, "properties", a.getProperties());
	}

	private ActivityBlock block(Element e) throws SAXException {
		ActivityBlock block = new ActivityBlock();
		if (e != null) {
			for (Element a : children(e, null)) {
				block.add(activity(a));
			}
		}
		return block;
	}

	private void ports(Element parent, String container, DataPorts into) throws SAXException {
		Element c = child(parent, container);
		if (c != null) {
			for (Element p : children(c, null)) {
				into.put(port(p));
			}
		}
	}

	private DataPort port(Element e) throws SAXException {
		String name = attr(e, "name");
		String type = attr(e, "type");
		String tag = e.getTagName();
		DataPort p;
		if (tag.equals("dataIn")) {
			DataInPort x = new DataInPort(name, type);
			x.setSource(attr(e, "source"));
			p = x;
		} else if (tag.equals("dataOut")) {
			DataOutPort x = new DataOutPort(name, type);
			x.setSource(attr(e, "source"));
			x.setSaveto(attr(e, "saveto"));
			p = x;
		} else if (tag.equals("dataLoop")) {
			DataLoopPort x = new DataLoopPort(name, type);
			x.setInitSource(attr(e, "initSource"));
			x.setLoopSource(attr(e, "loopSource"));
			p = x;
		} else if (tag.equals("dataUnion")) {
			DataUnionPort x = new DataUnionPort(name, type);
			x.setSource(attr(e, "source"));
			p = x;
		} else if (tag.equals("dataEval")) {
			DataEvalPort x = new DataEvalPort();
			x.setName(name);
			x.setType(type);
			x.setSource(attr(e, "source"));
			p = x;
		} else if (tag.equals("loopElement")) {
			LoopElement x = new LoopElement(name, type);
			x.setCollection(attr(e, "collection"));
			p = x;
		} else {
			throw new SAXException("unknown port <" + tag + ">");
		}
		map(e, "constraints", p.getConstraints());
		map(e, "properties", p.getProperties());
		return p;
	}

	private LoopCounter counter(Element e) {
		if (e == null) {
			return null;
		}
		LoopCounter c = new LoopCounter(attr(e, "name"));
		c.setFrom(attr(e, "from"));
		c.setTo(attr(e, "to"));
		c.setStep(attr(e, "step"));
		map(e, "constraints", c.getConstraints());
		map(e, "properties", c.getProperties());
		return c;
	}

	private Condition condition(Element e) {
		if (e == null) {
			return null;
		}
		if (!e.hasAttribute("combinedWith")) {
			return new SimpleCondition(e.getTextContent().trim());
		}
		AtomicConditions c = new AtomicConditions();
		c.setAndCombined(!"or".equals(attr(e, "combinedWith")));
		for (Element a : children(e, "atomicCondition")) {
			AtomicCondition ac = new AtomicCondition();
			ac.setData1(attr(a, "data1"));
			ac.setOperator(attr(a, "operator"));
			ac.setData2(attr(a, "data2"));
			c.addAtomicCondition(ac);
		}
		return c;
	}

	private void map(Element parent, String container, Map<String, Object> into) {
		Element c = child(parent, container);
		if (c != null) {
			for (Element i : children(c, null)) {
				into.put(attr(i, "name"), attr(i, "value"));
			}
		}
	}

	private static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
