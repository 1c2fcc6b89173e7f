package org.telnovel.fgi.agwl2iwir.activity;

import org.askalon.agwl.cgwd.activity.AtomicActivity;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.agwl2iwir.misc.Utils;
import org.telnovel.fgi.iwir.Task;

/**
 * This class translates each AGWL atomic activity into an IWIR Task.
 *
 *
 */
public class AtomicTranslator extends AbstractTranslator {

    ////////////////////
    // Constructors
    ////////////////////

    /**
     * The constructor.
     *
     * @param activity the activity to be translated
     */
    public AtomicTranslator(AtomicActivity activity) {
        super(activity);
        // translate runs inside the constructor, so getTask holds the finished task as soon as the
        // translator is built.
        translate();
    }

    ////////////////////
    // Protected methods
    ////////////////////

    /**
     * Overrides the translate method of its superclass and creates a corresponding IWIR Task with this translator.
     *
     */
    protected void translate() {
        // determine the IWIR task name from the activity's properties and name
        String name = Utils.getOriginalIwirName(((AtomicActivity) getActivity()).getProperties(),
                ((AtomicActivity) getActivity()).getName());
        AGWLTranslator.debug("translating atomic-activity '"
                + name + "'");
        String type = ((AtomicActivity) getActivity()).getActivityType();
        // The task must exist before super.translate, which adds the ports, constraints and
        // properties to it.
        setTask(new Task(name, type));
        super.translate();
        AGWLTranslator.debug("translating atomic-activity finished");
    }
}
