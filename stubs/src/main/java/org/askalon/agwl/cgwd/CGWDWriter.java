/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd;

import java.util.Map;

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

/**
 * Writes activities as AGWL XML, in the layout that {@link CGWDParser} reads: one element a line,
 * indented with tabs; null or "" attributes and empty parts are left out.
 */
public final class CGWDWriter {

	private CGWDWriter() {
	}

	/**
	 * @param activity an activity, or a workflow for the whole document
	 * @return the XML text
	 */
	public static String toXml(GenericActivity activity) {
		StringBuilder sb = new StringBuilder();
		activity(sb, "", activity);
		return sb.toString();
	}

	private static void activity(StringBuilder sb, String ind, GenericActivity a) {
		String in = ind + "\t";
		String tag;
		String attrs = attr("name", a.getName());
		StringBuilder body = new StringBuilder();
		if (a instanceof CGWDWorkflow) {
			CGWDWorkflow w = (CGWDWorkflow) a;
			tag = "cgwd";
			attrs += attr("version", w.getVersion()) + attr("author", w.getAuthor()) + attr("domain", w.getDomain());
			block(body, in, "cgwdBody", "", w.getCGWDBody());
		} else if (a instanceof AtomicActivity) {
			tag = "activity";
			attrs += attr("type", ((AtomicActivity) a).getActivityType());
		} else if (a instanceof SequenceActivity) {
			tag = "sequence";
			block(body, in, "sequenceBody", "", ((SequenceActivity) a).getSequenceBody());
		} else if (a instanceof ParallelActivity) {
			tag = "parallel";
			for (ActivityBlock section : ((ParallelActivity) a).getParallelBody()) {
				block(body, in, "section", "", section);
			}
		} else if (a instanceof DAGActivity) {
			tag = "dag";
			for (DAGNode n : ((DAGActivity) a).getDAGBody()) {
				block(body, in, "dagNode", attr("name", n.getName()) + attr("predecessor", n.getPredecessor()), n.getNodeBody());
			}
		} else if (a instanceof IfActivity) {
			IfActivity i = (IfActivity) a;
			tag = "if";
			condition(body, in, i.getCondition());
			block(body, in, "then", "", i.getThenBody());
			if (i.getElseBody() != null && !i.getElseBody().isEmpty()) {
				block(body, in, "else", "", i.getElseBody());
			}
		} else if (a instanceof SwitchActivity) {
			SwitchActivity s = (SwitchActivity) a;
			tag = "switch";
			if (s.getDataEval() != null) {
				port(body, in, "dataEval", s.getDataEval());
			}
			for (CaseBranch c : s.getCaseBranches()) {
				block(body, in, "case", attr("value", c.getCaseValue()) + attr("break", String.valueOf(c.getCaseBreak())), c.getCaseBody());
			}
			if (s.getDefaultBranch() != null && !s.getDefaultBranch().isEmpty()) {
				block(body, in, "default", "", s.getDefaultBranch());
			}
		} else if (a instanceof ForActivity) {
			tag = "for";
			counter(body, in, ((ForActivity) a).getLoopCounter());
		} else if (a instanceof ForEachActivity) {
			tag = "forEach";
			ports(body, in, "loopElements", "loopElement", ((ForEachActivity) a).getLoopElements());
		} else if (a instanceof WhileActivity) {
			tag = "while";
			condition(body, in, ((WhileActivity) a).getLoopCondition());
		} else if (a instanceof DoWhileActivity) {
			tag = "dowhile";
			condition(body, in, ((DoWhileActivity) a).getLoopCondition());
		} else if (a instanceof ParallelForActivity) {
			tag = "parallelFor";
			counter(body, in, ((ParallelForActivity) a).getLoopCounter());
			block(body, in, "loopBody", "", ((ParallelForActivity) a).getLoopBody());
		} else if (a instanceof ParallelForEachActivity) {
			tag = "parallelForEach";
			ports(body, in, "loopElements", "loopElement", ((ParallelForEachActivity) a).getLoopElements());
			block(body, in, "loopBody", "", ((ParallelForEachActivity) a).getLoopBody());
		} else {
			throw new IllegalArgumentException("unknown activity " + a.getClass().getName());
		}
		if (a instanceof SequentialLoopActivity) {
			block(body, in, "loopBody", "", ((SequentialLoopActivity) a).getLoopBody());
		}

		boolean wf = a instanceof CGWDWorkflow;
		StringBuilder content = new StringBuilder();
		ports(content, in, wf ? "cgwdInput" : "dataIns", "dataIn", a.getDataInPorts());
		if (a instanceof SequentialLoopActivity) {
			ports(content, in, "dataLoops", "dataLoop", ((SequentialLoopActivity) a).getDataLoopPorts());
		}
		content.append(body);
		ports(content, in, wf ? "cgwdOutput" : "dataOuts", "dataOut", a.getDataOutPorts());
		if (a instanceof SequentialLoopActivity) {
			ports(content, in, "dataUnions", "dataUnion", ((SequentialLoopActivity) a).getDataUnionPorts());
		}
		maps(content, in, a.getConstraints(), a.getProperties());
		sb.append(ind).append('<').append(tag).append(attrs);
		if (content.length() == 0) {
			sb.append("/>\n");
		} else {
			sb.append(">\n").append(content).append(ind).append("</").append(tag).append(">\n");
		}
	}

