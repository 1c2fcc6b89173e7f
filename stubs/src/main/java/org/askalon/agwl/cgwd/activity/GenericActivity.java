/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.CGWDWriter;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;

/**
 * Base of all activities: name, data ports, properties and constraints. Getters hand out the
 * live objects and setters store the given reference.
 */
public abstract class GenericActivity {

	private String name;
	private CGWDProperties properties = new CGWDProperties();
	private CGWDConstraints constraints = new CGWDConstraints();
	private DataInPorts dataInPorts = new DataInPorts();
	private DataOutPorts dataOutPorts = new DataOutPorts();

	/**
	 * @param name the activity name, may be null
	 */
	protected GenericActivity(String name) {
		this.name = name;
	}

	/** @return the activity name */
	public String getName() {
		return name;
	}

	/** @param name the activity name */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the live property map, never null */
	public CGWDProperties getProperties() {
		return properties;
	}

	/** @param properties the property map, stored as given */
	public void setProperties(CGWDProperties properties) {
		this.properties = properties;
	}

	/**
	 * @param key property key
	 * @return the value, or null when absent
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Puts a property; a null value removes the key.
	 *
	 * @param key   property key
	 * @param value property value, "" is a real value
	 */
	public void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/** @return the live constraint map, never null */
	public CGWDConstraints getConstraints() {
		return constraints;
	}

	/** @param constraints the constraint map, stored as given */
	public void setConstraints(CGWDConstraints constraints) {
		this.constraints = constraints;
	}

	/** @return the live input ports, never null */
	public DataInPorts getDataInPorts() {
		return dataInPorts;
	}

	/** @param dataInPorts the input ports, stored as given */
	public void setDataInPorts(DataInPorts dataInPorts) {
		this.dataInPorts = dataInPorts;
	}

	/** @return the live output ports, never null */
	public DataOutPorts getDataOutPorts() {
		return dataOutPorts;
	}

	/** @param dataOutPorts the output ports, stored as given */
	public void setDataOutPorts(DataOutPorts dataOutPorts) {
		this.dataOutPorts = dataOutPorts;
	}

	/**
	 * @param name port name
	 * @return the input port of that name, or null
	 */
	public DataInPort getDataInPort(String name) {
		return (DataInPort) dataInPorts.get(name);
	}

	/**
	 * @param name port name
	 * @return the output port of that name, or null
	 */
	public DataOutPort getDataOutPort(String name) {
		return (DataOutPort) dataOutPorts.get(name);
	}

	/** @return the direct child activities in order; null for an atomic activity */
	public abstract ActivityBlock getInnerActivities();

	/** @return this activity as AGWL XML */
	public String toXml() {
		return CGWDWriter.toXml(this);
	}
}
