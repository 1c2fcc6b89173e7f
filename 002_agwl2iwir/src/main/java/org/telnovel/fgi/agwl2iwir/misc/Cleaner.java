package org.telnovel.fgi.agwl2iwir.misc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.activity.ActivityBlock;
import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.askalon.agwl.cgwd.activity.DAGActivity;
import org.askalon.agwl.cgwd.activity.DAGNode;
import org.askalon.agwl.cgwd.activity.GenericActivity;
import org.askalon.agwl.cgwd.activity.ParallelActivity;
import org.askalon.agwl.cgwd.activity.SequenceActivity;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.Constraint;
import org.telnovel.fgi.iwir.ForTask;
import org.telnovel.fgi.iwir.IfTask;
import org.telnovel.fgi.iwir.LoopCounter;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir.ParallelForTask;
import org.telnovel.fgi.iwir.Property;
import org.telnovel.fgi.iwir.Task;

/**
 * The Cleaner is responsible for all cleaning relevant methods of the translation process.
 */
public class Cleaner {


  /**
   * Skips the activity if {@link #allowedToSkip(GenericActivity)} permits it, depending on its type.
   * Activities that are not skipped get the FIRST and LAST properties when control links are created.
   *
   * @param activity Activity to be skipped.
   * @return {@link ActivityBlock} containing the skipped activity.
   */
  public static ActivityBlock skipActivities(GenericActivity activity) {
    ActivityBlock returnBlock = new ActivityBlock();
    if (allowedToSkip(activity)) {
      if (activity instanceof DAGActivity) {
        returnBlock = skipDAGActivity((DAGActivity) activity);
      } else if (activity instanceof ParallelActivity) {
        returnBlock = skipParallelActivity((ParallelActivity) activity);
      } else if (activity instanceof SequenceActivity) {
        returnBlock = skipSequenceActivity((SequenceActivity) activity);
      }
    } else {
      // A non-skipped activity starts as both entry and exit of its own block. The enclosing
      // sequence or DAG then strips FIRST from all but its entry activities and LAST from all but
      // its exit ones.
      if (AGWLTranslator.withControlLinks()) {
        activity.setProperty(PropertyKeyEnums.TaskPropertyKey.FIRST.toString(), "");
        activity.setProperty(PropertyKeyEnums.TaskPropertyKey.LAST.toString(), "");

        AGWLTranslator.debug(activity.getName() + " +FIRST+LAST");
      }
      // The block holds only the activity itself when it cannot be dissolved. For a dissolved
      // container it holds the flattened inner activities instead.
      returnBlock.add(activity);
    }
    return returnBlock;
  }

  /**
   * Clean the generated task hierarchy and removes properties that were only temporarily set.
   *
   * @param task         Task being cleaned.
   * @param agwlWorkflow Base WF for the task.
   * @return the cleaned and condensed task.
   */
  public static AbstractTask clean(AbstractTask task, CGWDWorkflow agwlWorkflow) {
    // Removing the wrapper must come first. It copies the wrapper's properties onto the child, and
    // the stripping below then also clears translator-only keys from those copies.
    if (allowedToRemoveTopLevelTask(task)) {
      task = removeTopLevelTask(task);
    }
    removeUnnecessaryProperties(task);
    undoChanges(agwlWorkflow);
    return task;
  }

