/*
 * Builds an intermediate representation of an IWIR workflow in two passes that share one global
 * scope. The first pass walks the task tree depth first, creating a node per task, attaching it to
 * its parent and building its ports and port structs. The second pass needs every node and port
 * already registered, and turns each compound task's control and data links into predecessor and
 * successor lists, shared link records and per-source maps of the ports each node reads or writes.
 */
package at.ac.zenvinix.iwir2wfr.ir;

import at.ac.zenvinix.iwir2wfr.utils.NameUtils;

import java.util.List;
import java.util.Vector;

import org.telnovel.fgi.iwir.AbstractCompoundTask;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.ControlLink;
import org.telnovel.fgi.iwir.DataLink;
import org.telnovel.fgi.iwir.ForEachTask;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.ParallelForEachTask;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir.WhileTask;

public class IrProgram {
	
	private IrScope globalScope = new IrScope();
	private IWIR iwirProgram = null;
	private IrNode topLeveNodel = null;
	/**
	 * Nodes in the order the first pass created them, so a parent always comes before its
	 * children.
	 */
	private Vector<IrNode> nodes = new Vector<IrNode>();
	private String wfName;
	
	/**
	 * @param iwrProg
	 */
	public void analyseIwirProgram(IWIR iwrProg) {
		wfName = iwrProg.getWfname();
		this.iwirProgram = iwrProg;
		AbstractTask topLevelTask = iwirProgram.getTask();
		
		doFirstPass(topLevelTask, null);
		// Link resolution must follow the complete first pass because it looks up both ends of
		// every link in the global scope.
		doSecondPass();
	}
	
	public void doFirstPass(AbstractTask task, IrNode parent) {
		String nodeName = NameUtils.escapeIdentifierName(task.getName());
		
		IrNode.NodeType nodeType;
		boolean parallelFlag = false;
		// The first matching type check wins, so the order of these tests decides the node type; a
		// task matching none of them becomes an unknown node.
		if(task instanceof BlockScope) {
			nodeType = IrNode.NodeType.BlockScopeNode;
		} else if(task instanceof ForEachTask) {
			nodeType = IrNode.NodeType.ForEachNode;
		} else if(task instanceof ForTask) {
			nodeType = IrNode.NodeType.ForNode;
		} else if(task instanceof IfTask) {
			nodeType = IrNode.NodeType.IfNode;
		} else if(task instanceof ParallelForEachTask) {
			nodeType = IrNode.NodeType.ParallelForEachNode;
			parallelFlag = true;
		} else if(task instanceof ParallelForTask) {
			nodeType = IrNode.NodeType.ParallelForNode;
			parallelFlag = true;
		} else if(task instanceof WhileTask) {
			nodeType = IrNode.NodeType.WhileNode;
		} else if(task instanceof Task) {
				nodeType = IrNode.NodeType.AtomicNode;
		} else {
			nodeType = IrNode.NodeType.UnknownNode;
		}
		
		IrNode node = null;
		
		if (nodeType == IrNode.NodeType.IfNode) {
			//Create also 2 branches for if nodes. The branch of a child is decided by the then/else task lists.
			node = new IrNode(nodeName, nodeType, task, parent, 2);
		} else {
			node = new IrNode(nodeName, nodeType, task, parent);
		}
		node.setParallel(parallelFlag);
		
		globalScope.addIrNode(node);
		nodes.add(node);
		
		//add links to parent and filter childbranch
		if((parent != null) && (parent.getNodeType() == IrNode.NodeType.IfNode)) {
			IfTask ifTask = (IfTask) parent.getIwirTask();
			boolean found = false;
			
			// The branch is found by identity, then list first and else list second, so a task in
			// neither list is never added to the parent's children.
			for(AbstractTask t:ifTask.getThenTasks()) {
				if(t == task) {
					parent.getChildren(0).add(node);
					node.setParentBranch(0);
					found = true;
					break;
				}
			}
			if(!found) {
				for(AbstractTask t:ifTask.getElseTasks()) {
					if(t == task) {
						parent.getChildren(1).add(node);
						node.setParentBranch(1);
						found = true;
						break;
					}
				}
			}
		} else if(parent != null) {
			parent.getChildren(0).add(node);
		}
		
		//create ports for node
		IrPort.parseIrNodePorts(node, this);
		//create port structs
		IrPortStruct.createPortStructs(node, this);
		
		if(parent == null) {
			topLeveNodel = node;
		}
		
		//for childs call dopass
		List<AbstractTask> children = task.getChildren();
		for(AbstractTask c:children) {
			// A task already present in the scope is not visited again, so a task reachable twice
			// becomes a node only once.
			if(globalScope.getIrNode(c)==null) {
				doFirstPass(c, node);
			}
		}
		
		
	}
	
