/*
 * Runs the whole compile: it reads settings from the arguments, loads the IWIR workflow from the
 * input file, builds the IR program from it, optionally prints that IR, and then writes the header
 * and source files. Both generators take their output paths from the shared GlobalConfig, so
 * parsing the arguments must come first.
 */
package at.ac.zenvinix.iwir2wfr;

import at.ac.zenvinix.iwir2wfr.codegenerator.HeaderFileGenerator;
import at.ac.zenvinix.iwir2wfr.codegenerator.SourceFileGenerator;
import at.ac.zenvinix.iwir2wfr.coderepository.CodeRepository;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;
import at.ac.zenvinix.iwir2wfr.utils.PrintIR;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.NotWellFormedException;

/**
 * Main class of the compiler
 */
public class IWIR2WFRcompiler {

	/** compiler entry point */
	public static void main(String[] args) {

		// init global config instance
		GlobalConfig config = GlobalConfig.getInstance();
		if (!config.parseCommandLine(args)) {
			System.out.println("usage: IWIR2WFRcompiler -i <iwir-file> -o <output-base> [-repoconfig <file>] [-printir] [-skipmain]");
			System.exit(1);
		}

		// parse the IWIR description
		IWIR iwir = null;
		// A missing or malformed input file ends the process with exit code 1 before any output is
		// written.
		try {
			iwir = new IWIR(config.getInputFile());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (NotWellFormedException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		//load code repository
		CodeRepository.getInstance();
		
		// parse the IWIR and generate the IR
		IrProgram program = new IrProgram();
		program.analyseIwirProgram(iwir);

		// print IR if requested
		if (config.isPrintIr()) {
			PrintIR.printIR(System.out, program);
		}

		try {
			// generate header file
			HeaderFileGenerator.generateHeaderFile(program);
			// generate source file
			SourceFileGenerator.generateSourceFile(program);
		}
		catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
