/*
 * Tries to turn a chain of if tasks, where each else holds exactly one further if, into a single
 * switch activity. compile runs the steps in a fixed order, and each step relies on state the
 * earlier ones fill. checkTask collects the chain into _cases. checkCondition splits each
 * condition on OR into conditionMap and picks the one port every comparison tests, storing it in
 * constant. checkOutputPorts builds merged output ports into outs. Only if all three pass does
 * compileAux build the switch; otherwise the result is null.
 */
package org.telnovel.fgi.iwir2agwl.task;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.CaseBranch;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.SwitchActivity;
import org.askalon.agwl.cgwd.dataport.DataEvalPort;
import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.condition.ConditionNode;
import org.telnovel.fgi.iwir.condition.ConditionToken;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.Port;

class SwitchCompilerAux {
	private IWIRCompilerIns compiler;
	private IfTask _task;
	/**
	 * The if chain, outermost first; filled by checkTask and read by every later step.
	 */
	private List<IfTask> _cases = new LinkedList<IfTask>();
	/**
	 * The port the switch evaluates, chosen by checkCondition; compileAux matches each condition's
	 * port origin against its origin.
	 */
	private AbstractPort constant;
	private DataOutPorts outs = new DataOutPorts();
	
	/**
	 * Maps the task ID of each if to its condition parts after splitting on OR; compileAux removes
	 * parts from these sets as it emits them.
	 */
	private Map<String, Set<ConditionNode>> conditionMap = new HashMap<String, Set<ConditionNode>>();
	
	public SwitchCompilerAux(IWIRCompilerIns compiler, IfTask _task) {
		this.compiler = compiler;
		this._task = _task;
	}
	
	private Boolean checkTask() {
		
		IfTask iff = _task;
		_cases.add(iff);
		
		// The chain goes on only while the else branch is exactly one if; any other else content
		// ends the chain and becomes the default branch in compileAux.
		while (iff.getElseTasks().size() == 1 && iff.getElseTasks().get(0) instanceof IfTask) {
			
			// Constraints are checked on every if that has a nested if below it, so the last if's
			// constraints are not checked.
			if (iff.getConstraints().size() > 0) return false;
			iff = (IfTask) iff.getElseTasks().get(0);
			_cases.add(iff);
			
		}
		
		// A last if whose condition is literally true and that still has else tasks would give two
		// default branches, so it is rejected.
		if (iff.getElseTasks().size() > 0) {
			ConditionNode tmp = iff.getCondition().getConditionAsNode();
			if (tmp.getOp() == ConditionToken.BOOL && tmp.getBool() == true) {
				return false;
			}
		}
		
		// A single if is not a switch, and every if must expose the same number of output ports so
		// they can be merged.
		if (_cases.size() > 1) {
			
			int numOuts = iff.getAllOutputPorts().size();
			for (IfTask t : _cases) {
				if (t.getAllOutputPorts().size() != numOuts)
					return false;
			}
			return true;
			
		} else {
			return false;
		}

	}
	
