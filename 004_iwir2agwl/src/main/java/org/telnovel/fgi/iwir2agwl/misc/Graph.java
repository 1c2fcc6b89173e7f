/*
 * Keeps a directed graph as two adjacency maps, one of successors and one of predecessors. Every
 * edge-adding and node-removing method updates both maps together, so each edge endpoint is a key
 * in both. Reachability queries walk these maps breadth-first, and subgraphs, unions and
 * intersections are built from copies. On top of this sit workflow analyses: a depth-first
 * topological sort, a series-parallel test on an undirected view, the least common successor of
 * several nodes, and a search from a node for parallel branches that meet at a shared target,
 * whose result ParallelGraph holds. The single-node getters return the stored sets themselves, so
 * changing them changes the graph.
 */
package org.telnovel.fgi.iwir2agwl.misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Graph<T> {
	/**
	 * Maps each node to its direct successors.
	 */
	private Map<T, Set<T>> graph;
	/**
	 * Holds the same edges pointing backwards, mapping each node to its direct predecessors.
	 */
	private Map<T, Set<T>> reversedGraph;

	public Graph() {
		graph = new HashMap<T, Set<T>>();
		reversedGraph = new HashMap<T, Set<T>>();
	}

	/**
	 * Copies both maps set by set, so adding or removing edges on the copy leaves other unchanged;
	 * the node objects themselves are shared.
	 */
	public Graph(Graph<T> other) {
		graph = new HashMap<T, Set<T>>();
		reversedGraph = new HashMap<T, Set<T>>();
		for (Map.Entry<T, Set<T>> entry : other.graph.entrySet()) {
			graph.put(entry.getKey(), new HashSet<T>(entry.getValue()));
		}
		for (Map.Entry<T, Set<T>> entry : other.reversedGraph.entrySet()) {
			reversedGraph.put(entry.getKey(), new HashSet<T>(entry.getValue()));
		}
	}

	public void addSuccessor(T src, T dst) {
		addEdgeAux(graph, src, dst);
		addEdgeAux(reversedGraph, dst, src);
	}

	public void addSuccessors(T src, Collection<T> dsts) {
		for (T dst : dsts) {
			addSuccessor(src, dst);
		}
	}

	/**
	 * Adds the edge src -> dst, the same edge as addSuccessor(src, dst).
	 */
	public void addPredecessor(T dst, T src) {
		addEdgeAux(graph, src, dst);
		addEdgeAux(reversedGraph, dst, src);
	}

	/**
	 * Each element of the collection becomes a predecessor of the first argument:
	 * addPredecessors(x, [a, b]) adds a -> x and b -> x.
	 */
	public void addPredecessors(T src, Collection<T> dsts) {
		for (T dst : dsts) {
			addPredecessor(src, dst);
		}
	}

	/**
	 * Drops an edge with a null end. It also registers dst as a key with an empty set when dst is
	 * absent. Because both maps pass through here, sinks become keys of the successor map and
	 * sources become keys of the predecessor map, which getNodes, topSort and getRoots rely on.
	 */
	private void addEdgeAux(Map<T, Set<T>> graph, T src, T dst) {
		if (src == null || dst == null) {
			return;
		}
		Set<T> val = graph.get(src);
		if (val == null || val.size() == 0) {
			val = new HashSet<T>();
			val.add(dst);
			graph.put(src, val);
		} else {
			val.add(dst);
		}
		if (!graph.containsKey(dst)) {
			graph.put(dst, new HashSet<T>());
		}
	}

	public void removeNode(T node) {
		removeNodeAux(graph, node);
		removeNodeAux(reversedGraph, node);
	}

	/**
	 * Deletes the node's own entry and then strips the node from every remaining set, which is a
	 * full scan of the map.
	 */
	private void removeNodeAux(Map<T, Set<T>> graph, T node) {
		graph.remove(node);
		for (Set<T> set : graph.values()) {
			Iterator<T> it = set.iterator();
			while (it.hasNext()) {
				if (it.next().equals(node)) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Removes the node but keeps reachability through it by linking each predecessor to each
	 * successor: with a -> n -> b, removing n leaves a -> b. Both sets are read before removeNode
	 * deletes their map entries.
	 */
	public void safeRemove(T node) {
		Set<T> succs = getSuccessors(node);
		Set<T> preds = getPredecessors(node);
		removeNode(node);
		for (T pred : preds) {
			addSuccessors(pred, succs);
		}
	}

	/**
	 * Bypasses the nodes one after another, so edges created for an earlier node are carried
	 * through when a later node goes.
	 */
	public void fold(Collection<? extends T> nodes) {
		for (T node : nodes) {
			safeRemove(node);
		}
	}

	/**
	 * Returns the stored set itself, so changes to it change the graph; an unknown node yields a
	 * fresh empty set.
	 */
	public Set<T> getSuccessors(T node) {
		return graph.containsKey(node) ? graph.get(node) : new HashSet<T>();
	}

	public Set<T> getPredecessors(T node) {
		return reversedGraph.containsKey(node) ? reversedGraph.get(node) : new HashSet<T>();
	}

	/**
	 * Transitive, each node visited once, and it does not include node unless node lies on a
	 * cycle.
	 */
	public Set<T> getAllPredecessors(T node) {
		// Breadth-first walk: the direct predecessors seed both the result and the queue. A node
		// is queued only when add reports it as new, which ends the walk on cycles.
		Set<T> predecessors = new HashSet<T>(getPredecessors(node));
		LinkedList<T> open = new LinkedList<T>(predecessors);
		while (!open.isEmpty()) {
			for (T pred : getPredecessors(open.removeFirst())) {
				if (predecessors.add(pred)) {
					open.add(pred);
				}
			}
		}
		return predecessors;
	}

	/**
	 * Same breadth-first walk as getAllPredecessors, run over the successor map.
	 */
	public Set<T> getAllSuccessors(T node) {
		Set<T> successors = new HashSet<T>(getSuccessors(node));
		LinkedList<T> open = new LinkedList<T>(successors);
		while (!open.isEmpty()) {
			for (T succ : getSuccessors(open.removeFirst())) {
				if (successors.add(succ)) {
					open.add(succ);
				}
			}
		}
		return successors;
	}

	/**
	 * Works on a copy and keeps node plus everything reachable from it; getAllSuccessors is
	 * recomputed for each node tested.
	 */
	public Graph<T> getSubGraph(T node) {
		Graph<T> res = new Graph<T>(this);
		for (T n : getNodes()) {
			if (!node.equals(n) && !getAllSuccessors(node).contains(n)) {
				res.removeNode(n);
			}
		}
		return res;
	}

	public Set<T> getNodes() {
		return graph.keySet();
	}

	/**
	 * Reverses a depth-first post-order taken over every key, so each node comes before its
	 * successors. For the graph built in main (1 -> 3, 1 -> 2, 3 -> 2) the only possible order is
	 * 1, 3, 2. A cycle raises IllegalStateException.
	 */
	public List<T> topSort() {
		List<T> visited = new LinkedList<T>();
		for (Map.Entry<T, Set<T>> edge : graph.entrySet()) {
			T node = edge.getKey();
			visit(graph, visited, node, new LinkedList<T>());
		}
		Collections.reverse(visited);
		return visited;
	}

	private void visit(Map<T, Set<T>> graph, List<T> visited, T node, List<T> path) {
		// Checking visited before path lets a finished node be reached again through another
		// branch without counting as a cycle; a node on path but not yet visited is still being
		// descended from.
		if (!visited.contains(node)) {
			if (path.contains(node)) {
				throw new IllegalStateException("cycle found");
			}
			path.add(node);
			Set<T> targets = graph.get(node);
			if (targets != null) {
				for (Iterator<T> it = targets.iterator(); it.hasNext();) {
					T target = it.next();
					visit(graph, visited, target, path);
				}
			}
			visited.add(node);
		}
	}

	/**
	 * Lists each node's neighbours in both directions, in new sets that share nothing with the
	 * graph.
	 */
	public Map<T, Set<T>> asUndirectedGraph() {
		Map<T, Set<T>> ug = new HashMap<T, Set<T>>();
		for (T key : graph.keySet()) {
			Set<T> value = new HashSet<T>();
			value.addAll(getSuccessors(key));
			value.addAll(getPredecessors(key));
			ug.put(key, value);
		}
		return ug;
	}

	/**
	 * A root is a key whose predecessor set is empty.
	 */
	public Set<T> getRoots() {
		Set<T> res = new HashSet<T>();
		for (Map.Entry<T, Set<T>> e : reversedGraph.entrySet()) {
			if (e.getValue().isEmpty()) {
				res.add(e.getKey());
			}
		}
		return res;
	}

	public boolean contains(T node) {
		return getNodes().contains(node);
	}

	public int size() {
		return graph.size();
	}

	public boolean isEmpty() {
		return graph.size() == 0;
	}

	/**
	 * Adds every edge of other; a node of other that has no edges is not added.
	 */
	public void union(Graph<T> other) {
		for (Map.Entry<T, Set<T>> entry : other.graph.entrySet()) {
			addSuccessors(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Keeps only edges present in both graphs, and a node survives only as an end of such an edge.
	 */
	public void intersect(Graph<T> other) {
		Graph<T> tmp = new Graph<T>();
		for (Map.Entry<T, Set<T>> entry : graph.entrySet()) {
			if (other.graph.containsKey(entry.getKey())) {
				Set<T> succx = new HashSet<T>(entry.getValue());
				succx.retainAll(other.graph.get(entry.getKey()));
				tmp.addSuccessors(entry.getKey(), succx);
			}
		}
		graph = tmp.graph;
		reversedGraph = tmp.reversedGraph;
	}

	/**
	 * Removes nodes from a copy while iterating the original map, so the map being iterated is not
	 * changed.
	 */
	public void retainAll(Collection<? extends T> nodes) {
		Graph<T> tmp = new Graph<T>(this);
		for (Map.Entry<T, Set<T>> entry : graph.entrySet()) {
			T key = entry.getKey();
			if (!nodes.contains(key)) {
				tmp.removeNode(key);
			}
		}
		graph = tmp.graph;
		reversedGraph = tmp.reversedGraph;
	}

	/**
	 * Every node of the start-to-target subgraph except start is checked first. A member of
	 * startSucc requires every other member to have at least its ancestors. Any other node may
	 * have direct predecessors outside the subgraph only if they are ancestors of start.
	 */
	public boolean isSeriesParallel(T start, T target, Set<T> startSucc) {
		Graph<T> sub = getSubgraph(start, target);
		Set<T> predStart = getAllPredecessors(start);
		for (T node : sub.getNodes()) {
			if (!node.equals(start)) {
				if (startSucc.contains(node)) {
					for (T n : startSucc) {
						if (!n.equals(node)) {
							if (!getAllPredecessors(n).containsAll(getAllPredecessors(node))) {
								return false;
							}
						}
					}
				} else {
					Set<T> preds = getPredecessors(node);
					for (T pred : preds) {
						if (!sub.getNodes().contains(pred)) {
							if (!predStart.contains(pred)) {
								return false;
							}
						}
					}
				}
			}
		}
		// Series reduction: an inner node with exactly two neighbours is removed and its
		// neighbours are joined, until a pass removes nothing; success means only start and target
		// remain. With start -> a -> target and start -> b -> target, removing a joins start to
		// target, and b then leaves too.
		Map<T, Set<T>> ug = sub.asUndirectedGraph();
		Map<T, Set<T>> tmp = new Graph<T>(sub).graph;
		boolean fix = false;
		while (ug.size() > 2 && !fix) {
			fix = true;
			// Iterates a copy of the successor map, so nodes can be dropped through the iterator
			// while ug is edited.
			for (Iterator<Map.Entry<T, Set<T>>> it_ug = tmp.entrySet().iterator(); it_ug.hasNext();) {
				Map.Entry<T, Set<T>> entry = it_ug.next();
				T curr_node = entry.getKey();
				Set<T> curr_neighbours = ug.get(curr_node);
				if (!curr_node.equals(start) && !curr_node.equals(target) && curr_neighbours.size() == 2) {
					for (T first : curr_neighbours) {
						for (T second : curr_neighbours) {
							if (!first.equals(second)) {
								ug.get(first).add(second);
							}
						}
						ug.get(first).remove(curr_node);
					}
					it_ug.remove();
					ug.remove(curr_node);
					fix = false;
				}
			}
		}
		if (ug.size() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first node that all given nodes reach, or null when none is found or several are
	 * reached at the same step.
	 */
	public T leastCommonSuccessor(T... nodes) {
		return this.leastCommonSuccessor(Arrays.asList(nodes));
	}

	/**
	 * Each input node gets a reached set that starts with itself, so a single input is its own
	 * answer.
	 */
	public T leastCommonSuccessor(Collection<T> nodes) {
		Graph<T> graphx = new Graph<T>();
		for (T n : nodes) {
			graphx.addSuccessor(n, n);
		}

		if (graphx.intersect().size() == 1) {
			return new ArrayList<T>(graphx.intersect()).get(0);
		}

		// Extends one node's reached set by one step, then tests the intersection. With a -> c and
		// b -> c: after a's step the sets are {a, c} and {b}; after b's step they are {a, c} and
		// {b, c}, so c is returned.
		int size;
		do {
			size = graphx.getNodes().size();
			for (T n : nodes) {
				for (T reached : new HashSet<T>(graphx.getSuccessors(n))) {
					graphx.addSuccessors(n, this.getSuccessors(reached));
				}
				Graph<T> graphy = new Graph<T>(graphx);
				// Reached nodes are also keys with empty sets; trimming them stops the private
				// intersect from starting with one of them.
				graphy.unsafetrim();
				Set<T> intersection = graphy.intersect();
				if (intersection.size() == 1) {
					return new ArrayList<T>(intersection).get(0);
				} else if (intersection.size() > 1) {
					return null;
				}
			}
		} while (size != graphx.getNodes().size()); // while path is growing
		return null;
	}

	/**
	 * Groups the nodes strictly between node and target by connectivity in the undirected view,
	 * one group per uncoloured member of succs. For each group member, every predecessor other
	 * than node is then added to this graph as a predecessor of node.
	 */
	public List<Set<T>> getParallelPaths(T node, T target, Set<T> succs) {
		Graph<T> tmp = new Graph<T>(this);
		tmp.removeNode(node);
		tmp.removeNode(target);
		Graph<T> sub = getSubgraph(node, target);
		tmp.retainAll(sub.getNodes());
		Map<T, Set<T>> ug = tmp.asUndirectedGraph();
		List<Set<T>> paths = new LinkedList<Set<T>>();
		Set<T> colored = new HashSet<T>();
		for (T succ : succs) {
			if (!colored.contains(succ)) {
				colored.add(succ);
				Set<T> descends = ug.get(succ);
				descends.add(succ);
				Set<T> path = parallelPathsAux(descends, colored, ug);
				paths.add(path);
				for (T n : path) {
					Set<T> nPred = new HashSet<T>(getPredecessors(n));
					nPred.remove(node);
					this.addPredecessors(node, nPred);
				}
			}
		}
		return paths;
	}

	/**
	 * Depth-first colouring: uncoloured neighbours are marked, added to descends and expanded
	 * recursively. When every neighbour is already coloured, descends is returned unchanged.
	 */
	private Set<T> parallelPathsAux(Set<T> descends, Set<T> colored, Map<T, Set<T>> ug) {
		Set<T> tmp = new HashSet<T>(descends);
		tmp.removeAll(colored);
		if (tmp.isEmpty()) {
			return descends;
		}
		for (T succ : tmp) {
			colored.add(succ);
			descends.add(succ);
			descends.addAll(parallelPathsAux(ug.get(succ), colored, ug));
		}
		return descends;
	}

	/**
	 * Tries subsets of node's successors from the largest down to pairs. A subset qualifies when
	 * its members have equal ancestor sets and none descends from any successor of node. The first
	 * subset that yields both a target and valid paths ends the search.
	 */
	public void parallelPath(T node, ParallelGraph pgraph) {
		if (graph.containsKey(node) && graph.get(node).size() >= 2) {
			List<HashSet<HashSet<T>>> allPossStartSuccs = this.allPossibleTaskCombinations(graph.get(node));
			for (int i = allPossStartSuccs.size() - 1; i >= 0; i--) {
				for (Iterator<HashSet<T>> itAllPossStartSuccs = allPossStartSuccs.get(i).iterator(); itAllPossStartSuccs.hasNext();) {
					HashSet<T> possStartSuccs = itAllPossStartSuccs.next();
					if (samePredecessors(possStartSuccs) && hasNoOtherStartSuccAsPred(possStartSuccs, graph.get(node))) {
						searchTarget(pgraph, possStartSuccs);
						if (pgraph.target != null) {
							searchPaths(pgraph, possStartSuccs, node);
							if (pgraph.parallelPaths != null) {
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True when every member has exactly the same ancestor set as the first.
	 */
	private boolean samePredecessors(Set<T> possStartSuccs) {
		Iterator<T> itPossStartSuccs = possStartSuccs.iterator();
		Set<T> preds = getAllPredecessors(itPossStartSuccs.next());
		while (itPossStartSuccs.hasNext()) {
			Set<T> preds2 = getAllPredecessors(itPossStartSuccs.next());
			if (preds.size() != preds2.size() || !preds.containsAll(preds2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * False if any member has any of node's successors among its ancestors.
	 */
	private boolean hasNoOtherStartSuccAsPred(Set<T> possStartSuccs, Set<T> allStartSuccs) {
		for (T possStartSucc : possStartSuccs) {
			Set<T> possStartSuccPreds = getAllPredecessors(possStartSucc);
			for (T startSucc : allStartSuccs) {
				if (possStartSuccPreds.contains(startSucc)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * One shared node becomes the target. With several, a node keyed by the string "TMP" is put
	 * into the successor map with the shared nodes as its successors, and edges into each shared
	 * node are redirected to it.
	 */
	private void searchTarget(ParallelGraph pgraph, Set<T> possStartSuccs) {
		Graph<T> graphx = new Graph<T>();
		for (T startSucc : possStartSuccs) {
			// startSucc -> startSucc, startSucct1, startSucct2, ...
			graphx.addSuccessor(startSucc, startSucc);
		}
		// Grows the reachable set of each chosen successor until they share a node, which becomes
		// the target. After as many rounds as the graph has nodes, no set grows any more.
		int rounds = 0;
		do {
			for (T startSucc : possStartSuccs) {
				for (T startSuccSucc : new HashSet<T>(graphx.getSuccessors(startSucc))) {
					graphx.addSuccessors(startSucc, graph.get(startSuccSucc));
				}
				Graph<T> graphy = new Graph<T>(graphx);
				graphy.unsafetrim();
				Set<T> intersection = graphy.intersect();
				if (intersection.size() > 0) {
					if (intersection.size() == 1) {
						pgraph.target = new ArrayList<T>(intersection).get(0);
					} else {
						pgraph.target = (T) "TMP";
						for (T target : intersection) {
							for (Map.Entry<T, Set<T>> entry : graph.entrySet()) {
								Set<T> value = entry.getValue();
								if (value.contains(target)) {
									value.add((T) "TMP");
									value.remove(target);
									entry.setValue(value);
								}
							}
						}
						graph.put((T) "TMP", intersection);
					}
					return;
				}
			}
		} while (++rounds < graph.size());
	}

	/**
	 * Each chosen successor's branch is that successor and its descendants, minus the target and
	 * everything after it. Every branch node must reach the target and, ignoring ancestors inside
	 * the branch, have the same ancestors as the branch head. If any node fails, target and paths
	 * are cleared.
	 */
	private void searchPaths(ParallelGraph pgraph, Set<T> possStartSuccs, T node) {
		pgraph.parallelPaths = new ArrayList<Set<T>>();
		for (T startSucc : possStartSuccs) {
			Set<T> pathNodes = getAllSuccessors(startSucc);
			pathNodes.add(startSucc);
			for (T pathNode : new HashSet<T>(pathNodes)) {
				if (pathNode.equals(pgraph.target) || getAllSuccessors(pgraph.target).contains(pathNode)) {
					pathNodes.remove(pathNode);
				} else {
					Set<T> startSuccPreds = getAllPredecessors(startSucc);
					Set<T> pathNodePreds = getAllPredecessors(pathNode);
					pathNodePreds.removeAll(getAllSuccessors(startSucc));
					pathNodePreds.remove(startSucc);
					if (!(getAllSuccessors(pathNode).contains(pgraph.target) && startSuccPreds.size() == pathNodePreds.size() && startSuccPreds.containsAll(pathNodePreds))) {
						pgraph.target = null;
						pgraph.parallelPaths = null;
						return;
					}
				}
			}
			pgraph.parallelPaths.add(pathNodes);
		}
		pgraph.valid = true;
	}

	/**
	 * Element k of the result holds the subsets of size k + 2, built by growing singletons one
	 * element per round. For {a, b, c} the result is [{{a,b},{a,c},{b,c}}, {{a,b,c}}], and
	 * single-element sets are left out.
	 */
	private List<HashSet<HashSet<T>>> allPossibleTaskCombinations(Set<T> set) {
		List<HashSet<HashSet<T>>> result = new ArrayList<HashSet<HashSet<T>>>();
		for (int i = 0; i < set.size() - 1; i++) {
			result.add(new HashSet<HashSet<T>>());
		}
		HashSet<HashSet<T>> tmp = new HashSet<HashSet<T>>();
		for (int i = 0; i < set.size(); i++) {
			HashSet<T> elem = new HashSet<T>();
			elem.add((T) set.toArray()[i]);
			tmp.add(elem);
		}
		HashSet<HashSet<T>> tmp2 = new HashSet<HashSet<T>>();
		for (int i = 0; i < set.size() - 1; i++) {
			for (Iterator<HashSet<T>> it = tmp.iterator(); it.hasNext();) {
				HashSet<T> next = it.next();
				for (int k = 0; k < set.size(); k++) {
					T element = (T) set.toArray()[k];
					HashSet<T> elems = new HashSet<T>(next);
					elems.add(element);
					if (elems.size() > 1) {
						result.get(elems.size() - 2).add(elems);
						tmp2.add(elems);
					}
				}
			}
			tmp = tmp2;
			tmp2 = new HashSet<HashSet<T>>();
		}
		return result;
	}

	/**
	 * Intersects each entry's key plus its successors. It starts from the first entry in map
	 * order, even an empty one, and skips later entries with empty sets.
	 */
	private Set<T> intersect() {
		Set<T> res = new HashSet<T>();
		boolean fst = true;
		for (Map.Entry<T, Set<T>> entry : graph.entrySet()) {
			if (fst) {
				res.add(entry.getKey());
				res.addAll(entry.getValue());
				fst = false;
			} else {
				if (!entry.getValue().isEmpty()) {
					Set<T> tmp = new HashSet<T>();
					tmp.add(entry.getKey());
					tmp.addAll(entry.getValue());
					res.retainAll(tmp);
				}
			}
		}
		return res;
	}

	/**
	 * Returns the start-to-target subgraph without its two ends.
	 */
	public Graph<T> getSubgraphExcl(T start, T target) {
		Graph<T> res = getSubgraph(start, target);
		if (res != null) {
			res.removeNode(start);
			res.removeNode(target);
		}
		return res;
	}

	public Graph<T> getSubgraphExclTarget(T start, T target) {
		Graph<T> res = getSubgraph(start, target);
		if (res != null) {
			res.removeNode(target);
		}
		return res;
	}

	// remove "dead ends" and "dead starts" (eg. empty dataflow nodes)
	public void trim() {
		// Makes a single pass, so nodes that only become ends through these removals stay.
		List<T> remove = new LinkedList<T>();
		for (Map.Entry<T, Set<T>> entry : graph.entrySet()) {
			if (entry.getValue().isEmpty()) {
				remove.add(entry.getKey());
			}
		}
		for (Map.Entry<T, Set<T>> entry : reversedGraph.entrySet()) {
			if (entry.getValue().isEmpty()) {
				remove.add(entry.getKey());
			}
		}
		for (T n : remove) {
			removeNode(n);
		}
	}

	/**
	 * Removes nodes without successors from the successor map only; the
	 * reversed graph is left untouched.
	 */
	public void unsafetrim() {
		// if there are nodes without successor remove them
		List<T> remove = new LinkedList<T>();
		for (Map.Entry<T, Set<T>> entry : graph.entrySet()) {
			if (entry.getValue().isEmpty()) {
				remove.add(entry.getKey());
			}
		}
		for (T n : remove) {
			graph.remove(n); //do not use removeNode
		}
	}

	/**
	 * Grows from start's direct successors, expanding every node except target until the node
	 * count stops changing. Target is included but not followed, so nodes reachable only through
	 * it stay out.
	 */
	public Graph<T> getSubgraph(T start, T target) {
		Graph<T> sub = new Graph<T>();
		boolean fst = true;
		int size;
		do {
			size = sub.graph.size();
			if (fst) {
				sub.addSuccessors(start, graph.get(start));
				fst = false;
			} else {
				for (T n : new HashSet<T>(sub.getNodes())) {
					if (!n.equals(target)) {
						sub.addSuccessors(n, graph.get(n));
					}
				}
			}
		} while (sub.graph.size() != size); // while path is growing
		return sub;
	}

	/**
	 * True when every pair of nodes is joined by a path one way or the other, as in main, where 1,
	 * 3 and 2 are pairwise connected. Row and column indexes come from topSort, so a cycle throws,
	 * and nodes are matched through their toString.
	 */
	public boolean isLinearDependent() {
		int size = size();
		HashMap<Integer, T> map = new HashMap<Integer, T>();
		HashMap<String, Integer> rmap = new HashMap<String, Integer>();
		List<T> nodes = topSort();
		int k = 0;
		for (T node : nodes) {
			map.put(k, node);
			rmap.put(node.toString(), k);
			k++;
		}
		boolean[][] matrix = new boolean[size][size];
		for (T node : nodes) {
			Set<T> path = getAllPredecessors(node);
			path.add(node);
			path.addAll(getAllSuccessors(node));
			for (T succ : path) {
				int i = rmap.get(node.toString());
				int j = rmap.get(succ.toString());
				matrix[i][j] = true;
			}
		}
		boolean res = true;
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[i].length; j++) {
				res = res && matrix[i][j];
			}
		}
		return res;
	}

	@Override
	public String toString() {
		return graph.toString();
	}

	public ParallelGraph getParallelGraph() {
		return new ParallelGraph(this);
	}

	/**
	 * Holds the outcome of parallelPath; target and paths are reported only after a search
	 * succeeded.
	 */
	public class ParallelGraph {
		private Graph<T> graph;
		private T target;
		private List<Set<T>> parallelPaths;
		private boolean valid = false;

		public ParallelGraph(Graph<T> graph) {
			this.graph = graph;
		}

		/**
		 * Runs the enclosing graph's search from node, which fills this object.
		 */
		public boolean validate(T node) {
			parallelPath(node, this);
			return valid;
		}

		public T getTarget() {
			return valid ? target : null;
		}

		public List<Set<T>> getParallelPaths() {
			return valid ? parallelPaths : null;
		}

		public boolean isValid() {
			return valid;
		}
	}

	public static void main(String[] args) {
		Graph<Integer> g4 = new Graph<Integer>();
		g4.addSuccessor(1, 3);
		g4.addSuccessor(1, 2);
		g4.addSuccessor(3, 2);
		System.out.println(g4.topSort());
		System.out.println(g4.isLinearDependent());
	}
}
