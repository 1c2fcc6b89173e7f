/*
 * Loads the code repository configuration once and then serves implementation files and their
 * attributes to the code generator. The constructor reads a properties file whose path comes from
 * GlobalConfig. That file gives the workflow input code, the output code and the include files,
 * plus one task properties file per atomic task. Each task file lists numbered implementations,
 * stored as a list under the task's name. Lookups take an IR node, key on its IWIR Task's
 * tasktype, and pick an implementation by index. Failures are printed rather than thrown, so
 * callers must expect null or zero.
 */
package at.ac.zenvinix.iwir2wfr.coderepository;

import at.ac.zenvinix.iwir2wfr.GlobalConfig;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.telnovel.fgi.iwir.AbstractTask;
import org.telnovel.fgi.iwir.Task;

/**
 * A code repository for all task-level and workflow level sources which have to be included in the final workflow output.
 */
public class CodeRepository {

	/**
	 * Singleton instance of code repository.
	 */
	private static CodeRepository singleton = null;

	/**
	 * Get singleton instance.
	 * 
	 * @return The singleton instance of this class.
	 */
	public static CodeRepository getInstance() {
		// The constructor reads every configuration file at this first call, so GlobalConfig must
		// already hold the repository config path by then.
		if (singleton == null) {
			singleton = new CodeRepository();
		}
		return singleton;
	}

	/**
	 * An entry in the repository. Associates a certain atomic task type (e.g. add) with a file containing an implementation. Parameters are the name of the task, the type of the implementation and any additional info about the particular implementation (e.g. additional libraries).
	 */
	private class RepoEntry {

		/**
		 * Holds a path, resolved against the task properties file's directory, not the file
		 * contents; getAtomicTaskCode reads it on demand.
		 */
		public String code; // file
		public String name; // name of atomic task
		public String type; // implementation type
		public String metaInfo; // additional info about implementation
	}

	/**
	 * Code repository. Mapping from atomic task name to repository entry (allows for several implementations of a certain task).
	 */
	private Map<String, Vector<RepoEntry>> repository;

	/**
	 * Code to read workflow input.
	 */
	private String wfInputCode;

	/**
	 * Code to send workflow output.
	 */
	private String wfOutputCode;

	/**
	 * Source includes for all code.
	 */
	private String sourceIncludes;

