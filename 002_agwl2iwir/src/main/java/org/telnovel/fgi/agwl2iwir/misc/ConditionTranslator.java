package org.telnovel.fgi.agwl2iwir.misc;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.askalon.agwl.cgwd.activity.AtomicCondition;
import org.askalon.agwl.cgwd.activity.AtomicConditions;
import org.askalon.agwl.cgwd.activity.Condition;
import org.askalon.agwl.cgwd.activity.SimpleCondition;
import org.askalon.agwl.cgwd.condition.ConditionToken;
import org.askalon.agwl.cgwd.dataport.DataPort;
import org.telnovel.fgi.agwl2iwir.main.AGWLTranslator;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.ConditionExpression;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.Property;

/**
 * Translates an agwl condition to an iwir condition and creates ConditionInPorts if necessary for the condition.
 * ConditionInPorts are referenced by a {@link Map} holding a link between the {@link InputPort ConditionInPorts}
 * and their source represented as a {@link String}.
 */
public class ConditionTranslator {

  /*
   * Condition from agwl that needs to be translated.
   */
  private Condition agwlCondition;

  /*
   * Condition in iwir. Translated from the agwl condition.
   */
  private ConditionExpression iwirCondition;

  /*
   * Map that stores all the condition input ports and their source.
   */
  private Map<InputPort, String> inputPortLinkInfo;

  /**
   * Translates an agwl condition to iwir and creates the iwir condition automatically.
   *
   * @param condition         Condition in agwl format that has to be translated.
   * @param task              Task which the condition is for.
   * @param inputPortLinkInfo Map of input ports to get linked to concrete ports.
   */
  public ConditionTranslator(Condition condition, AbstractTask task, Map<InputPort, String> inputPortLinkInfo) {
    // Translation runs in the constructor. It adds condition input ports to task and new entries
    // to the caller's inputPortLinkInfo map.
    this.agwlCondition = condition;
    this.inputPortLinkInfo = inputPortLinkInfo;
    translate(task);
  }

  /**
   * Getter for the translated condition in iwir format.
   *
   * @return Translated iwir condition.
   */
  public ConditionExpression getIwirCondition() {
    return iwirCondition;
  }

  /**
   * Translates the agwl condition to iwir format depending on the type of condition, simple or atomic.
   * Relies on {@link #translateSimpleCondition(AbstractTask)} and {@link #translateAtomicCondition(AbstractTask)} depending on the type of agwl condition.
   *
   * @param task Task which the condition is for.
   */
  public void translate(AbstractTask task) {
    // Stays empty when the condition is neither simple nor atomic, which gives an empty
    // expression.
    String condString = "";
    if (agwlCondition instanceof SimpleCondition) {
      condString = translateSimpleCondition(task);
    } else if (agwlCondition instanceof AtomicConditions) {
      condString = translateAtomicCondition(task);
    }
    iwirCondition = new ConditionExpression(condString);
    AGWLTranslator.debug ("   condition found: " + iwirCondition.getConditionAsString());
  }

  /**
   * Translates an agwl simple condition.
   * Tokens containing a '/' are translated as ports, all others as operators.
   *
   * @param task Task which the condition is for.
   * @return Iwir condition in String format.
   */
  private String translateSimpleCondition(AbstractTask task) {
    String condString = "";
    condString = ((SimpleCondition) agwlCondition).toXml();
    // Worked example: "<condition>A/out > 5</condition>" becomes "A/out > 5". Its tokens then
    // yield the port name, "&gt;" and "5".
    condString = condString.replace("<condition>", "");
    condString = condString.replace("</condition>", "");
    condString = condString.replace("\n", "");

    // Splits on single spaces, so consecutive spaces produce empty tokens that survive as extra
    // spaces inside the result.
    String[] tokens = condString.split(" ");
    condString = "";

    for (String s : tokens) {
      // A token containing '/' that ConditionToken.isPort rejects is returned unchanged and is not
      // operator-translated.
      if (s.indexOf('/') != -1) {
        s = translatePort(s, task);
      } else {
        s = translateOperator(s);
      }
      condString += s + " ";
    }
    condString = condString.trim();
    return condString;
  }

