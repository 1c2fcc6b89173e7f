/*
 * Builds the workflow model from an IWIR XML file with a DOM parser, descending recursively from
 * the single task under the root. task turns each element into a task object, then fills in ports,
 * properties, constraints, conditions and nested tasks. A compound task's links are resolved only
 * after all its children exist, through linkedTask and linkedPort. Any element or missing
 * attribute outside the expected layout ends reading with a NotWellFormedException that names the
 * place.
 */
package org.telnovel.fgi.iwir;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads IWIR XML into the model. Links are resolved within their compound task: the task itself
 * or a direct child, to the very port and task objects that the task getters return.
 */
final class IWIRReader {

	private IWIRReader() {
	}

	static IWIR read(File file) throws FileNotFoundException, NotWellFormedException {
		// A null file, a directory or a missing path is reported before any parsing, with the path
		// in the message.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException("IWIR file not found: " + file);
		}
		Document doc;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so
			// only fatal errors abort the parse.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(file);
		} catch (SAXParseException e) {
			// SAXParseException is caught before its superclass SAXException so that the message
			// can carry the line of the error.
			throw new NotWellFormedException(file + ", line " + e.getLineNumber() + ": " + e.getMessage(), e);
		} catch (SAXException | ParserConfigurationException e) {
			throw new NotWellFormedException(file + ": " + e.getMessage(), e);
		} catch (IOException e) {
			// An I/O failure while reading is reported as a missing file, with the message kept
			// but no cause attached.
			throw new FileNotFoundException(file + ": " + e.getMessage());
		}
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("IWIR")) {
			throw new NotWellFormedException("root element is <" + root.getTagName() + ">, not <IWIR>");
		}
		// Only element children count, so whitespace and comments around the task are ignored;
		// both zero and two or more tasks are rejected.
		List<Element> tasks = children(root);
		if (tasks.size() != 1) {
			throw new NotWellFormedException("<IWIR> must hold exactly one task, not " + tasks.size());
		}
		IWIR iwir = new IWIR(attr(root, "wfname"));
		iwir.setTask(task(tasks.get(0)));
		return iwir;
	}

	/**
	 * Dispatches on the tag to create the task, then handles each child element by tag. A tag is
	 * accepted only where the task's type allows it, so a <condition> inside a <for> or a <body>
	 * inside an <if> falls through to unexpected.
	 */
	private static AbstractTask task(Element e) throws NotWellFormedException {
		String tag = e.getTagName();
		String name = attr(e, "name");
		AbstractTask t;
		if (tag.equals("task")) {
			t = new Task(name, attr(e, "tasktype"));
		} else if (tag.equals("blockScope")) {
			t = new BlockScope(name);
		} else if (tag.equals("if")) {
			t = new IfTask(name);
		} else if (tag.equals("while")) {
			t = new WhileTask(name);
		} else if (tag.equals("for")) {
			t = new ForTask(name);
		} else if (tag.equals("forEach")) {
			t = new ForEachTask(name);
		} else if (tag.equals("parallelFor")) {
			t = new ParallelForTask(name);
		} else if (tag.equals("parallelForEach")) {
			t = new ParallelForEachTask(name);
		} else {
			throw new NotWellFormedException("unknown task element <" + tag + "> named " + name);
		}
		// Links are held back until the loop ends because they name child tasks and ports, which
		// may be declared after the <links> element.
		Element links = null;
		for (Element c : children(e)) {
			String ct = c.getTagName();
			if (ct.equals("inputPorts")) {
				inputPorts(t, c);
			} else if (ct.equals("outputPorts")) {
				outputPorts(t, c);
			} else if (ct.equals("properties")) {
				for (String[] nv : pairs(c, "property")) {
					t.addProperty(new Property(nv[0], nv[1]));
				}
			} else if (ct.equals("constraints")) {
				for (String[] nv : pairs(c, "constraint")) {
					t.addConstraint(new Constraint(nv[0], nv[1]));
				}
			} else if (ct.equals("condition") && t instanceof IfTask) {
				((IfTask) t).setCondition(new ConditionExpression(c.getTextContent()));
			} else if (ct.equals("condition") && t instanceof WhileTask) {
				((WhileTask) t).setCondition(new ConditionExpression(c.getTextContent()));
			} else if (ct.equals("then") && t instanceof IfTask) {
				// Each nested element is read recursively, and adding it to the then-block makes t
				// its parent.
				for (Element child : children(c)) {
					((IfTask) t).addTaskToThenBlock(task(child));
				}
			} else if (ct.equals("else") && t instanceof IfTask) {
				for (Element child : children(c)) {
					((IfTask) t).addTaskToElseBlock(task(child));
				}
			} else if (ct.equals("body") && t instanceof AbstractSimpleCompoundTask) {
				for (Element child : children(c)) {
					((AbstractSimpleCompoundTask) t).addTask(task(child));
				}
			} else if (ct.equals("links") && t instanceof AbstractCompoundTask) {
				links = c;
			} else {
				throw unexpected(c, t);
			}
		}
		if (links != null) {
			links((AbstractCompoundTask) t, links);
		}
		return t;
	}

	/**
	 * loopPorts are accepted for while, for and forEach, loopElements for the two for-each kinds
	 * and loopCounter for the two counter kinds; the casts below rely on those checks.
	 */
	private static void inputPorts(AbstractTask t, Element group) throws NotWellFormedException {
		for (Element c : children(group)) {
			String tag = c.getTagName();
			if (tag.equals("inputPort")) {
				t.addInputPort(port(c, new InputPort(attr(c, "name"), attr(c, "type"))));
			} else if (tag.equals("loopPorts") && hasLoopPorts(t)) {
				AbstractSimpleCompoundTask s = (AbstractSimpleCompoundTask) t;
				for (Element p : children(c)) {
					expect(p, "loopPort", t);
					// This goes through addPort on the shared package-visible list rather than a
					// public adder, so one path serves every task type that passed hasLoopPorts.
					s.addPort(s.loopPorts, port(p, new LoopPort(attr(p, "name"), attr(p, "type"))));
				}
			} else if (tag.equals("loopElements") && (t instanceof ForEachTask || t instanceof ParallelForEachTask)) {
				AbstractSimpleCompoundTask s = (AbstractSimpleCompoundTask) t;
				for (Element p : children(c)) {
					expect(p, "loopElement", t);
					s.addPort(s.loopElements, port(p, new LoopElement(attr(p, "name"), attr(p, "type"))));
				}
			} else if (tag.equals("loopCounter") && (t instanceof ForTask || t instanceof ParallelForTask)) {
				// A missing bound attribute becomes null, and LoopCounter then creates a port for
				// it: <loopCounter name="i" from="1" to="10"/> has the constant bounds 1 and 10
				// and a step port named i/step.
				LoopCounter lc = new LoopCounter(attr(c, "name"), bound(c, "from"), bound(c, "to"), bound(c, "step"));
				((AbstractSimpleCompoundTask) t).setCounter(port(c, lc));
			} else {
				throw unexpected(c, t);
			}
		}
	}

	/**
	 * Mirrors inputPorts: plain output ports are always accepted, unionPorts only where
	 * hasLoopPorts holds.
	 */
	private static void outputPorts(AbstractTask t, Element group) throws NotWellFormedException {
		for (Element c : children(group)) {
			String tag = c.getTagName();
			if (tag.equals("outputPort")) {
				t.addOutputPort(port(c, new OutputPort(attr(c, "name"), attr(c, "type"))));
			} else if (tag.equals("unionPorts") && hasLoopPorts(t)) {
				AbstractSimpleCompoundTask s = (AbstractSimpleCompoundTask) t;
				for (Element p : children(c)) {
					expect(p, "unionPort", t);
					s.addPort(s.unionPorts, port(p, new UnionPort(attr(p, "name"), attr(p, "type"))));
				}
			} else {
				throw unexpected(c, t);
			}
		}
	}

	private static boolean hasLoopPorts(AbstractTask t) {
		return t instanceof WhileTask || t instanceof ForTask || t instanceof ForEachTask;
	}

	/**
	 * Reads the properties and constraints of a port element into p.
	 */
	private static <T extends AbstractPort> T port(Element e, T p) throws NotWellFormedException {
		// A port element may hold only properties and constraints groups; anything else is
		// rejected with the port's name in the message.
		for (Element c : children(e)) {
			if (c.getTagName().equals("properties")) {
				for (String[] nv : pairs(c, "property")) {
					p.addProperty(new Property(nv[0], nv[1]));
				}
			} else if (c.getTagName().equals("constraints")) {
				for (String[] nv : pairs(c, "constraint")) {
					p.addConstraint(new Constraint(nv[0], nv[1]));
				}
			} else {
				throw new NotWellFormedException("unexpected element <" + c.getTagName() + "> in port " + p.getName());
			}
		}
		return p;
	}

	/**
	 * Returns null for an absent attribute, meaning the bound comes through a port. The value is
	 * trimmed first, so " 5 " reads as 5, while "1.5" or "x" is rejected with the counter and
	 * bound named.
	 */
	private static Integer bound(Element e, String name) throws NotWellFormedException {
		if (!e.hasAttribute(name)) {
			return null;
		}
		try {
			return Integer.valueOf(e.getAttribute(name).trim());
		} catch (NumberFormatException ex) {
			throw new NotWellFormedException("loopCounter " + e.getAttribute("name") + ": " + name + " is not an integer: "
					+ e.getAttribute(name));
		}
	}

	/**
	 * Every child must have the given tag and carry both name and value; each becomes a
	 * two-element array {name, value}. An empty group yields an empty list.
	 */
	private static List<String[]> pairs(Element group, String tag) throws NotWellFormedException {
		List<String[]> res = new ArrayList<String[]>();
		for (Element c : children(group)) {
			if (!c.getTagName().equals(tag)) {
				throw new NotWellFormedException("unexpected element <" + c.getTagName() + "> in <" + group.getTagName() + ">");
			}
			res.add(new String[] { attr(c, "name"), attr(c, "value") });
		}
		return res;
	}

	/**
	 * The from attribute alone decides the link kind: without a slash both ends are resolved as
	 * tasks, and with one both ends are resolved as ports.
	 */
	private static void links(AbstractCompoundTask ct, Element links) throws NotWellFormedException {
		for (Element l : children(links)) {
			expect(l, "link", ct);
			String from = attr(l, "from");
			String to = attr(l, "to");
			if (from.indexOf('/') < 0) {
				ct.addLink(linkedTask(ct, from), linkedTask(ct, to));
			} else {
				ct.addLink(linkedPort(ct, from, true), linkedPort(ct, to, false));
			}
		}
	}

	/**
	 * Direct children are searched before ct itself, so a child that shares ct's name wins; deeper
	 * descendants are never found.
	 */
	private static AbstractTask linkedTask(AbstractCompoundTask ct, String name) throws NotWellFormedException {
		for (AbstractTask t : ct.getChildren()) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		if (ct.getName().equals(name)) {
			return ct;
		}
		throw new NotWellFormedException("link in task " + ct.getName() + ": " + name + " names no task");
	}

	/**
	 * Resolves {@code task/port} (split at the first slash) to a port of ct or of a direct child.
	 * A link starts at an input-side port of ct or an output-side port of a child, and ends at the
	 * reverse; those are preferred when names repeat.
	 */
	private static AbstractPort linkedPort(AbstractCompoundTask ct, String endpoint, boolean isFrom)
			throws NotWellFormedException {
		// Example: "loop/i/from" splits into task "loop" and port "i/from", which is the name a
		// LoopCounter gives its from-port. Without a slash the port name is empty.
		int slash = endpoint.indexOf('/');
		String taskName = slash < 0 ? endpoint : endpoint.substring(0, slash);
		String portName = slash < 0 ? "" : endpoint.substring(slash + 1);
		// ct is tried before its children, so when a child has ct's name the compound's own ports
		// are preferred.
		List<AbstractTask> candidates = new ArrayList<AbstractTask>();
		if (ct.getName().equals(taskName)) {
			candidates.add(ct);
		}
		for (AbstractTask t : ct.getChildren()) {
			if (t.getName().equals(taskName)) {
				candidates.add(t);
			}
		}
		for (AbstractTask t : candidates) {
			// The side follows the data flow. A from end on ct reads ct's input side, which feeds
			// the children, and a from end on a child reads that child's output side; for a to end
			// the sides swap. For example, from="loop/x" with loop being ct searches ct's input
			// ports.
			boolean inputSide = (t == ct) == isFrom;
			for (AbstractDataPort p : inputSide ? t.getAllInputPorts() : t.getAllOutputPorts()) {
				if (p.getName().equals(portName)) {
					return p;
				}
			}
			// If the preferred side has no match, the task's own getPort lookup by name is tried
			// before moving on to the next candidate.
			AbstractPort p = t.getPort(portName);
			if (p != null) {
				return p;
			}
		}
		throw new NotWellFormedException("link in task " + ct.getName() + ": " + endpoint + " names no port");
	}

	/**
	 * Collects only Element nodes, in document order, skipping text, comments and processing
	 * instructions.
	 */
	private static List<Element> children(Element e) {
		List<Element> res = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				res.add((Element) n);
			}
		}
		return res;
	}

	/**
	 * Required attributes are checked with hasAttribute because getAttribute returns an empty
	 * string for a missing one. An attribute that is present but empty is still accepted.
	 */
	private static String attr(Element e, String name) throws NotWellFormedException {
		if (!e.hasAttribute(name)) {
			throw new NotWellFormedException("<" + e.getTagName() + "> has no attribute " + name);
		}
		return e.getAttribute(name);
	}

	private static void expect(Element e, String tag, AbstractTask t) throws NotWellFormedException {
		if (!e.getTagName().equals(tag)) {
			throw unexpected(e, t);
		}
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw unexpected(...) and
	 * the compiler sees that the branch ends.
	 */
	private static NotWellFormedException unexpected(Element e, AbstractTask t) {
		return new NotWellFormedException("unexpected element <" + e.getTagName() + "> in task " + t.getName());
	}
}