	private static void block(StringBuilder sb, String ind, String tag, String attrs, ActivityBlock block) {
		sb.append(ind).append('<').append(tag).append(attrs);
		if (block == null || block.isEmpty()) {
			sb.append("/>\n");
			return;
		}
		sb.append(">\n");
		for (GenericActivity a : block) {
			activity(sb, ind + "\t", a);
		}
		sb.append(ind).append("</").append(tag).append(">\n");
	}

	private static void ports(StringBuilder sb, String ind, String container, String item, DataPorts ports) {
		if (ports.isEmpty()) {
			return;
		}
		sb.append(ind).append('<').append(container).append(">\n");
		for (DataPort p : ports.values()) {
			port(sb, ind + "\t", item, p);
		}
		sb.append(ind).append("</").append(container).append(">\n");
	}

	private static void port(StringBuilder sb, String ind, String tag, DataPort p) {
		String attrs = attr("name", p.getName()) + attr("type", p.getType());
		if (p instanceof DataInPort) {
			attrs += attr("source", ((DataInPort) p).getSource());
		} else if (p instanceof DataOutPort) {
			attrs += attr("source", ((DataOutPort) p).getSource()) + attr("saveto", ((DataOutPort) p).getSaveto());
		} else if (p instanceof DataLoopPort) {
			attrs += attr("initSource", ((DataLoopPort) p).getInitSource()) + attr("loopSource", ((DataLoopPort) p).getLoopSource());
		} else if (p instanceof DataUnionPort) {
			attrs += attr("source", ((DataUnionPort) p).getSource());
		} else if (p instanceof DataEvalPort) {
			attrs += attr("source", ((DataEvalPort) p).getSource());
		} else if (p instanceof LoopElement) {
			attrs += attr("collection", ((LoopElement) p).getCollection());
		}
		element(sb, ind, tag, attrs, p.getConstraints(), p.getProperties());
	}

	private static void counter(StringBuilder sb, String ind, LoopCounter c) {
		if (c != null) {
			String attrs = attr("name", c.getName()) + attr("from", c.getFrom()) + attr("to", c.getTo()) + attr("step", c.getStep());
			element(sb, ind, "loopCounter", attrs, c.getConstraints(), c.getProperties());
		}
	}

	private static void element(StringBuilder sb, String ind, String tag, String attrs, CGWDConstraints constraints,
			CGWDProperties properties) {
		sb.append(ind).append('<').append(tag).append(attrs);
		if (constraints.isEmpty() && properties.isEmpty()) {
			sb.append("/>\n");
			return;
		}
		sb.append(">\n");
		maps(sb, ind + "\t", constraints, properties);
		sb.append(ind).append("</").append(tag).append(">\n");
	}

	private static void maps(StringBuilder sb, String ind, CGWDConstraints constraints, CGWDProperties properties) {
		map(sb, ind, "constraints", "constraint", constraints);
		map(sb, ind, "properties", "property", properties);
	}

	private static void map(StringBuilder sb, String ind, String container, String item, Map<String, Object> map) {
		if (map.isEmpty()) {
			return;
		}
		sb.append(ind).append('<').append(container).append(">\n");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			sb.append(ind).append("\t<").append(item).append(attr("name", e.getKey()));
			if (e.getValue() != null) {
				// "" is a real value here, so it is written
				sb.append(" value=\"").append(escape(e.getValue().toString())).append('"');
			}
			sb.append("/>\n");
		}
		sb.append(ind).append("</").append(container).append(">\n");
	}

	private static void condition(StringBuilder sb, String ind, Condition c) {
		if (c instanceof SimpleCondition) {
			sb.append(ind).append(((SimpleCondition) c).toXml()).append('\n');
		} else if (c instanceof AtomicConditions) {
			sb.append(ind).append("<condition").append(attr("combinedWith", c.isAndCombined() ? "and" : "or")).append(">\n");
			for (AtomicCondition ac : ((AtomicConditions) c).getAtomicConditions()) {
				sb.append(ind).append("\t<atomicCondition").append(attr("data1", data(ac.getData1())))
						.append(attr("operator", ac.getOperator())).append(attr("data2", data(ac.getData2()))).append("/>\n");
			}
			sb.append(ind).append("</condition>\n");
		}
	}

	private static String data(Object data) {
		if (data instanceof DataPort) {
			return ((DataPort) data).getName();
		}
		return data == null ? null : data.toString();
	}

	private static String attr(String name, String value) {
		if (value == null || value.isEmpty()) {
			return "";
		}
		return " " + name + "=\"" + escape(value) + "\"";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;");
	}
}
