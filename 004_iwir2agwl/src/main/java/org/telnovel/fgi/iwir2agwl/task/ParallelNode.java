package org.telnovel.fgi.iwir2agwl.task;

import java.util.HashSet;
import java.util.Set;

/**
 * A special node, responsible for parallel structures in the graph
 */
class ParallelNode<T> extends ActivityNode<T> {
    /** The first element in the parallel structure */
    private ActivityNode<T> entry;
    /** Each parallel section */
    private Set<ActivityNode<T>> sections = new HashSet<ActivityNode<T>>();
    /** The last element in the parallel structure */
    private ActivityNode<T> exit;

    /**
     * Entry and exit stay null here; members and toString dereference both, so set them before
     * calling either.
     */
    public ParallelNode(T id) {
        super(id);
    }

    /**
     * @param id
     *            The id of the parallel activity
     * @param entry
     *            The first element in the parallel structure
     * @param sections
     *            Each parallel section
     * @param exit
     *            The last element in the parallel structure
     */
    public ParallelNode(T id, ActivityNode<T> entry, Set<ActivityNode<T>> sections, ActivityNode<T> exit) {
        super(id);
        this.entry = entry;
        this.sections = sections;
        this.exit = exit;
    }

    public ActivityNode<T> getEntry() {
        return entry;
    }

    public void setEntry(ActivityNode<T> entry) {
        this.entry = entry;
    }

    public Set<ActivityNode<T>> getSections() {
        return sections;
    }

    /**
     * Sections are kept in a HashSet, so their insertion order is not preserved.
     */
    public void addSection(ActivityNode<T> section) {
        sections.add(section);
    }

    public ActivityNode<T> getExit() {
        return exit;
    }

    /**
     * The exit may itself be a parallel node when structures are chained one after another.
     */
    public void setExit(ActivityNode<T> exit) {
        this.exit = exit;
    }

    @Override
    public NodeType getType() {
        return NodeType.PARALLEL;
    }

    @Override
    public Set<T> members() {
        // Collects this id, the entry, every section and the exit, recursing into nested nodes.
        Set<T> res = super.members();
        res.add(getId());
        res.addAll(entry.members());
        for (ActivityNode<T> section : sections) {
            res.addAll(section.members());
        }
        res.addAll(exit.members());
        return res;
    }

    @Override
    public String toString() {
        return String.format("Parallel(%s, %s, %s, %s)", getId().toString(), entry.toString(), sections.toString(),
                exit.toString());
    }
}
