/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a DAG: a name, the names of its predecessor nodes and a body. Not an activity.
 */
public class DAGNode {

	private String name;
	private List<String> predecessors = new ArrayList<String>();
	private ActivityBlock nodeBody = new ActivityBlock();

	/** Creates an unnamed node. */
	public DAGNode() {
	}

	/** @param name the node name */
	public DAGNode(String name) {
		this.name = name;
	}

	/** @return the stored name instance */
	public String getName() {
		return name;
	}

	/** @param name the node name */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the live body, an empty block by default */
	public ActivityBlock getNodeBody() {
		return nodeBody;
	}

	/** @param nodeBody the body, stored as given */
	public void setNodeBody(ActivityBlock nodeBody) {
		this.nodeBody = nodeBody;
	}

	/**
	 * Replaces the predecessors.
	 *
	 * @param predecessor node names separated by commas and/or white space; null for none
	 */
	public void setPredecessor(String predecessor) {
		predecessors.clear();
		if (predecessor != null) {
			for (String p : predecessor.split("[,\\s]+")) {
				if (!p.isEmpty()) {
					predecessors.add(p);
				}
			}
		}
	}

	/** @param predecessor one node name to append */
	public void addPredecessor(String predecessor) {
		predecessors.add(predecessor);
	}

	/** @return the predecessors joined with ","; the literal "" when there are none */
	public String getPredecessor() {
		return predecessors.isEmpty() ? "" : String.join(",", predecessors);
	}

	/** @return the live list of predecessor names, in order */
	public List<String> getPredecessorList() {
		return predecessors;
	}
}