	private boolean checkCondition() {
		
		List<IfTask> tasks = new LinkedList<IfTask>(_cases);
		
		// Reversed, so tasks.get(0) is the innermost if, the only one allowed a literal condition:
		// false fails, true marks a default case.
		Collections.reverse(tasks);
		
		boolean defaultt = false;
		
		ConditionNode tmp = tasks.get(0).getCondition().getConditionAsNode();
		if (tmp.getOp() == ConditionToken.BOOL) {
			if (tmp.getBool() == false)
				return false;
			defaultt = true;
		}
		
		boolean fst = defaultt;
		boolean snd = true;
		// Candidate ports keyed by origin: the ports of different ifs in the chain are different
		// objects, so they are compared by the origin they resolve to.
		Map<String, AbstractPort> candidates = new HashMap<String, AbstractPort>();
		Set<ConditionNode> conditions = new HashSet<ConditionNode>();
		
		// In reverse order, so that a default case, the last one, is the one skipped; it keeps its
		// literal true, which compileAux turns into the default branch.
		for (IfTask _t : tasks) {
			if (fst) {
				fst = false;
				conditionMap.put(AbstractTaskCompiler.getID(compiler, _t), new HashSet<ConditionNode>(Collections.singleton(tmp)));
				continue;
			}
			// For example, a == 1 or a == 2 becomes two parts, which later become two case values
			// sharing one body.
			List<ConditionNode> cons = ConditionNode.split(_t.getCondition().getConditionAsNode(), ConditionToken.OR);
			conditions.addAll(cons);
			conditionMap.put(AbstractTaskCompiler.getID(compiler, _t), new HashSet<ConditionNode>(cons));
		}
		
		for (IfTask _t : _cases) {
				
			for (ConditionNode condition : conditionMap.get(AbstractTaskCompiler.getID(compiler, _t))) {
				
				ConditionNode n = condition;
				ConditionNode left = n.getLeft();
				ConditionNode right = n.getRight();
				ConditionToken op = n.getOp();
				
				if (op == ConditionToken.BOOL)
					continue;
				// Each part must be an EQ with a leaf on one side.
				if (op != ConditionToken.EQ || !(ConditionNode.isLeaf(left) || ConditionNode.isLeaf(right)))
					return false;
				
				// The first part seeds the candidate ports. Every later part narrows them to the
				// origin of the port it references, so the result is non-empty only when all parts
				// share one origin.
				if (snd) {
					if (left.getOp() == ConditionToken.PORT) candidates.put(Port.getOrigin(compiler, _t.getPort(left.getPort())), _t.getPort(left.getPort()));
					if (right.getOp() == ConditionToken.PORT) candidates.put(Port.getOrigin(compiler, _t.getPort(right.getPort())), _t.getPort(right.getPort()));
					snd = false;
					if (candidates.size() == 0) return false;
					continue;
				}
				
				if (left.getOp() == ConditionToken.PORT) {
					candidates.keySet().retainAll(Collections.singleton(Port.getOrigin(compiler, _t.getPort(left.getPort()))));
				} if (right.getOp() == ConditionToken.PORT) {
					candidates.keySet().retainAll(Collections.singleton(Port.getOrigin(compiler, _t.getPort(right.getPort()))));
				}
			}
			
		}
		
		// For example, a == 1 in the first if and a == 2 in the next, where both a ports resolve
		// to one origin, leave one candidate. A single part comparing two ports leaves two
		// candidates and fails.
		if (candidates.size() == 1) {
			constant = candidates.values().iterator().next();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Marks the outputs of every if in the chain as inner nodes, then gives each output of the
	 * outermost if a source listing the leaf ports reached through them; always returns true.
	 */
	private boolean checkOutputPorts() {
		
		List<IfTask> tasks = new LinkedList<IfTask>(_cases);
		IfTask iff = _cases.get(0);
		
		Collections.reverse(tasks);
		Set<String> validOuts = new HashSet<String>();
		
		for (IfTask t : tasks) {
			for (AbstractPort p : t.getAllOutputPorts()) {
				validOuts.add(p.getUniqueId());
			}
		}
		
		for (AbstractPort p : iff.getAllOutputPorts()) {
			String name = Port.getID(p);
			String type = Port.getType(p);
			String source = buildSource(p, validOuts);
			CGWDConstraints constraints = ConstraintsCompiler.compile(compiler, p.getConstraints());
			CGWDProperties properties = PropertiesCompiler.compile(compiler, p.getProperties());
			
			DataOutPort out = new DataOutPort(name, type);
			out.setSource(source);
			out.setConstraints(constraints);
			out.setProperties(properties);
			
			outs.put(out);
		}
		
		return true;
		
	}
	
	/**
	 * Drops the trailing comma left by the recursion and wraps the list in parentheses, for
	 * example T/out,U/out, becomes (T/out,U/out).
	 */
	private String buildSource(AbstractPort port, Set<String> validOuts) {
		String source = buildSourceRecursive(port, validOuts);
		source = source.substring(0, source.length()-1);
		source = "(" +source +")";
		return source;
	}
	
	private String buildSourceRecursive(AbstractPort port, Set<String> validOuts) {
		
		StringBuilder source = new StringBuilder("");

		// A port in validOuts is an output of an if in the chain, and both its first and second
		// predecessors are followed. If outer output o has predecessors T/out and inner output o2,
		// and o2 has U/out and V/out, the result is T/out,U/out,V/out,.
		if (validOuts.contains(port.getUniqueId())) {

			AbstractPort pred1 = port.getPredecessors().get(0);
			AbstractPort pred2 = port.getPredecessors().get(1);
			
			source.append(buildSourceRecursive(pred1, validOuts));
			source.append(buildSourceRecursive(pred2, validOuts));
			
		} else { //leaf
			
			// An input port of an if is not a producer itself, so its first predecessors are
			// followed until a port whose task has the outermost if's name, and that port is
			// referenced.
			if (port.getMyTask() instanceof IfTask && port instanceof InputPort) {
				
				AbstractPort pred = port.getPredecessors().get(0);
				while (pred.getMyTask().getName() != _cases.get(0).getName()) {
					pred = pred.getPredecessors().get(0);
				}
				source.append(AbstractTaskCompiler.getID(compiler, pred.getMyTask()) + "/" + Port.getID(pred) + ",");
				
			} else {
				source.append(AbstractTaskCompiler.getID(compiler, port.getMyTask()) + "/" + Port.getID(port) + ",");
			}
		}
		
		return source.toString();
	}
	
	private GenericActivity compileAux() {
		
		if (_cases.equals(null) || constant.equals(null)) {
			throw new AssertionError("illegal method call");
		}
		
		SwitchActivity activity = new SwitchActivity();	

		//eval
		DataEvalPort eval = new DataEvalPort();
		String name = Port.getID(constant);
		eval.setName(name);
		eval.setType(Port.getType(constant));
		// The switch reads the value at the constant's origin, the same origin checkCondition
		// required every comparison to share.
		eval.setSource(Port.getOrigin(compiler, constant));
		activity.setDataEval(eval);
		CGWDProperties dataEvalProperties = PropertiesCompiler.compile(compiler, constant.getProperties());
		eval.setProperties(dataEvalProperties);
		
		DataOutPorts outs = OutputPortsCompiler.compile(compiler, _task.getOutputPorts());
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler, _task.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler, _task.getProperties());
		// Unlike TaskCompiler, the original name is always stored here.
		properties.put(PropertiesCompiler.AGWL_NAME, _task.getName());
		
	 	activity.setName(AbstractTaskCompiler.getID(compiler, _task));
		activity.setDataOutPorts(outs);
		activity.setConstraints(constraints);
		activity.setProperties(properties);
		
		for (IfTask _c : _cases) {
			
			Iterator<ConditionNode> it = conditionMap.get(AbstractTaskCompiler.getID(compiler, _c)).iterator();
			
			while (it.hasNext()) {
				
				ActivityBlock body = BlockConverter.compileAsActivityBlock(compiler, _c, _c.getThenTasks());
				ConditionNode _condition = it.next();
				
				//default
				if (_condition.getOp() == ConditionToken.BOOL && _condition.getBool() == true) {
					activity.setDefaultBranch(body);
					continue;
				}

				ConditionNode left = _condition.getLeft();
				ConditionNode right = _condition.getRight();
				
				String originl = null;
				String originr = null;
				
				if (left.getOp() == ConditionToken.PORT) {
					originl = Port.getOrigin(compiler, _c.getPort(left.getPort()));
				} if (right.getOp() == ConditionToken.PORT) {
					originr = Port.getOrigin(compiler, _c.getPort(right.getPort()));
				}
				
				String value;
	
				// The case value is the side of the comparison opposite the constant, so a == 3
				// and 3 == a both yield 3.
				if (originl != null && originl.equals(Port.getOrigin(compiler, constant))) {
					value = right.toString();
				} else if (originr != null && originr.equals(Port.getOrigin(compiler, constant))) {
					value = left.toString();
				} else {
					throw new AssertionError("unexpected error");
				}
				
				CaseBranch c = new CaseBranch();
				
				// The size shrinks as parts are removed below, so for a == 1 or a == 2 the first
				// part emitted gets no body and no break and falls through, and the last gets the
				// body and a break. Emission order follows the HashSet.
				if (conditionMap.get(AbstractTaskCompiler.getID(compiler, _c)).size() == 1) {
					c.setCaseBreak(true);
					c.setCaseBody(body);
				} else {
					c.setCaseBreak(false);
				}
	
				c.setCaseValue(value);
				activity.addCaseBranch(c);
				it.remove();
				
			}
		
		}
		
		// Else tasks that ended the chain become the default branch.
		IfTask lastIf = _cases.get(_cases.size()-1);
		
		if (lastIf != null && lastIf.getElseTasks().size() > 0) {
			ActivityBlock body = BlockConverter.compileAsActivityBlock(compiler, lastIf, lastIf.getElseTasks());
			activity.setDefaultBranch(body);
		}
		
		activity.setDataOutPorts(this.outs);
		
		return activity;
		
	}
	
	/**
	 * The && order stops at the first failed check, so compileAux runs only with _cases,
	 * conditionMap, constant and outs all filled.
	 */
	GenericActivity compile() {
		return (checkTask() && checkCondition() && checkOutputPorts()) ? compileAux() : null;
	}
	

}
