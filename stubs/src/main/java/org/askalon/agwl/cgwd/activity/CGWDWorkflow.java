/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

/**
 * A whole AGWL workflow: attributes, global ports and a body. {@code toXml()} writes the complete document.
 */
public class CGWDWorkflow extends GenericActivity {

	private String version;
	private String author;
	private String domain;
	private ActivityBlock cgwdBody = new ActivityBlock();

	/** @param name the workflow name */
	public CGWDWorkflow(String name) {
		super(name);
	}

	/** @return the version, null when absent */
	public String getVersion() {
		return version;
	}

	/** @param version the version */
	public void setVersion(String version) {
		this.version = version;
	}

	/** @return the author, null when absent */
	public String getAuthor() {
		return author;
	}

	/** @param author the author */
	public void setAuthor(String author) {
		this.author = author;
	}

	/** @return the domain, null when absent */
	public String getDomain() {
		return domain;
	}

	/** @param domain the domain */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/** @return the live body, an empty block by default */
	public ActivityBlock getCGWDBody() {
		return cgwdBody;
	}

	/** @param cgwdBody the body, stored as given */
	public void setCGWDBody(ActivityBlock cgwdBody) {
		this.cgwdBody = cgwdBody;
	}

	/** @return the workflow body */
	@Override
	public ActivityBlock getInnerActivities() {
		return cgwdBody;
	}
}
