package org.telnovel.fgi.iwir2agwl.main;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.Property;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.Port;
import org.telnovel.fgi.iwir2agwl.task.AbstractTaskCompiler;

/**
 * The state of one compilation of an IWIR workflow into an AGWL workflow: the input, the workflow
 * being built and the names already taken.
 */
public class IWIRCompilerIns {
	private IWIR iwir;
	private CGWDWorkflow agwl;
	/** Names and unique ids of all tasks, and every name generated so far. */
	private Set<String> names = new HashSet<String>();

	/**
	 * @param iwir the IWIR workflow to compile
	 */
	public IWIRCompilerIns(IWIR iwir) {
		this.iwir = iwir;
		collectNames(iwir.getTask());
	}

	private void collectNames(AbstractTask task) {
		names.add(task.getName());
		names.add(task.getUniqueId());
		for (AbstractTask child : task.getChildren()) {
			collectNames(child);
		}
	}

	/**
	 * Builds the AGWL workflow, named after the IWIR workflow: data ins from the root task's input
	 * ports, the compiled root task as body, and data outs from the root task's output ports.
	 */
	public void compile() {
		AbstractTask root = iwir.getTask();
		// Exists before any task is compiled: top-level sources are written as "<workflow>/<port>".
		agwl = new CGWDWorkflow(iwir.getWfname());

		DataInPorts ins = new DataInPorts();
		for (InputPort _in : root.getInputPorts()) {
			DataInPort in = new DataInPort(Port.getID(_in), Port.getType(_in));
			String source = propertyValue(_in.getProperties(), "agwl-source");
			in.setSource(source == null ? "" : source);
			in.setConstraints(ConstraintsCompiler.compile(this, _in.getConstraints()));
			in.setProperties(PropertiesCompiler.compile(this, _in.getProperties()));
			ins.put(in);
		}
		agwl.setDataInPorts(ins);

		ActivityBlock body = new ActivityBlock();
		body.addAll(AbstractTaskCompiler.compileTask(this, root));
		agwl.setCGWDBody(body);

		DataOutPorts outs = OutputPortsCompiler.compile(this, root.getOutputPorts());
		for (OutputPort _out : root.getOutputPorts()) {
			String saveto = propertyValue(_out.getProperties(), "agwl-saveto");
			if (saveto != null) {
				((DataOutPort) outs.get(Port.getID(_out))).setSaveto(saveto);
			}
		}
		agwl.setDataOutPorts(outs);
	}

	/** The value of the named property, or null. */
	private static String propertyValue(List<Property> properties, String name) {
		for (Property p : properties) {
			if (p.getName().equals(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	/**
	 * @return the AGWL workflow; during compile() the workflow being built
	 */
	public CGWDWorkflow getAgwl() {
		return agwl;
	}

	/**
	 * @return the IWIR workflow being compiled
	 */
	public IWIR getIwir() {
		return iwir;
	}

	/**
	 * @return true if no task of the workflow has this name or unique id and no generated name is
	 *         equal to it
	 */
	public boolean isUniqueTaskName(String name) {
		return !names.contains(name);
	}

	/**
	 * @return a new name "prefix_n" that is neither a task name or id nor generated before
	 */
	public String generateTaskName(String prefix) {
		int n = 1;
		while (names.contains(prefix + "_" + n)) {
			n++;
		}
		String name = prefix + "_" + n;
		names.add(name);
		return name;
	}
}