  /**
   * Translates an agwl atomic condition which is a combination of simple conditions joined by "and" or "or".
   *
   * @param task Task which the condition is for.
   * @return Iwir condition in String format.
   */
  private String translateAtomicCondition(AbstractTask task) {
    String condString = "";
    String concatString = (agwlCondition.isAndCombined()) ? "and " : "or ";
    for (AtomicCondition c : ((AtomicConditions) agwlCondition).getAtomicConditions()) {

      // This mutates the AGWL AtomicCondition objects, so after translation they hold IWIR port
      // names and escaped operators.
      if (c.getData1() instanceof DataPort) {
        c.setData1(translatePort((DataPort) c.getData1(), task));
      }

      if (c.getData1() instanceof String) {
        String portName = (String) c.getData1();
        c.setData1(translatePort(portName, task));

      }

      if (c.getData2() instanceof DataPort) {
        c.setData2(translatePort((DataPort) c.getData2(), task));
      }

      if (c.getData2() instanceof String) {
        String portName = (String) c.getData2();
        c.setData2(translatePort(portName, task));
      }

      c.setOperator(translateOperator(c.getOperator()));
      condString += c.getData1() + " " + c.getOperator() + " " + c.getData2() + " " + concatString;
    }
    // Cuts the trailing separator together with its leading space. Example: "x &gt; 1 and " loses
    // " and " (4 + 1 chars), giving "x &gt; 1". At least one atomic condition is needed; with none
    // the end index is negative and substring throws.
    condString = condString.substring(0, condString.length() - (concatString.length() + 1));

    return condString;
  }

  /**
   * Keeps track on which agwl port was translated to which iwir port for some ports that are ConditionInPorts.
   * Called when translating atomic conditions.
   *
   * @param port DataPort to be translated
   * @param task Task which the condition is for.
   * @return Translated port in String format.
   */
  private String translatePort(DataPort port, AbstractTask task) {
    AbstractDataPort foundPort = findSource(task, port.getName());
    if (foundPort == null) {
      // An unresolved port becomes a new task input "cond_<name>", typed "integer" and marked
      // TYPE=unknown. The map entry lets the caller link it to its AGWL source later.
      String name = "cond_" + port.getName();
        String type = "integer";
      InputPort ip = new InputPort(name, type);
      AGWLTranslator.debug("   -> type of port " + ip.getName() + " unknown");
      Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
      ip.addProperty(property);
      task.addInputPort(ip);
      inputPortLinkInfo.put(ip, port.getName());
      return ip.getName();
    } else {
      return foundPort.getName();
    }
  }

  /**
   * Translates the agwl value of a port contained in a simple condition.
   * Does not manipulate the agwl value if it is not recognised as a port by {@link ConditionToken#isPort(String)}.
   *
   * @param data agwl value to be translated.
   * @param task Task which the condition is for.
   * @return Translated agwl value in String format.
   */
  private String translatePort(String data, AbstractTask task) {
    if (ConditionToken.isPort(data)) {
      AbstractDataPort foundPort = findSource(task, data);
      if (foundPort == null) {
        // Only the part after the first '/' names the new port, so "A/out" becomes "cond_out".
        // Such ports are typed "file" and flagged COND_PORT.
        String portName = data.substring(data.indexOf('/') + 1);
        String name = Utils.getUniquePortNameInTask("cond_" + portName, task);
        String type = "file";
        InputPort ip = new InputPort(name, type);
        AGWLTranslator.debug("   -> type of port " + ip.getName() + " unknown");
        Property property = new Property(PropertyKeyEnums.PortPropertyKey.TYPE.toString(), "unknown");
        ip.addProperty(property);
        Property condPortProperty = new Property(PropertyKeyEnums.PortPropertyKey.COND_PORT.toString(), "");
        ip.addProperty(condPortProperty);
        task.addInputPort(ip);
        inputPortLinkInfo.put(ip, data);
        return ip.getName();
      } else {
        return foundPort.getName();
      }
    } else {
      return data;
    }
  }

  /**
   * Translates agwl comparison operators in a simple condition to their XML-escaped form.
   *
   * @param agwlOp agwl operator to be translated.
   * @return Translated agwl operator in String format.
   */
  private String translateOperator(String agwlOp) {
    // Only the four ordering operators are escaped for XML. Every other operator, such as "=",
    // passes through unchanged.
    if (agwlOp.equals(">")) {
      return "&gt;";
    } else if (agwlOp.equals(">=")) {
      return "&gt;=";
    } else if (agwlOp.equals("<")) {
      return "&lt;";
    } else if (agwlOp.equals("<=")) {
      return "&lt;=";
    }
    return agwlOp;
  }

  /**
   * Searches for the specified port.
   *
   * @param task             Task whose input ports are searched.
   * @param searchedPortName Input port to search for the source.
   * @return Source found as a {@link AbstractDataPort} or null if none found.
   */
  private AbstractDataPort findSource(AbstractTask task, String searchedPortName) {
    List<AbstractDataPort> ports = new LinkedList<AbstractDataPort>(task.getAllInputPorts());
    Set<String> taskNames = Utils.getNames(task.getProperties(), task.getName());

    AbstractDataPort foundPort = Utils.searchPortInPortList(ports, searchedPortName, taskNames);
    if (foundPort == null) {
      // search in inputPortLinkInfo for input sinks that are unresolved conditionPorts of concrete tasks
      foundPort = SourceSearchHelper.searchInOwnInputPortLinkInfo(inputPortLinkInfo, searchedPortName);
    }
    return foundPort;
  }
}