  /**
   * Clean up and skipping of a DAG. Relies on the skipActivities method if children are to be skipped.
   *
   * @param activity Activity to be skipped.
   * @return {@link ActivityBlock} containing skipped activity and its skipped children.
   */
  private static ActivityBlock skipDAGActivity(DAGActivity activity) {
    ActivityBlock returnBlock = new ActivityBlock();
    // Keyed by DAG node name. Every activity a node body flattens into is merged into one block,
    // so later cross-node links cover the whole node.
    Map<String, ActivityBlock> nodeActivityMap = new HashMap<String, ActivityBlock>();

    // go through all nodes
    for (DAGNode node : activity.getDAGBody()) {
      ActivityBlock thisBlock = null;
      ActivityBlock predBlock = null;
      // Stays true until a second block of this node body is seen, so the first block keeps FIRST.
      boolean first = true;
      Iterator<GenericActivity> it = node.getNodeBody().iterator();

      // go through all activities in the nodeBody
      while (it.hasNext()) {

        // if an activity can be skipped, skipActivities will return all inner
        // activities, otherwise it returns the activity itself
        thisBlock = skipActivities(it.next());
        for (GenericActivity a : thisBlock) {
          returnBlock.add(a);
        }

        // thisBlock is added to the map under the name of the DAGNode
        ActivityBlock nodeBlock = nodeActivityMap.get(node.getName());
        if (nodeBlock == null) {
          nodeBlock = new ActivityBlock();
        }
        nodeBlock.addAll(thisBlock);
        nodeActivityMap.put(node.getName(), nodeBlock);

        if (AGWLTranslator.withControlLinks()) {
          // if control links are created, add PREDECESSORS property on first activities
          // in a node and set first and last property properly
          if (predBlock != null) {
            // Must run before FIRST and LAST are stripped, because it links the FIRST activities
            // of thisBlock to the LAST activities of predBlock.
            addPredecessorProperty(predBlock, thisBlock);
            if (!first) {
              // unset FIRST on all predBlock activities
              for (GenericActivity a : predBlock) {
                CGWDProperties p = a.getProperties();
                p.remove(PropertyKeyEnums.TaskPropertyKey.FIRST.toString());
                a.setProperties(p);
                AGWLTranslator.debug(a.getName() + " -FIRST");
              }
            }
            first = false;
            // unset LAST on all predBlock activities
            for (GenericActivity a : predBlock) {
              CGWDProperties p = a.getProperties();
              p.remove(PropertyKeyEnums.TaskPropertyKey.LAST.toString());
              a.setProperties(p);
              AGWLTranslator.debug(a.getName() + " -LAST");
            }
          }
          predBlock = thisBlock;
        }
      }
      // Only false when control links are on and the body held two or more blocks. In that case
      // the node's last block loses FIRST, while it keeps LAST.
      if (!first) {
        // unset FIRST on all this activities
        for (GenericActivity a : thisBlock) {
          CGWDProperties p = a.getProperties();
          p.remove(PropertyKeyEnums.TaskPropertyKey.FIRST.toString());
          a.setProperties(p);
          AGWLTranslator.debug(a.getName() + " -FIRST");
        }
      }
    }

    // Cross-node links need each node's entry activities still marked FIRST and its exit
    // activities still marked LAST, so this linking pass must run before the stripping pass below.
    if (AGWLTranslator.withControlLinks()) {
      for (DAGNode node : activity.getDAGBody()) {
        ActivityBlock thisBlock = nodeActivityMap.get(node.getName());
        // set PREDECESSORS property for all nodes that have predecessors
        for (String pred : node.getPredecessorList()) {
          ActivityBlock predBlock = nodeActivityMap.get(pred);
          if (predBlock == null) {
            // A predecessor equal to the DAG's own name is skipped. Any other name not found among
            // the DAG's nodes aborts translation.
            if (!activity.getName().equals(pred)) {
              // XXX: replace by log
              throw new TranslationException("DAGActivity '" + activity.getName() + "': DAGNode '" + node.getName() + "' has an unallowed predecessor: " + pred);
            }
          } else {
            addPredecessorProperty(predBlock, thisBlock);
          }
        }
      }

      // set first and last nodes and unset FIRST and LAST on all other nodes
      for (DAGNode node : activity.getDAGBody()) {
        for (GenericActivity a : nodeActivityMap.get(node.getName())) {
          if (node.getPredecessor() != "") {
            CGWDProperties p = a.getProperties();
            p.remove(PropertyKeyEnums.TaskPropertyKey.FIRST.toString());
            a.setProperties(p);
            AGWLTranslator.debug(a.getName() + " -FIRST");
          }
          // Only nodes that no other node names as predecessor keep LAST. These become the exit
          // activities that an enclosing block links from.
          if (!isALastNode(node, activity)) {
            CGWDProperties p = a.getProperties();
            p.remove(PropertyKeyEnums.TaskPropertyKey.LAST.toString());
            a.setProperties(p);
            AGWLTranslator.debug(a.getName() + " -LAST");
          }
        }
      }
    }

    return returnBlock;
  }

