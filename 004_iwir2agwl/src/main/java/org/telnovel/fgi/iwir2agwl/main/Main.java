package org.telnovel.fgi.iwir2agwl.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.askalon.agwl.cgwd.activity.CGWDWorkflow;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.NotWellFormedException;

/**
 * Main class for the compilation process.
 */
public class Main {

	/**
	 * Convert from IWIR file to AGWL file.
	 * 
	 * @param args
	 *            first: args[0] = IWIR file; second: args[1] = AGWL file
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("Wrong number of parameters!!! Usage:\n\tjava -jar iwir2agwl.jar"
					+ " <iwir-file> <agwl-file>");
			return;
		}
		System.out.println("Start translation IWIR to AGWL");
		System.out.println("Read IWIR file '" + args[0] + "'");
		IWIR iwir;
		try {
			iwir = new IWIR(new File(args[0]));
		} catch (FileNotFoundException fnfe) {
			System.out.println("FileNotFoundException while reading IWIR file: " + fnfe.getMessage());
			return;
		} catch (NotWellFormedException nwfe) {
			System.out.println("NotWellFormedException while reading IWIR file: " + nwfe.getMessage());
			return;
		}
		System.out.println("...translate...");
		CGWDWorkflow agwl;
		// The compiler signals faults with unchecked exceptions and AssertionErrors; the message is
		// printed instead of a stack trace.
		try {
			agwl = IWIRCompiler.compile(iwir);
		} catch (RuntimeException | AssertionError e) {
			System.out.println("ERROR! Exception while translating from IWIR to AGWL:\n" + e.getMessage());
			return;
		}
		System.out.println("Write AGWL file '" + args[1] + "'");
		try {
			Files.write(Paths.get(args[1]), agwl.toXml().getBytes(StandardCharsets.UTF_8));
		} catch (IOException ioe) {
			System.out.println("IOException while writing AGWL file: " + ioe.getMessage());
			return;
		}
		System.out.println("Done!");
	}
}
