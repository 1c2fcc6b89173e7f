/*
 * Recognizes IWIR while loops that can be written as AGWL do-while activities, and compiles them.
 * findDoWhiles takes one block of tasks, collects its WhileTasks and runs them through successive
 * filter passes, each dropping a candidate through its iterator. Each survivor maps from the while
 * task's ID to the IDs of the block's tasks named like its body tasks. compile builds a single
 * DoWhileActivity from a WhileTask, taking each loop port's init source from the same-named port
 * on a sibling task that the loop port feeds. It throws when a loop port feeds no input port,
 * which is the case the last pass of findDoWhiles rejects.
 */
package org.telnovel.fgi.iwir2agwl.task;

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
import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.DoWhileActivity;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataLoopPort;
import org.askalon.agwl.cgwd.dataport.DataLoopPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.askalon.agwl.cgwd.dataport.DataUnionPorts;
import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractLink;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.ControlLink;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.LoopPort;
import org.telnovel.fgi.iwir.WhileTask;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConditionCompiler;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;
import org.telnovel.fgi.iwir2agwl.port.InputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.LoopPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.OutputPortsCompiler;
import org.telnovel.fgi.iwir2agwl.port.Port;
import org.telnovel.fgi.iwir2agwl.port.UnionPortsCompiler;

public class DoWhileConverter {

	private DoWhileConverter() {
	}

	public static List<GenericActivity> compile(IWIRCompilerIns compiler, WhileTask whilet) {

		AbstractCompoundTask parent = (AbstractCompoundTask) whilet.getParentTask();
		// Siblings are looked up by name among the parent's children, so a later child with a
		// duplicate name replaces an earlier one in this map.
		Map<String, AbstractTask> taskMap = new HashMap<String, AbstractTask>();
		for (AbstractTask t : parent.getChildren()) {
			taskMap.put(t.getName(), t);
		}
		
		// For each loop port, every successor that is an input port names a sibling task and port,
		// and the origin of that sibling port becomes the loop port's init source. If a loop port
		// feeds several input ports, the last one visited wins, because put replaces the earlier
		// value.
		Map<String, String> inits = new HashMap<String, String>();
		for (LoopPort p : whilet.getLoopPorts()) {
			for (AbstractPort ap : p.getSuccessors()) {
				if(ap.isInputPort()){
					AbstractTask t = taskMap.get(ap.getMyTask().getName());
					AbstractPort init = t.getPort(ap.getName());
					String source = Port.getOrigin(compiler, init);
					inits.put(Port.getID(p), source);
				}
			}
		}
		
		String name = AbstractTaskCompiler.getID(compiler, whilet);
		DataInPorts ins = InputPortsCompiler.compile(compiler, whilet.getInputPorts());
		DataLoopPorts loops = LoopPortsCompiler.compile(compiler, whilet.getLoopPorts());
		ActivityBlock loopBody = BlockConverter.compileAsActivityBlock(compiler, whilet, whilet.getBodyTasks());
		Condition condition = ConditionCompiler.compile(compiler, whilet, whilet.getCondition());
		DataOutPorts outs = OutputPortsCompiler.compile(compiler, whilet.getOutputPorts());
		DataUnionPorts unions = UnionPortsCompiler.compile(compiler, whilet.getUnionPorts());
		CGWDConstraints constraints = ConstraintsCompiler.compile(compiler, whilet.getConstraints());
		CGWDProperties properties = PropertiesCompiler.compile(compiler, whilet.getProperties());
		// The activity is named by the compiler-assigned ID; when that differs from the IWIR name,
		// the IWIR name is kept under AGWL_NAME so it is still available.
		if(!whilet.getName().equals(name)) {
			properties.put(PropertiesCompiler.AGWL_NAME, whilet.getName());
		}
		
		DoWhileActivity activity = new DoWhileActivity();
		activity.setName(name);
		activity.setDataInPorts(ins);
		
		// Init sources are matched by the loops map key, so a match needs LoopPortsCompiler to key
		// entries by the same ID that Port.getID returned above. A loop port with no recorded init
		// raises AssertionError, which is thrown explicitly and so does not depend on assertions
		// being enabled.
		for(Map.Entry<String, DataPort> entry: loops.entrySet()){
			DataLoopPort p = (DataLoopPort)entry.getValue();
			if(inits.containsKey(entry.getKey())){
				p.setInitSource(inits.get(entry.getKey()));
			}
			else{
				throw new AssertionError();
			}		
		}
		
		activity.setDataLoopPorts(loops);
		activity.setLoopBody(loopBody);
		activity.setLoopCondition(condition);
		activity.setDataOutPorts(outs);
		activity.setDataUnionPorts(unions);
		activity.setConstraints(constraints);
		activity.setProperties(properties);
		List<GenericActivity> res = new LinkedList<GenericActivity>();
		res.add(activity);
		return res;
	}
	