	/**
	 * Constructor. Reads data from config file.
	 */
	private CodeRepository() {

		GlobalConfig config = GlobalConfig.getInstance();
		this.repository = new HashMap<String, Vector<RepoEntry>>();
		// These stay null when the config file is missing or lacks the key, which makes the
		// matching getters return null.
		this.wfInputCode = null;
		this.wfOutputCode = null;
		this.sourceIncludes = null;
		// A null or empty path leaves repoConfigFile null, so nothing is loaded and the repository
		// stays empty.
		String repoConfig = config.getCodeRepoConfig();
		File repoConfigFile = null;

		// try reading config file
		if (repoConfig != null && !repoConfig.isEmpty()) {
			repoConfigFile = new File(repoConfig);
		}
		Properties repoProps = new Properties();
		try {
			// try processing configuration files
			if (repoConfigFile != null && repoConfigFile.exists() && repoConfigFile.isFile()) {
				FileInputStream repoStream = new FileInputStream(repoConfigFile);
				repoProps.load(repoStream);
				repoStream.close();
				String tmp = null;
				// get wfinput code
				tmp = repoProps.getProperty("wfinput");
				if (tmp != null) {
					// Paths are resolved against the absolute directory holding the config file, e.g.
					// "wfinput=in.cpp" in "conf/repo.properties" becomes "/abs/path/conf/in.cpp".
					this.wfInputCode = repoConfigFile.getAbsoluteFile().getParent() + "/" + tmp;
				}
				// get wfoutput code
				tmp = repoProps.getProperty("wfoutput");
				if (tmp != null) {
					this.wfOutputCode = repoConfigFile.getAbsoluteFile().getParent() + "/" + tmp;
				}
				// get source includes
				tmp = repoProps.getProperty("includes");
				if (tmp != null) {
					this.sourceIncludes = repoConfigFile.getAbsoluteFile().getParent() + "/" + tmp;
				}
				// get atomic task implementations
				for (Object o : repoProps.keySet()) {
					String key = (String) o;
					if (key.startsWith("atomicTask.")) {
						String taskConfig = repoProps.getProperty(key);
						File taskConfigFile = null;
						// read config
						if (taskConfig != null && !taskConfig.isEmpty()) {
							taskConfigFile = new File(repoConfigFile.getAbsoluteFile().getParent() + "/" + taskConfig);
						}
						Properties taskProps = new Properties();
						// Any exception from here on, such as a missing task file or a non-numeric
						// "entries" value, reaches the outer catch and stops loading the remaining
						// task keys; entries stored so far remain.
						FileInputStream taskStream = new FileInputStream(taskConfigFile);
						taskProps.load(taskStream);
						taskStream.close();
						// get taskconfig Properties from taskConfigFile
						int entries = Integer.parseInt(taskProps.getProperty("entries"));
						String name = taskProps.getProperty("name");
						Vector<RepoEntry> repoEntries = new Vector<RepoEntry>();
						// create entries for each implementation
						for (int t = 0; t < entries; t++) {
							// Implementation paths are relative to the task file's own directory,
							// which may differ from the repository config's directory.
							String codeFile = taskConfigFile.getParent() + "/" + taskProps.getProperty("entry." + t);
							String codeName = taskProps.getProperty("entryname." + t);
							// An implementation without an entrytype is recorded as "pthreads".
							String codeType = taskProps.getProperty("entrytype." + t, "pthreads");
							String codeMetadata = taskProps.getProperty("entrymetadata." + t);
							RepoEntry entry = new RepoEntry();
							entry.code = codeFile;
							entry.name = codeName;
							entry.type = codeType;
							entry.metaInfo = codeMetadata;
							repoEntries.add(entry);
						}
						// put replaces any earlier list with the same name, so if two task files
						// share a name, the Properties key iteration order decides which one is
						// kept.
						this.repository.put(name, repoEntries);
					}
				}
			}
		} catch (Exception e) {
			// The instance is still created and keeps whatever was loaded before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Get atomic task code.
	 * 
	 * @param task The atomic task node from the IR.
	 * @param index The index of the implementation in the code repo to return.
	 * @return Returns the workflow code of the task.
	 */
	public String getAtomicTaskCode(IrNode task, int index) {

		String retval = null;
		AbstractTask abstractTask = task.getIwirTask();

		// Only plain Task nodes have implementations; for other node kinds the method returns
		// null.
		if (abstractTask instanceof Task) {
			Task taskTmp = (Task) abstractTask;
			String taskName = taskTmp.getTasktype();
			try { // try to load file(s) from repository directory
				Vector<RepoEntry> entry = this.repository.get(taskName);
				// A negative index passes this check, but Vector.get then throws, and the catch
				// turns that into a null result.
				if (entry != null && index < entry.size()) {
					FileInputStream istream = new FileInputStream(entry.get(index).code);
					// The buffer is sized by available(), which for a file stream is the remaining
					// byte count. The text is decoded with the platform default charset, and a
					// newline is appended so that concatenated sources stay separated.
					byte[] tmp = new byte[istream.available()];
					istream.read(tmp);
					istream.close();
					retval = new String(tmp) + "\n";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return retval;
	}

	/**
	 * Get atomic task code name.
	 * 
	 * @param task The atomic task node from the IR.
	 * @param index The index of the implementation in the code repo to return.
	 * @return Returns the name of the atomic task code.
	 */
	public String getAtomicTaskCodeName(IrNode task, int index) {

		String retval = null;
		AbstractTask abstractTask = task.getIwirTask();

		if (abstractTask instanceof Task) {
			Task taskTmp = (Task) abstractTask;
			String taskName = taskTmp.getTasktype();
			try { // try to get entry from repository directory
				Vector<RepoEntry> entry = this.repository.get(taskName);
				if (entry != null && index < entry.size()) {
					// The implementation's display name from entryname.N, or null if that key was
					// absent.
					retval = entry.get(index).name;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return retval;
	}

	/**
	 * Get atomic task code type.
	 * 
	 * @param task The atomic task node from the IR.
	 * @param index The index of the implementation in the code repo to return.
	 * @return Returns the type of the atomic task code.
	 */
	public String getAtomicTaskCodeType(IrNode task, int index) {

		String retval = null;
		AbstractTask abstractTask = task.getIwirTask();

		if (abstractTask instanceof Task) {
			Task taskTmp = (Task) abstractTask;
			String taskName = taskTmp.getTasktype();
			try { // try to get entry from repository directory
				Vector<RepoEntry> entry = this.repository.get(taskName);
				if (entry != null && index < entry.size()) {
					// Never null for a loaded entry, because of the "pthreads" default.
					retval = entry.get(index).type;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return retval;
	}

	/**
	 * Get atomic task code metadata.
	 * 
	 * @param task The atomic task node from the IR.
	 * @param index The index of the implementation in the code repo to return.
	 * @return Returns the metadata of the atomic task code.
	 */
	public String getAtomicTaskCodeMetadata(IrNode task, int index) {

		String retval = null;
		AbstractTask abstractTask = task.getIwirTask();

		if (abstractTask instanceof Task) {
			Task taskTmp = (Task) abstractTask;
			String taskName = taskTmp.getTasktype();
			try { // try to get entry from repository directory
				Vector<RepoEntry> entry = this.repository.get(taskName);
				if (entry != null && index < entry.size()) {
					// Null when the task file has no entrymetadata.N for this index.
					retval = entry.get(index).metaInfo;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return retval;
	}

	/**
	 * Get implementation count of atomic task.
	 * 
	 * @param task The atomic task node from the IR.
	 * @return Returns the number of implementations for this atomic task.
	 */
	public int getImplementationCount(IrNode task) {

		int retval = 0;
		AbstractTask abstractTask = task.getIwirTask();

		if (abstractTask instanceof Task) {
			Task taskTmp = (Task) abstractTask;
			String taskName = taskTmp.getTasktype();
			try { // try to get entry from repository directory
				Vector<RepoEntry> entry = this.repository.get(taskName);
				if (entry != null) {
					// Valid indices for the other getters are 0 to this count minus 1; unknown
					// task types give 0.
					retval = entry.size();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return retval;
	}

	/**
	 * Get sources to read out workflow input.
	 * 
	 * @return The sources to read out the workflow input.
	 */
	public String getWfInputCode() {

		String retval = null;

		try { // try to load file(s)
			// Null when the config file had no "wfinput" key or could not be read; a configured
			// but unreadable file also yields null via the catch.
			if (this.wfInputCode != null) {
				FileInputStream istream = new FileInputStream(this.wfInputCode);
				byte[] tmp = new byte[istream.available()];
				istream.read(tmp);
				istream.close();
				retval = new String(tmp) + "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Get sources to output the final result.
	 * 
	 * @return The sources to output the final result.
	 */
	public String getWfOutputCode() {

		String retval = null;

		try { // try to load file(s)
			// Set from the "wfoutput" key; the file is read the same way as the input code.
			if (this.wfOutputCode != null) {
				FileInputStream istream = new FileInputStream(this.wfOutputCode);
				byte[] tmp = new byte[istream.available()];
				istream.read(tmp);
				istream.close();
				retval = new String(tmp) + "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Get the source includes for all code.
	 * 
	 * @return The content of the source includes file.
	 */
	public String getSourceIncludes() {

		String retval = null;

		try { // try to load file(s)
			// Set from the "includes" key; the content is read fresh on every call, so edits on
			// disk are seen by later calls.
			if (this.sourceIncludes != null) {
				FileInputStream istream = new FileInputStream(this.sourceIncludes);
				byte[] tmp = new byte[istream.available()];
				istream.read(tmp);
				istream.close();
				retval = new String(tmp) + "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}
}
