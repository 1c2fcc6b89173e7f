/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.dataport;

/**
 * The element port of a forEach loop; its type is the element type.
 */
public class LoopElement extends DataPort {

	private String collection = "";

	/** Creates an unnamed, untyped port. */
	public LoopElement() {
		super(null, null);
	}

	/**
	 * @param name the port name
	 * @param type the AGWL type
	 */
	public LoopElement(String name, String type) {
		super(name, type);
	}

	/** @return the collection iterated over, the literal "" when unset */
	public String getCollection() {
		return collection;
	}

	/** @param collection the collection iterated over; null or empty becomes "" */
	public void setCollection(String collection) {
		this.collection = orEmpty(collection);
	}
}