	public static Map<String, List<String>> findDoWhiles(IWIRCompilerIns compiler, List<AbstractTask> _block) {
		
		// An empty block, or one without WhileTasks, yields an empty map.
		Map<String, AbstractTask> taskMap = new HashMap<String, AbstractTask>();
		for (AbstractTask t : _block) {
			taskMap.put(t.getName(), t);
		}
		
		List<WhileTask> candidates = new LinkedList<WhileTask>();
		Map<String, Set<AbstractTask>> childrenMap = new HashMap<String, Set<AbstractTask>>();
		for (AbstractTask t : _block) {
			if (t instanceof WhileTask) {
				candidates.add((WhileTask) t);
				// Children are snapshotted into a set keyed by the compiler ID, and the name-check
				// pass reads them back with the same key.
				childrenMap.put(AbstractTaskCompiler.getID(compiler, t), new HashSet<AbstractTask>(t.getChildren()));
			}
		}

		/***** retain only do while *****/
		for (Iterator<WhileTask> it = candidates.iterator(); it.hasNext();) {
			// A loop port passes only when its init source and loop source name the same task and
			// port, compared as "task$port". One mismatch, or a missing init source, drops the task.
			WhileTask wt = it.next();
			boolean valid = true;
			for (LoopPort _p : wt.getLoopPorts()) {
				AbstractPort initSource = _p.getInitSource();
				String init = (initSource == null) ? "" : initSource.getMyTask().getName() + "$" + initSource.getName();
				AbstractPort loopSource = _p.getLoopSource();
				String loop = loopSource.getMyTask().getName() + "$" + loopSource.getName();
				valid &= init.equals(loop);
			}
			if (!valid) {
				it.remove();
			}
		}
		
		/***** only allow references to tasks in the body *****/
		for (Iterator<WhileTask> it = candidates.iterator(); it.hasNext();) {
			WhileTask wt = it.next();
			// Drops the while task if any of its children has no same-named task in _block (the
			// body tasks are copies, and tasks compare by identity).
			Set<String> missing = new HashSet<String>();
			for (AbstractTask child : childrenMap.get(AbstractTaskCompiler.getID(compiler, wt))) {
				missing.add(child.getName());
			}
			missing.removeAll(taskMap.keySet());
			if (!missing.isEmpty()) {
				it.remove();
			}
		}
		
		/***** forbid references to tasks outside the body *****/
		for (Iterator<WhileTask> it = candidates.iterator(); it.hasNext();) {
			WhileTask wt = it.next();
			boolean valid = true;
			Set<String> relevantTasks = new HashSet<String>();
			for (AbstractTask t : wt.getBodyTasks()) {
				relevantTasks.add(t.getName());
			}

			/***** retain all links between tasks in the body *****/
			HashSet<AbstractLink> innerLinks = new HashSet<AbstractLink>();
			for (AbstractLink link : wt.getLinks()) {
				// Link ends look like task/port, and the part before the first slash is the task
				// name: "A/out" gives "A", and a bare "A" gives "A" too.
				String src = link.getFrom().split("/")[0];
				String tar = link.getTo().split("/")[0];
				if (relevantTasks.contains(src) && relevantTasks.contains(tar)) {
					innerLinks.add(link);
				}
			}

			/***** check for incoming links from outside the body AND the same links are in the parent workflow *****/
			AbstractCompoundTask parent = (AbstractCompoundTask) wt.getParentTask();
			HashSet<AbstractLink> outerLinks = new HashSet<AbstractLink>();
			for (AbstractLink link : parent.getLinks()) {
				String src = link.getFrom().split("/")[0];
				String tar = link.getTo().split("/")[0];
				if (relevantTasks.contains(src) && relevantTasks.contains(tar)) {
					outerLinks.add(link);
				}
				// Body tasks may feed the while task only through its loop ports. A link to "W"
				// with no port, or to "W/p" where p is not a LoopPort, rejects W; "W/p" with p a
				// LoopPort passes.
				if (relevantTasks.contains(src) && tar.equals(wt.getName())) {
					String[] tars = link.getTo().split("/");
					if (tars.length == 1 || (tars.length == 2 && !(wt.getPort(tars[1]) instanceof LoopPort))) {
						valid = false;
					}
				}
			}
			// Link sets are compared with AbstractLink equality, so the body's internal links must
			// match exactly the parent's links between the same task names, with none more and
			// none fewer.
			valid &= innerLinks.equals(outerLinks);
			
			if (!valid) {
				it.remove();
			}
		}
		
		/***** forbid control links that refer to task inside *****/
		for(Iterator<WhileTask> it = candidates.iterator(); it.hasNext();){
			WhileTask wt = it.next();
			boolean valid = true;
			AbstractCompoundTask parent = (AbstractCompoundTask)wt.getParentTask();
			for(ControlLink link: parent.getControlLinks()){
				// Rejects the while task if any parent control link targets it, or targets a task
				// that owns a successor of any of its input ports.
				if(link.getTo().equals(wt.getName())){
					valid = false;
				}
				for(AbstractPort p: wt.getAllInputPorts()) {
					for (AbstractPort succ : p.getAllSuccessors()) {
						if (link.getTo().equals(succ.getMyTask().getName())) {
							valid = false;
						}
					}
				}
			}
			if(!valid){
				it.remove();
			}
		}
		
		// The origin of each input port must equal the origin of the port with the same name on
		// the same-named task in _block; one mismatch drops the candidate.
		for(Iterator<WhileTask> it = candidates.iterator(); it.hasNext();){
			WhileTask wt = it.next();
			boolean valid = true;
			for(InputPort in: wt.getInputPorts()){
				String innerPort = in.getName();
				String innerTask = in.getMyTask().getName();
				String innerSource = Port.getOrigin(compiler, in);
				
				AbstractTask outerTask = taskMap.get(innerTask);
				AbstractPort outerPort = outerTask.getPort(innerPort);
				String outerSource = Port.getOrigin(compiler, outerPort);
				
				valid = valid && innerSource.equals(outerSource);
			}
			if(!valid){
				it.remove();
			}
		}
		
		for (Iterator<WhileTask> it = candidates.iterator(); it.hasNext();) {
			WhileTask wt = it.next();
			boolean valid = true;
			for(InputPort in: wt.getInputPorts()){
				String innerPort = in.getName();
				String innerTask = in.getMyTask().getName();
				String innerSource = Port.getOrigin(compiler, in);
				
				AbstractTask outerTask = taskMap.get(innerTask);
				AbstractPort outerPort = outerTask.getPort(innerPort);
				String outerSource = Port.getOrigin(compiler, outerPort);
				
				valid = valid && innerSource.equals(outerSource);
			}
			if(!valid){
				it.remove();
			}
		}
		
		Map<String, Map<String, String>> initSources = new HashMap<String, Map<String,String>>();
		for (Iterator<WhileTask> it = candidates.iterator(); it.hasNext();) {
			WhileTask wt = it.next();
			boolean valid = true;
			Set<String> relevantTasks = new HashSet<String>();
			for (AbstractTask t : wt.getBodyTasks()) {
				relevantTasks.add(t.getName());
			}
			Map<String, String> inits = new HashMap<String, String>();
			// Every loop port must feed at least one input port, which is the same lookup compile
			// later relies on; a while task with no loop ports passes this pass. Each mapping is
			// recorded from the while task's ID plus "/" plus the loop port's ID to the fed task's
			// ID plus "/" plus its port's ID.
			for (LoopPort p : wt.getLoopPorts()) {
				boolean feedsInput = false;
				for (AbstractPort ap : p.getSuccessors()) {
					if(ap.isInputPort()){
						feedsInput = true;
						AbstractTask t = taskMap.get(ap.getMyTask().getName());
						AbstractPort init = t.getPort(ap.getName());
						inits.put(AbstractTaskCompiler.getID(compiler, p.getMyTask()) + "/" + Port.getID(p), 
								AbstractTaskCompiler.getID(compiler, init.getMyTask()) + "/" +Port.getID(init));
					}
				}
				valid = valid && feedsInput;
				initSources.put(wt.getName(), inits);
			}
			if(!valid) {
				it.remove();
			}
		}

		// Values list, in body order, the IDs computed for the block's tasks whose names match the
		// body tasks, looked up through taskMap rather than taken from the body tasks themselves.
		Map<String, List<String>> res = new HashMap<String, List<String>>();
		for(WhileTask wt: candidates){
			List<String> children = new LinkedList<String>();
			for(AbstractTask t: wt.getBodyTasks()){
				children.add(AbstractTaskCompiler.getID(compiler,taskMap.get(t.getName())));
			}
			res.put(AbstractTaskCompiler.getID(compiler,wt), children);
		}
		return res;
	}
}
