/*
 * Holds the compiler's run settings in one shared, lazily created instance. parseCommandLine fills
 * it from the arguments, and the rest of the program reads it through the getters. The -i and -o
 * options are required, and two output files are derived from -o by appending ".h" and ".cpp". The
 * skipmain and printir flags are true only when present, and the repository config stays null
 * unless given. Every field starts null or false, so parsing must happen before the getters are
 * used.
 */
package at.ac.zenvinix.iwir2wfr;

import java.io.File;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class GlobalConfig {

	/** singleton instance */
	private static GlobalConfig singleton = null;

	/** getter for singleton */
	public static GlobalConfig getInstance() {
		// The object is created on the first call and the same one is returned afterwards, so
		// every caller sees the values set by parseCommandLine.
		if (GlobalConfig.singleton == null) {
			singleton = new GlobalConfig();
		}
		return singleton;
	}

	/** private constructor -> singleton */
	private GlobalConfig() {
	}

	/** the input file name given via command line */
	private String inputFileName = null;
	/** the input file given via command line */
	private File inputFile = null;
	/** the header and source file name */
	private String outputFileBaseName = null;
	/** the header file */
	private File outputFileHeader = null;
	/** the source file */
	private File outputFileSource = null;

	/** config flag */
	private boolean skipmain = false;
	/** config flag */
	private boolean printir = false;
	/** config: name of the code repository configuration file */
	private String codeRepoConfig = null;

	/**
	 * Returns false when parsing fails or when -i or -o is missing, and true otherwise. Fields
	 * assigned before an early return keep their values; for example, a missing -o leaves
	 * inputFile set but both output files null.
	 */
	public boolean parseCommandLine(String[] args) {
		Options options = new Options();
		options.addOption("i", true, "input file");
		options.addOption("o", true, "output file");
		options.addOption("skipmain", false, "skip main");
		options.addOption("printir", false, "print ir");
		options.addOption("repoconfig", true, "code repository config file");

		CommandLineParser parser = new BasicParser();
		try {
			CommandLine cmd = parser.parse(options, args);
			this.inputFileName = cmd.getOptionValue("i");
			if (this.inputFileName == null) {
				return false;
			}
			this.inputFile = new File(this.inputFileName);

			this.outputFileBaseName = cmd.getOptionValue("o");
			if (this.outputFileBaseName == null) {
				return false;
			}

			// For example, "-o build/app" yields build/app.h and build/app.cpp.
			this.outputFileHeader = new File(this.outputFileBaseName + ".h");
			this.outputFileSource = new File(this.outputFileBaseName + ".cpp");

			this.skipmain = cmd.hasOption("skipmain");
			this.printir = cmd.hasOption("printir");

			if (cmd.hasOption("repoconfig")) {
				this.codeRepoConfig = cmd.getOptionValue("repoconfig");
			}

		} catch (ParseException e) {
			// A malformed argument list, such as -i with no value, prints the trace and reports
			// false instead of propagating the exception.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// ----- getters and setters -----
	public String getInputFileName() {
		return inputFileName;
	}

	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}

	public File getInputFile() {
		return inputFile;
	}

	public void setInputFile(File inputFile) {
		this.inputFile = inputFile;
	}

	public String getOutputFileBaseName() {
		return outputFileBaseName;
	}

	public void setOutputFileBaseName(String outputFileBaseName) {
		this.outputFileBaseName = outputFileBaseName;
	}

	public File getOutputFileHeader() {
		return outputFileHeader;
	}

	public void setOutputFileHeader(File outputFileHeader) {
		this.outputFileHeader = outputFileHeader;
	}

	public File getOutputFileSource() {
		return outputFileSource;
	}

	public void setOutputFileSource(File outputFileSource) {
		this.outputFileSource = outputFileSource;
	}

	public boolean isSkipmain() {
		return skipmain;
	}

	public void setSkipmain(boolean skipmain) {
		this.skipmain = skipmain;
	}

	public boolean isPrintIr() {
		return printir;
	}

	public void setPrintIr(boolean printir) {
		this.printir = printir;
	}
	
	public String getCodeRepoConfig() {
		return codeRepoConfig;
	}
}