  /**
   * Clean up and skipping of a Sequence. Relies on the skipActivities method if children are to be skipped.
   *
   * @param activity Activity to be skipped.
   * @return {@link ActivityBlock} containing skipped activity and its skipped children.
   */
  private static ActivityBlock skipSequenceActivity(SequenceActivity activity) {
    ActivityBlock returnBlock = new ActivityBlock();
    Iterator<GenericActivity> it = activity.getInnerActivities().iterator();
    // Stays true until a second block is processed, so only the first block of the sequence keeps
    // FIRST.
    boolean first = true;
    ActivityBlock currentBlock = null;
    ActivityBlock previousBlock = null;

    while (it.hasNext()) {
      // if an activity can be skipped, skipActivities will return all inner
      // activities, otherwise it returns the activity itself
      currentBlock = skipActivities(it.next());
      for (GenericActivity a : currentBlock) {
        returnBlock.add(a);
      }

      if (AGWLTranslator.withControlLinks()) {
	      // for all the activities from previousBlock to currentBlock,
	      // add PREDECESSORS property on first activities and set first and last
	      // property properly
	      if (previousBlock != null) {
	        // Each FIRST activity of currentBlock gets every LAST activity of previousBlock as
	        // predecessor. This must happen before those marks are stripped below.
	        addPredecessorProperty(previousBlock, currentBlock);
        }
        if (previousBlock != null) {
          if (!first) {
            // unset FIRST on all previousBlock activities
            for (GenericActivity a : previousBlock) {
              CGWDProperties p = a.getProperties();
              p.remove(PropertyKeyEnums.TaskPropertyKey.FIRST.toString());
              a.setProperties(p);
              AGWLTranslator.debug(a.getName() + " -FIRST");
            }
          }
          first = false;
          // unset LAST on all previousBlock activities
          for (GenericActivity a : previousBlock) {
            CGWDProperties p = a.getProperties();
            p.remove(PropertyKeyEnums.TaskPropertyKey.LAST.toString());
            a.setProperties(p);
            AGWLTranslator.debug(a.getName() + " -LAST");
          }
        }
        previousBlock = currentBlock;
      }
    }
    if (AGWLTranslator.withControlLinks()) {
      // Worked example for blocks A, B, C: A keeps only FIRST, B loses both marks and C keeps only
      // LAST. A single block keeps both marks, and an empty sequence never gets here with first
      // false.
      if (!first) {
        // unset FIRST on all currentBlock activities
        for (GenericActivity a : currentBlock) {
          CGWDProperties p = a.getProperties();
          p.remove(PropertyKeyEnums.TaskPropertyKey.FIRST.toString());
          a.setProperties(p);
          AGWLTranslator.debug(a.getName() + " -FIRST");
        }
      }
    }
    return returnBlock;
  }

  /**
   * Clean up and skipping of a Parallel. Relies on the skipActivities method if children are to be skipped.
   *
   * @param activity Activity to be skipped.
   * @return {@link ActivityBlock} containing skipped activity and its skipped children.
   */
  private static ActivityBlock skipParallelActivity(ParallelActivity activity) {
    ActivityBlock returnBlock = new ActivityBlock();
    List<ActivityBlock> parallelBody = activity.getParallelBody();
    for (ActivityBlock parallelSection : parallelBody) {
      // XXX: use task interface to solve this issue instead of SequenceActivity
      SequenceActivity sequence = new SequenceActivity("parallelSection");
      sequence.setSequenceBody(parallelSection);
      // If the wrapper is not allowed to skip, the wrapper itself is returned in place of the
      // section's activities.
      ActivityBlock aBlock = skipActivities(sequence);
      for (GenericActivity a : aBlock) {
        returnBlock.add(a);
      }
    }
    return returnBlock;
  }

