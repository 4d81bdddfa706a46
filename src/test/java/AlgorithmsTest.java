import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job through {@link Algorithms#main(String[])} on sample files written under a
 * temporary "generalization/" folder, so that the outputs stay out of the working directory.
 */
public class AlgorithmsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the files, runs main and returns what it printed.
	 * 
	 * @param algorithm the algorithm name
	 * @param positive the lines of the positive file
	 * @param negative the lines of the negative file
	 * @param negativeName the name of the negative file
	 */
	private String run(String algorithm, String positive, String negative, String negativeName) throws Exception {
		File dir = new File(tmp.getRoot(), "generalization");
		dir.mkdirs();
		File alphabet = new File(dir, "alphabet.txt");
		Files.writeString(alphabet.toPath(), "a\n");
		File pos = new File(dir, "positive.txt");
		Files.writeString(pos.toPath(), positive);
		File neg = new File(dir, negativeName);
		Files.writeString(neg.toPath(), negative);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes everything main prints reach the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			Algorithms.main(new String[] {algorithm, alphabet.getPath(), pos.getPath(), neg.getPath()});
		} finally {
			// Restored in finally so that a failing main does not leave later tests printing into
			// a dead buffer.
			System.setOut(out);
		}
		return buffer.toString();
	}

	/**
	 * Odd numbers of a: "a" and "a a a" are positive, "a a" is negative, so the learnt automaton
	 * has two states and classifies every sample right.
	 * 
	 * @param algorithm the algorithm name
	 * @param states the line that gives the size
	 */
	private void learnsOddA(String algorithm, String states) throws Exception {
		String printed = run(algorithm, "a\na a a\n", "a a\n", "negative1.txt");
		assertTrue(printed, printed.contains(states + "2\n"));
		// A misclassified sample is reported as "The automaton accepts ...", so no "accept" means
		// none was wrong.
		assertFalse(printed, printed.contains("accept"));
		// The "1" comes from the number in "negative1.txt".
		assertWritten(algorithm, "1");
	}

	/**
	 * Checks the DOT automaton file and the time file that a job wrote.
	 * 
	 * @param algorithm the algorithm's folder
	 * @param suffix the suffix of the file names
	 */
	private void assertWritten(String algorithm, String suffix) throws Exception {
		File folder = new File(tmp.getRoot(), "generalization/" + algorithm);
		assertTrue(Files.readString(new File(folder, "automaton" + suffix + ".txt").toPath()).startsWith("digraph"));
		assertTrue(Files.readString(new File(folder, "time" + suffix + ".txt").toPath()).endsWith(" ms"));
	}

	@Test
	public void mdlGeneralisesPositiveSamples() throws Exception {
		// With no negative samples, MDL merges all of a* into one accepting state.
		String printed = run("MDL", "a\na a\na a a\n", "", "negative1.txt");
		assertTrue(printed, printed.contains("Number of states 1\n"));
		assertFalse(printed, printed.contains("accept"));
		// MDL's file names carry no number, although the negative file is still "negative1.txt".
		assertWritten("MDL", "");
	}

	@Test
	public void edsmLearnsSamples() throws Exception {
		learnsOddA("EDSM", "Number of states ");
	}

	@Test
	public void rpniLearnsSamples() throws Exception {
		learnsOddA("RPNI", "Number of states ");
	}

	@Test
	public void lstarLearnsSamples() throws Exception {
		learnsOddA("LSTAR", "Size: ");
	}

	@Test
	public void lstarReportsWordInBothSamples() throws Exception {
		// The oracle answers true for a positive word first, so "a" is accepted although negative.
		String printed = run("LSTAR", "a\n", "a\n", "negative1.txt");
		assertTrue(printed, printed.contains("The automaton accepts a\n"));
	}

	@Test
	public void outputsGoBesidePositiveFileNamedAfterNegativeFile() throws Exception {
		run("RPNI", "a\n", "a a\n", "neg7.txt");
		File folder = new File(tmp.getRoot(), "generalization/RPNI");
		String[] names = folder.list();
		// File.list gives no set order, so the names are sorted before comparing.
		Arrays.sort(names);
		// Only the digits of "neg7.txt" go into the names, and nothing else is written there.
		assertEquals("[automaton7.txt, time7.txt]", Arrays.toString(names));
	}
}