	public void doSecondPass() {
		//resolve links
		for(IrNode n : globalScope.getAllIrNodes()) {
			AbstractTask iwirTask = n.getIwirTask();
			if(iwirTask instanceof AbstractCompoundTask) {
				@SuppressWarnings("rawtypes")
				AbstractCompoundTask compoundTask = (AbstractCompoundTask)iwirTask;
				//control links
				@SuppressWarnings("unchecked")
				List<ControlLink> clinks = compoundTask.getControlLinks();
				for(ControlLink cl : clinks) {
					IrNode fromNode = globalScope.getIrNode(cl.getFromTask());
					IrNode toNode = globalScope.getIrNode(cl.getToTask());
					fromNode.getControlSuccessors().add(toNode);
					toNode.getControlPredecessors().add(fromNode);
				}
				//datalinks
				@SuppressWarnings("unchecked")
				List<DataLink> dlinks = compoundTask.getDataLinks();
				for(DataLink dl : dlinks) {
					IrPort fromPort = globalScope.getIrPort(dl.getFromPort());
					IrPort toPort = globalScope.getIrPort(dl.getToPort());
					IrNode fromNode = fromPort.getParentNode();
					IrNode toNode = toPort.getParentNode();
					
					//register node links
					fromNode.getDataSuccessors().add(toNode);
					toNode.getDataPredecessors().add(fromNode);
					// One link record is shared by both endpoint nodes, so a change to it is seen
					// from either side.
					IrNode.DataLink datalink = new IrNode.DataLink();
					datalink.fromNode = fromNode;
					datalink.toNode = toNode;
					datalink.fromPort = fromPort;
					datalink.toPort = toPort;
					fromNode.getDataLinks().add(datalink);
					toNode.getDataLinks().add(datalink);
					
					//register port links
					fromPort.getSuccessors().add(toPort);
					toPort.getPredecessors().add(fromPort);
					
					//register data inputs
					//InPort, LoopElements, LoopCounter, LoopCounterSPort, LoopPort
					switch(toPort.getPortType()) {
					// These are inputs of the target node, grouped by source node: two links from
					// node A into ports x and y of node B give B the entry A mapped to x and y.
					case InPort:
					case LoopElements:
					case LoopCounter:
					case LoopCounterSPort:
						Vector<IrPort> pmap = toNode.getInPortNodeMap().get(fromNode);
						if(pmap==null) {
							pmap = new Vector<>();
							toNode.getInPortNodeMap().put(fromNode, pmap);
						}	
						pmap.add(toPort);
						break;
						
					case LoopPort:
						// A loop port fed by one of the target node's own children is treated as
						// an output, not an input.
						if(fromPort.getParentNode().getParent()!=toPort.getParentNode()) {
							Vector<IrPort> pmap1 = toNode.getInPortNodeMap().get(fromNode);
							if(pmap1==null) {
								pmap1 = new Vector<>();
								toNode.getInPortNodeMap().put(fromNode, pmap1);
							}
							pmap1.add(toPort);
						}
						break;
					default:
						// nothing to do
					}
					
					//register data outputs
					//OutPort, UnionPort, LoopPort
					switch(toPort.getPortType()) {
					case OutPort:
					case UnionPort:
					case LoopPort:
						// Output kinds are recorded when the source is a child of the target, such
						// as a child's result written to its parent's out port, or when the link
						// stays within one node; other links are not recorded here.
						if(fromPort.getParentNode().getParent()==toPort.getParentNode()) {
							Vector<IrPort> pmap1 = toNode.getOutPortNodeMap().get(fromNode);
							if(pmap1==null) {
								pmap1 = new Vector<>();
								toNode.getOutPortNodeMap().put(fromNode, pmap1);
							}	
							pmap1.add(toPort);
						} else if (fromPort.getParentNode()==toPort.getParentNode()){
							Vector<IrPort> pmap1 = toNode.getOutPortNodeMap().get(fromNode);
							if(pmap1==null) {
								pmap1 = new Vector<>();
								toNode.getOutPortNodeMap().put(fromNode, pmap1);
							}
							pmap1.add(toPort);
						}
						break;
					default:
						// nothing to do
					}
				}
				
			}
		}
	}

	/**
	 * @return the globalScope
	 */
	public IrScope getGlobalScope() {
		return globalScope;
	}
	
	/**
	 * @return the topLeveNodel
	 */
	public IrNode getTopLeveNode() {
		return topLeveNodel;
	}
	
	/**
	 * @return the nodes
	 */
	public Vector<IrNode> getNodes() {
		return nodes;
	}
	
	/**
	 * @return the wfName
	 */
	public String getWfName() {
		return wfName;
	}
	
	
}