  /**
   * Checks if an activity is allowed to be skipped or not, which is the case for sequences, parallels and DAGs
   * without constraints on their in and out ports.
   *
   * @param activity Activity to be checked.
   * @return boolean whether the activity is allowed to be removed or not.
   */
  private static boolean allowedToSkip(GenericActivity activity) {
    // Only containers can be dissolved, and only when none of their in or out ports carries
    // constraints, since those would vanish with the container.
    if (activity instanceof SequenceActivity || activity instanceof ParallelActivity || activity instanceof DAGActivity) {
      DataInPorts inPorts = activity.getDataInPorts();
      for (Map.Entry<String, DataPort> entry : inPorts.entrySet()) {
        DataPort port = entry.getValue();
        if (port.hasConstraints()) {
          return false;
        }
      }
      DataOutPorts outPorts = activity.getDataOutPorts();
      for (Map.Entry<String, DataPort> entry : outPorts.entrySet()) {
        DataPort port = entry.getValue();
        if (port.hasConstraints()) {
          return false;
        }
      }
      return true;
    }
    return false;
  }


  // a node is last if no other node of the DAG names it as predecessor
  private static boolean isALastNode(DAGNode node, DAGActivity dag) {
    boolean last = true;
    for (DAGNode n : dag.getDAGBody()) {
      if (n.getName() != node.getName()) {
        for (String predNode : n.getPredecessorList()) {
          if (predNode.equals(node.getName())) {
            last = false;
            return last;
          }
        }
      }
    }
    return last;
  }

  private static void addPredecessorProperty(ActivityBlock predBlock, ActivityBlock succBlock) {
    // Names are comma-terminated and appended to any existing list, with no removal of duplicates.
    // Example: LAST activities X and Y and an existing "W," give "W,X,Y,". Successors without
    // FIRST get nothing.
    String predList = "";

    // first iterate over all first nodes
    for (GenericActivity succ : succBlock) {
      // if first
      if (succ.getProperties().containsKey(PropertyKeyEnums.TaskPropertyKey.FIRST.toString())) {
        for (GenericActivity pred : predBlock) {
          // iterate over last to create predecessor list
          if (pred.getProperties().containsKey(PropertyKeyEnums.TaskPropertyKey.LAST.toString())) {
            predList += pred.getName() + ",";
          }
        }
        if (predList != "") {
          // take old property and add to new
          String oldPredList = (String) succ.getProperty(PropertyKeyEnums.TaskPropertyKey.PREDECESSORS.toString());
          if (oldPredList != null) {
            predList = oldPredList + predList;
          }
          // set predList as property of successor
          succ.setProperty(PropertyKeyEnums.TaskPropertyKey.PREDECESSORS.toString(), predList);
          AGWLTranslator.debug(succ.getName() + " has predecessors: " + predList);
          // Reset so that the next FIRST successor starts from an empty list and does not inherit
          // this one's names.
          predList = "";
        }
      }
    }
  }

  private static void removeUnnecessaryProperties(AbstractTask task) {
    List<Property> properties = task.getProperties();
    for (PropertyKeyEnums.TaskPropertyKey key : PropertyKeyEnums.TaskPropertyKey.values()) {
      Property p = Utils.hasProperty(properties, key.toString(), null);
      if (p != null) {
        task.removeProperty(p);
      }
    }

    if (task instanceof IfTask) {
      for (OutputPort port : ((IfTask) task).getOutputPorts()) {
        properties = port.getProperties();
        for (Property prop : properties) {
          if (prop.getName().startsWith(PropertyKeyEnums.TaskPropertyKey.SOURCE.toString())) {
            port.removeProperty(prop);
          }
        }
      }
    }

    for (AbstractDataPort port : task.getAllInputPorts()) {
      properties = port.getProperties();
      for (PropertyKeyEnums.PortPropertyKey key : PropertyKeyEnums.PortPropertyKey.values()) {
        Property p = Utils.hasProperty(properties, key.toString(), null);
        if (p != null) {
          port.removeProperty(p);
        }
      }
    }

    for (AbstractDataPort port : task.getAllOutputPorts()) {
      properties = port.getProperties();
      for (PropertyKeyEnums.PortPropertyKey key : PropertyKeyEnums.PortPropertyKey.values()) {
        Property p = Utils.hasProperty(properties, key.toString(), null);
        if (p != null) {
          port.removeProperty(p);
        }
      }
    }

    // Atomic tasks are leaves, so only compound tasks are descended into.
    if (!(task instanceof Task)) {
      for (AbstractTask t : task.getChildren()) {
        removeUnnecessaryProperties(t);
      }
    }
  }

