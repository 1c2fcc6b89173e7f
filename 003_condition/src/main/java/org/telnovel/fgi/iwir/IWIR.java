package org.telnovel.fgi.iwir;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * An IWIR workflow: a name and one top-level task.
 */
public class IWIR {

	private String wfname;
	private AbstractTask task;

	/**
	 * Reads an IWIR XML file.
	 *
	 * @param file the file
	 * @throws FileNotFoundException if the file is null or cannot be opened
	 * @throws NotWellFormedException if the file is not valid IWIR
	 */
	public IWIR(File file) throws FileNotFoundException, NotWellFormedException {
		IWIR read = IWIRReader.read(file);
		wfname = read.wfname;
		task = read.task;
	}

	/**
	 * @param wfname the workflow name; the task is set later
	 */
	public IWIR(String wfname) {
		this.wfname = wfname;
	}

	/**
	 * @param wfname the workflow name
	 * @param task the top-level task
	 */
	public IWIR(String wfname, AbstractTask task) {
		this(wfname);
		setTask(task);
	}

	/**
	 * @return the workflow name
	 */
	public String getWfname() {
		return wfname;
	}

	/**
	 * @return the top-level task
	 */
	public AbstractTask getTask() {
		return task;
	}

	/**
	 * @param task the top-level task; it loses its parent
	 */
	public void setTask(AbstractTask task) {
		task.setParentTask(null);
		this.task = task;
	}

	/**
	 * @return the workflow as an IWIR XML document
	 */
	public String asXMLString() {
		return IWIRWriter.write(this);
	}
}
