/*
 * Turns a workflow model back into IWIR XML: a DOM document is built by walking the task tree
 * recursively and is then serialised as an indented string. One writer instance is made per
 * document, and its doc field creates every element, so all nodes belong to the same document.
 * Groups such as inputPorts, properties or links are built first and attached only when they end
 * up with children, so empty groups never appear.
 */
package org.telnovel.fgi.iwir;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a workflow as IWIR XML, in the layout that {@link IWIRReader} reads.
 */
final class IWIRWriter {

	private Document doc;

	private IWIRWriter(Document doc) {
		this.doc = doc;
	}

	/**
	 * Checked parser and transformer errors are wrapped in an unchecked exception, so callers such
	 * as asXMLString declare nothing.
	 */
	static String write(IWIR iwir) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("IWIR");
			root.setAttribute("version", "1.1");
			root.setAttribute("wfname", iwir.getWfname());
			doc.appendChild(root);
			// A workflow without a task is written as an empty root element.
			if (iwir.getTask() != null) {
				root.appendChild(new IWIRWriter(doc).task(iwir.getTask()));
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// The transformer's own declaration is suppressed and a fixed one with its own newline
			// is written first, so the text always starts with exactly that line.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// This namespaced output key is understood by the JDK's built-in transformer and sets
			// two spaces per indent level.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IllegalStateException("cannot write IWIR XML", e);
		}
	}

	private Element task(AbstractTask t) {
		// Child order is inputPorts, condition, then/else or body, outputPorts, links, properties,
		// constraints; the reader takes children in any order, so this order only shapes the text.
		Element e = doc.createElement(tag(t));
		e.setAttribute("name", t.getName());
		if (t instanceof Task) {
			e.setAttribute("tasktype", ((Task) t).getTasktype());
		}
		Element in = doc.createElement("inputPorts");
		Element out = doc.createElement("outputPorts");
		ports(in, null, "inputPort", t.getInputPorts());
		ports(out, null, "outputPort", t.getOutputPorts());
		// Loop ports and loop elements go into wrapper groups inside inputPorts, the counter goes
		// directly into inputPorts, and union ports go into a group inside outputPorts, matching
		// what the reader's inputPorts and outputPorts accept.
		if (t instanceof AbstractSimpleCompoundTask) {
			AbstractSimpleCompoundTask s = (AbstractSimpleCompoundTask) t;
			ports(in, "loopPorts", "loopPort", s.loopPorts);
			ports(in, "loopElements", "loopElement", s.loopElements);
			if (s.loopCounter != null) {
				in.appendChild(counter(s.loopCounter));
			}
			ports(out, "unionPorts", "unionPort", s.unionPorts);
		}
		addIfFilled(e, in);
		// IfTask is checked first; among simple compound tasks only the while kind writes a
		// condition before its body.
		if (t instanceof IfTask) {
			IfTask i = (IfTask) t;
			condition(e, i.getCondition());
			addIfFilled(e, tasks("then", i.getThenTasks()));
			addIfFilled(e, tasks("else", i.getElseTasks()));
		} else if (t instanceof AbstractSimpleCompoundTask) {
			if (t instanceof WhileTask) {
				condition(e, ((WhileTask) t).getCondition());
			}
			addIfFilled(e, tasks("body", ((AbstractSimpleCompoundTask) t).getBodyTasks()));
		}
		addIfFilled(e, out);
		if (t instanceof AbstractCompoundTask) {
			Element links = doc.createElement("links");
			for (AbstractLink l : ((AbstractCompoundTask) t).getLinks()) {
				Element le = add(links, "link");
				// Data links give task/port ends, so a counter step port named i/step on task loop
				// becomes loop/i/step, which the reader splits at the first slash.
				le.setAttribute("from", l.getFrom());
				le.setAttribute("to", l.getTo());
			}
			addIfFilled(e, links);
		}
		extras(e, t.getProperties(), t.getConstraints());
		return e;
	}

	/**
	 * Any task not matched by the earlier checks is written as parallelForEach.
	 */
	private static String tag(AbstractTask t) {
		if (t instanceof Task) {
			return "task";
		} else if (t instanceof BlockScope) {
			return "blockScope";
		} else if (t instanceof IfTask) {
			return "if";
		} else if (t instanceof WhileTask) {
			return "while";
		} else if (t instanceof ForTask) {
			return "for";
		} else if (t instanceof ForEachTask) {
			return "forEach";
		} else if (t instanceof ParallelForTask) {
			return "parallelFor";
		}
		return "parallelForEach";
	}

	private Element tasks(String tag, List<AbstractTask> tasks) {
		Element e = doc.createElement(tag);
		for (AbstractTask t : tasks) {
			e.appendChild(task(t));
		}
		return e;
	}

	private void condition(Element parent, ConditionExpression c) {
		if (c != null) {
			add(parent, "condition").setTextContent(c.getConditionAsString());
		}
	}

	/**
	 * An empty list writes nothing, not even the group; with a null group the port elements go
	 * straight into parent.
	 */
	private void ports(Element parent, String group, String tag, List<? extends AbstractPort> ports) {
		if (ports.isEmpty()) {
			return;
		}
		Element g = group == null ? parent : add(parent, group);
		for (AbstractPort p : ports) {
			Element e = add(g, tag);
			e.setAttribute("name", p.getName());
			e.setAttribute("type", p.getType().toString());
			extras(e, p.getProperties(), p.getConstraints());
		}
	}

	private Element counter(LoopCounter c) {
		Element e = doc.createElement("loopCounter");
		e.setAttribute("name", c.getName());
		// A bound is written as an attribute only when it is constant, and an omitted attribute
		// makes the reader create the bound port again. For example, a counter with from 1 and a
		// to port writes from="1" and no to.
		if (c.getFromPort() == null) {
			e.setAttribute("from", c.getFrom());
		}
		if (c.getToPort() == null) {
			e.setAttribute("to", c.getTo());
		}
		if (c.getStepPort() == null) {
			e.setAttribute("step", c.getStep());
		}
		extras(e, c.getProperties(), c.getConstraints());
		return e;
	}

	private void extras(Element e, List<Property> properties, List<Constraint> constraints) {
		Element pe = doc.createElement("properties");
		for (Property p : properties) {
			pair(pe, "property", p.getName(), p.getValue());
		}
		addIfFilled(e, pe);
		Element ce = doc.createElement("constraints");
		for (Constraint c : constraints) {
			pair(ce, "constraint", c.getName(), c.getValue());
		}
		addIfFilled(e, ce);
	}

	private void pair(Element parent, String tag, String name, String value) {
		Element e = add(parent, tag);
		e.setAttribute("name", name);
		e.setAttribute("value", value);
	}

	private Element add(Element parent, String tag) {
		Element e = doc.createElement(tag);
		parent.appendChild(e);
		return e;
	}

	/**
	 * Drops an element that stayed empty, so a task with no else-tasks writes no <else> and one
	 * without properties writes no <properties>.
	 */
	private static void addIfFilled(Element parent, Element e) {
		if (e.hasChildNodes()) {
			parent.appendChild(e);
		}
	}
}
