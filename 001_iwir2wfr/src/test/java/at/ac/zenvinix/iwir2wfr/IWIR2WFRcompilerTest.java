/*
 * The tests launch the compiler as a child process through run, which keeps the merged console
 * text in output and returns the exit code. compile wraps run with the standard -i and -o
 * arguments for the wf.iwir resource, requires exit code 0, and returns the written header and
 * source joined. The tests then look for fragments of generated code, the printed IR, or the exit
 * code and usage text for bad arguments.
 */
package at.ac.zenvinix.iwir2wfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the compiler as a user does, in a JVM of its own (it keeps its settings in singletons and
 * ends with System.exit on errors), and reads the files it writes.
 */
public class IWIR2WFRcompilerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds stdout and stderr of the last run, and serves as the assertion message so a failed
	 * exit code shows what the compiler printed.
	 */
	private String output;

	private int run(File dir, String... args) throws Exception {
		// The child uses this JVM's java binary and class path, so it loads the same compiler
		// classes the test was built against.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), IWIR2WFRcompiler.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one read drain both streams, and reading to the end
		// before waitFor keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	private String resource(String name) {
		// Resolved against the test's working directory and made absolute, because the child runs
		// in a different directory.
		return new File("src/test/resources/" + name).getAbsolutePath();
	}

	private String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private String compile(String... extra) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("-i", resource("wf.iwir"), "-o", new File(tmp.getRoot(), "wf").getPath()));
		args.addAll(Arrays.asList(extra));
		assertEquals(output, 0, run(tmp.getRoot(), args.toArray(new String[0])));
		// Tests search the joined text, so they pass whichever of the two files holds a fragment.
		return read(new File(tmp.getRoot(), "wf.h")) + read(new File(tmp.getRoot(), "wf.cpp"));
	}

	@Test
	public void compilesBlockWithAtomicTaskAndMain() throws Exception {
		String code = compile();
		assertTrue(code.contains("#ifndef WF_H"));
		assertTrue(code.contains("WFR_PORT_STRUCT( main_in"));
		assertTrue(code.contains("WFR_PORT_STRUCT( a_out"));
		assertTrue(code.contains("WFR_WORKFLOW(workflow, \"demo\""));
		assertTrue(code.contains("WFR_ACTIVITY_IMPLEMENTATIONS( aImplementations"));
		assertTrue(code.contains("int main(int argc, char** argv)"));
		// This second run writes to the same files, replacing the first output.
		assertFalse(compile("-skipmain").contains("int main("));
	}

	@Test
	public void turnsConditionsIntoCpp() throws Exception {
		String code = compile();
		assertTrue(code, code.contains("if (sin->v.getValue() > 1 && !(sin->v.getValue() == 3))"));
		assertTrue(code, code.contains("sin->n.getValue() < 10"));
	}

	@Test
	public void stepsBufferVariablesOfLoopPorts() throws Exception {
		String code = compile();
		int hook = code.indexOf("WFR_LOOPITERATION_HOOK(sum");
		// Limits the checks to the text between the loop hook and the next EPILOG; if the hook is
		// absent, indexOf gives -1 and substring throws.
		String forHook = code.substring(hook, code.indexOf("EPILOG", hook));
		assertTrue(forHook, forHook.contains("WFR_CHILD_OUTBUFFER_GET(a1in") && forHook.contains("WFR_CHILD_OUTBUFFER_GET(a2in"));
		// the body's result of one iteration is the loop port's value for the next
		assertTrue(forHook, forHook.contains("portbuffer_copy(sin->q, a2in->out2, sin->q.getNextIterationID())"));
		assertTrue(code, code.contains("portbuffer_copy(sin->n, a1in->out, sin->n.getNextIterationID())"));
	}

	@Test
	public void ifOutputReadsTheBufferOfTheBranchThatRan() throws Exception {
		String code = compile();
		// (?s) lets . match newlines, so matches can span the whole generated code.
		assertTrue(code, code.matches("(?s).*== 1\\) \\{\n\t\tWFR_CHILD_OUTBUFFER_GET\\(a1out, e_out, a1, \\d+, 1\\);.*"));
	}

	@Test
	public void pastesRepositoryCodeWithConfigNamedWithoutFolder() throws Exception {
		File dir = new File(resource("repo.properties")).getParentFile();
		// Running inside the resource folder makes the relative input and config names resolve
		// there.
		assertEquals(output, 0, run(dir, "-i", "wf.iwir", "-o", new File(tmp.getRoot(), "wf").getPath(), "-repoconfig", "repo.properties"));
		String cpp = read(new File(tmp.getRoot(), "wf.cpp"));
		assertTrue(cpp, cpp.contains("sout->out = sin->in * 2;"));
		assertTrue(cpp, cpp.contains("wfInput.x = 21;"));
	}

	@Test
	public void printsIr() throws Exception {
		compile("-printir");
		assertTrue(output, output.contains("Node-Name: main"));
		assertTrue(output, output.contains("Node-Name: check"));
	}

	@Test
	public void missingInputGivesUsage() throws Exception {
		assertEquals(1, run(tmp.getRoot(), "-o", "wf"));
		assertTrue(output, output.startsWith("usage: IWIR2WFRcompiler"));
	}

	@Test
	public void failedWriteEndsWithError() throws Exception {
		// The missing folder under the temporary root makes the write fail, which must end with
		// exit code 1.
		assertEquals(1, run(tmp.getRoot(), "-i", resource("wf.iwir"), "-o", "missing/wf"));
	}
}
