/* Test of the stand-in for the AGWL library (parser and writer). */
package org.askalon.agwl.cgwd;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class CGWDParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void roundTripsEveryActivityKind() throws Exception {
		File file = new File(getClass().getResource("/every-kind.agwl").toURI());
		CGWDParser parser = new CGWDParser();
		parser.parseCGWDFile(file.getPath());
		String written = parser.getCGWDWorkflow().toXml();
		assertEquals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), written);

		File again = tmp.newFile("again.agwl");
		Files.write(again.toPath(), written.getBytes(StandardCharsets.UTF_8));
		parser = new CGWDParser();
		parser.parseCGWDFile(again.getPath());
		assertEquals(written, parser.getCGWDWorkflow().toXml());
	}

	@Test(expected = IOException.class)
	public void missingFileGivesIOException() throws Exception {
		new CGWDParser().parseCGWDFile(new File(tmp.getRoot(), "missing.agwl").getPath());
	}

	@Test(expected = SAXException.class)
	public void malformedFileGivesSAXException() throws Exception {
		File bad = tmp.newFile("bad.agwl");
		Files.write(bad.toPath(), "<cgwd name=\"x\"><cgwdBody></cgwd>".getBytes(StandardCharsets.UTF_8));
		new CGWDParser().parseCGWDFile(bad.getPath());
	}
}
