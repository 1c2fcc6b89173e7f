/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of DAG nodes that run when their predecessors are done.
 */
public class DAGActivity extends GenericActivity {

	private List<DAGNode> dagBody = new ArrayList<DAGNode>();

	/** Creates an unnamed DAG. */
	public DAGActivity() {
		super(null);
	}

	/** @param name the activity name */
	public DAGActivity(String name) {
		super(name);
	}

	/** @param node a node to append */
	public void addDagNode(DAGNode node) {
		dagBody.add(node);
	}

	/** @return the live list of nodes, in order */
	public List<DAGNode> getDAGBody() {
		return dagBody;
	}

	/** @return the activities of all nodes, flattened */
	@Override
	public ActivityBlock getInnerActivities() {
		ActivityBlock all = new ActivityBlock();
		for (DAGNode node : dagBody) {
			all.addAll(node.getNodeBody());
		}
		return all;
	}
}