  private static void undoChanges(GenericActivity activity) {

    if (activity instanceof CGWDWorkflow) {
      for (Map.Entry<String, DataPort> entry : activity.getDataInPorts().entrySet()) {
        // Restores each workflow in-port's source from its saved "agwl-source" value. That
        // property is removed further down, so this step must come first.
        String source = (String) entry.getValue().getProperty("agwl-source");
        ((DataInPort) entry.getValue()).setSource(source);
      }
    }
    CGWDProperties properties = activity.getProperties();
    properties.remove(PropertyKeyEnums.TaskPropertyKey.WORKFLOWNAME.toString());
    properties.remove(PropertyKeyEnums.TaskPropertyKey.IWIRNAME.toString());
    properties.remove(PropertyKeyEnums.TaskPropertyKey.LAST.toString());
    properties.remove(PropertyKeyEnums.TaskPropertyKey.FIRST.toString());
    activity.setProperties(properties);
    for (Map.Entry<String, DataPort> entry : activity.getDataInPorts().entrySet()) {
      properties = entry.getValue().getProperties();
      properties.remove(PropertyKeyEnums.PortPropertyKey.TYPE.toString());
      properties.remove(PropertyKeyEnums.PortPropertyKey.IWIRNAME.toString());
      properties.remove("agwl-source");
      entry.getValue().setProperties(properties);
    }
    for (Map.Entry<String, DataPort> entry : activity.getDataOutPorts().entrySet()) {
      properties = entry.getValue().getProperties();
      properties.remove(PropertyKeyEnums.PortPropertyKey.TYPE.toString());
      properties.remove(PropertyKeyEnums.PortPropertyKey.IWIRNAME.toString());
      entry.getValue().setProperties(properties);
    }

    ActivityBlock body = activity.getInnerActivities();
    if (body != null) {
      Iterator<GenericActivity> it = body.iterator();
      while (it.hasNext()) {
        undoChanges(it.next());
      }
    }
  }

  private static boolean allowedToRemoveTopLevelTask(AbstractTask globalTask) {
    // Only a single child can replace the wrapper. With no children, get(0) below throws.
    if (globalTask.getChildren().size() > 1) {
      AGWLTranslator.debug("Cannot remove global task because there is more than 1 child");
      return false;
    }

    AbstractTask topLevelTask = globalTask.getChildren().get(0);
    for (AbstractDataPort p : globalTask.getAllInputPorts()) {
      if (p.getConstraints().size() > 0) {
        AGWLTranslator.debug("Cannot remove global task because input port has constraint");
        return false;
      }
    }
    for (AbstractDataPort p : globalTask.getAllOutputPorts()) {
      if (p.getConstraints().size() > 0) {
        AGWLTranslator.debug("Cannot remove global task because output port has constraint");
        return false;
      }
    }

    // Only port counts are compared here, not names or types.
    if (globalTask.getAllInputPorts().size() != topLevelTask.getAllInputPorts().size()) {
      AGWLTranslator.debug("Cannot remove global task because it has a different signature at input ports");
      return false;
    }

    if (globalTask.getAllOutputPorts().size() != topLevelTask.getAllOutputPorts().size()) {
      AGWLTranslator.debug("Cannot remove global task because it has a different signature at output ports");
      return false;
    }

    return true;
  }

