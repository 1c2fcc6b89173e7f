/*
 * Defines the property keys used on translated tasks and ports, with each constant's toString
 * giving the string actually stored in property lists, so callers always pass Key.toString().
 */
package org.telnovel.fgi.agwl2iwir.misc;

/**
 * Contains several enums for the property keys in the IWIR workflow.
 * 
 */
public class PropertyKeyEnums {

	public enum TaskPropertyKey {
		AGWLNAME, IWIRNAME, SWITCHNAME, WORKFLOWNAME, PREDECESSORS, FIRST, LAST, SOURCE, NOT_FIRST_IF_IN_SWITCH;

		@Override
		public String toString() {
			switch (this) {
			case AGWLNAME:
				return "agwl-name";
			case IWIRNAME:
				return "iwir-name";
			case SWITCHNAME:
				return "switch-name";
			case WORKFLOWNAME:
				return "workflow-name";
			case PREDECESSORS:
				return "predecessors";
			case FIRST:
				return "first";
			case LAST:
				return "last";
			case SOURCE:
				// Source lookups test names with startsWith("source"), which matches this key and
				// any name extended from it.
				return "source_";
			case NOT_FIRST_IF_IN_SWITCH:
				return "not-first-if-in-switch";
			default:
				return null;
			}
		}
	};

	public enum PortPropertyKey {

		/**
		 * AGWLNAME and IWIRNAME give the same strings as the task keys, so name lookups through
		 * TaskPropertyKey also work on port properties.
		 */
		AGWLNAME, IWIRNAME, TYPE, LINKS_TO, COND_PORT;

		@Override
		public String toString() {
			switch (this) {
			case AGWLNAME:
				return "agwl-name";
			case IWIRNAME:
				return "iwir-name";
			case TYPE:
				return "type";
			case LINKS_TO:
				return "links_to";
			case COND_PORT:
				return "condition_port";
			default:
				return null;
			}
		}
	};

}