  private static AbstractTask removeTopLevelTask(AbstractTask globalTask) {
    AbstractTask topLevelTask = globalTask.getChildren().get(0);

    // ports
    Iterator<AbstractDataPort> it = globalTask.getAllInputPorts().iterator();
    // Holds the loop counter's current "from", "to" and "step" values. Matching wrapper ports
    // overwrite them with their "agwl-source" values.
    Map<String, String> mapping = new HashMap<String, String>();
    LoopCounter lcOld = null;
    // save LoopCounter of child if it is a ForTask to recreate it later with concrete "source" values
    if (topLevelTask instanceof ParallelForTask) {
      lcOld = ((ParallelForTask) topLevelTask).getLoopCounter();
    } else if (topLevelTask instanceof ForTask) {
      lcOld = ((ForTask) topLevelTask).getLoopCounter();
    }
    if (lcOld != null) {
      mapping.put("from", lcOld.getFrom());
      mapping.put("to", lcOld.getTo());
      mapping.put("step", lcOld.getStep());
    }

    while (it.hasNext()) {
      // add properties of parent input ports to corresponding child input ports
      AbstractPort globalPort = it.next();
      // Only the first successor of each wrapper port receives its properties.
      AbstractPort successor = globalPort.getSuccessors().get(0);
      List<Property> globalPortProps = globalPort.getProperties();
      if (globalPortProps != null) {
        for (Property p : globalPortProps) {
          Property successorProperty = p;
          for (Map.Entry<String, String> entry : mapping.entrySet()) {
            // Worked example: for a successor named "loop/from", a property "agwl-source" is added
            // as "from-agwl-source", and its value becomes the new loop start.
            if (successor.getName().endsWith("/" + entry.getKey())) {
              if (p.getName().equals("agwl-source")) {
                // keep track of agwl-source values of Locators when they are used as "from", "to" or "step" values of LoopCounter
                mapping.put(entry.getKey(), p.getValue());
              }
              // rename properties for LoopCounter ports
              successorProperty = new Property(entry.getKey() + "-" + p.getName(), p.getValue());
              // Stops at the first matching key so that a property is renamed only once.
              break;
            }
          }
          successor.addProperty(successorProperty);
        }
      }
    }
    // recreate LoopCounter with concrete (reparsed) values
    if (lcOld != null) {
      String name = lcOld.getName();
      try {
        // A value that is null or not an integer makes parseInt throw NumberFormatException. That
        // exception is turned into a TranslationException below.
        LoopCounter lcNew = new LoopCounter(name, Integer.parseInt(mapping.get("from")), Integer.parseInt(mapping.get("to")), Integer.parseInt(mapping.get("step")));
        if (topLevelTask instanceof ParallelForTask) {
          ((ParallelForTask) topLevelTask).setLoopCounter(lcNew);
        } else if (topLevelTask instanceof ForTask) {
          ((ForTask) topLevelTask).setLoopCounter(lcNew);
        }
      } catch (NumberFormatException nfe) {
        // XXX: replace by log
        throw new TranslationException("Task '" + topLevelTask.getName() + "': concrete source of LoopCounter is not a number");
      }
    }

    it = globalTask.getAllOutputPorts().iterator();
    while (it.hasNext()) {
      // add properties of parent output ports to corresponding child output ports
      AbstractPort globalPort = it.next();
      // Only the first predecessor of each wrapper output port receives its properties.
      AbstractPort predecessor = globalPort.getPredecessors().get(0);
      List<Property> globalPortProps = globalPort.getProperties();
      for (Property p : globalPortProps) {
        predecessor.addProperty(p);
      }
    }
    // assign constraints
    for (Constraint c : globalTask.getConstraints()) {
      // The wrapper's constraints and properties move onto the child, which is returned as the new
      // root.
      topLevelTask.addConstraint(c);
    }

    // add properties
    for (Property p : globalTask.getProperties()) {
      topLevelTask.addProperty(p);
    }
    return topLevelTask;
  }
}
