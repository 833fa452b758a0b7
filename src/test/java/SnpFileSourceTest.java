/*
 * Tests the SNP file reading: a tab tokenizer that keeps empty fields and skips by distance,
 * format checks that refuse bad genotype and copy-number files, sample and cell reading, a quoted
 * column reader, and gene look-up. The file helper writes small temporary files for the refusal
 * cases, while Gui.data supplies shared data files. Each reading test calls initDataSource after
 * construction and before asking for samples or genes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The reading rules the loading jobs rest on: the tokenizer's fields, the format checks and the
 * gene look-up.
 */
public class SnpFileSourceTest {

	@Test
	public void tokenizerKeepsEmptyFieldsAndCountsDistances() {
		// The trailing tab yields a final empty field, so this line holds five fields: p, empty,
		// 1.5, x, empty. After the empty field, nextToken(2) skips 1.5 and returns x.
		SNP_simpleTokenizer token = new SNP_simpleTokenizer("p\t\t1.5\tx\t", "\t");
		assertEquals("p", token.nextToken());
		assertEquals("", token.nextToken());
		assertEquals("x", token.nextToken(2));
		assertTrue(token.hasMoreTokens());
		assertEquals("", token.nextToken());
		assertFalse(token.hasMoreTokens());
		// after setText, a distance of 2 is the second field; after field 0, 3 is field 3
		token.setText("a\tb\tc\td");
		assertEquals("b", token.nextToken(2));
		token.setText("a\tb\tc\td");
		token.nextToken();
		assertEquals("d", token.nextToken(3));
		// a distance of 0 still moves on by one
		token.setText("a\tb");
		token.nextToken();
		assertEquals("b", token.nextToken(0));
	}

	private static File file(String text) throws Exception {
		File f = File.createTempFile("snp", ".txt");
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/**
	 * fail throws an AssertionError, which is an Error rather than an Exception, so the catch
	 * below does not swallow it and an accepted file fails the test.
	 */
	private static void refused(File genotype, File copyNumber, String message) {
		try {
			new SnpFileSource(genotype, copyNumber, null, null, null, null, false);
			fail("accepted");
		} catch (Exception e) {
			// Passing the actual message as the assertion text shows it whenever the prefix does
			// not match.
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void formatChecksRefuseBadFiles() throws Exception {
		File genotype = Gui.data("genotype.txt");
		refused(file("id\tS1\nrs1001\t1.5\n"), null, "Invalid genotype file");
		// With the same valid genotype file, the copy numbers 10.5 and lots are both refused,
		// while the whole number 10 below passes.
		refused(genotype, file("id\tS1\nrs1001\t10.5\n"), "Invalid copynumber file");
		refused(genotype, file("id\tS1\nrs1001\tlots\n"), "Invalid copynumber file");
		// No exception is expected here, so the constructor call alone is the check.
		new SnpFileSource(genotype, file("id\tS1\nrs1001\t10\n"), null, null, null, null, false);
	}

	@Test
	public void readsCallsCopyNumbersAndEmptyCells() throws Exception {
		SnpFileSource source = new SnpFileSource(Gui.data("genotype.txt"), Gui.data("copynumber.txt"), null, Gui.data("hmm.txt"), null, null, false);
		source.initDataSource();
		// requested out of file order: the columns are still matched to their samples
		SNP_sample[] samples = source.getSample(new String[] {"S3", "S1"});
		assertEquals("S3", samples[0].sample);
		SNP_sampleInfo first = samples[0].chromosome[0].items[0];
		assertEquals("rs1001", new String(first.info.probeset));
		assertEquals(0, first.snpcall);
		assertEquals(1, samples[1].chromosome[0].items[0].snpcall);
		assertEquals(1.8f, samples[1].chromosome[0].items[0].copy, 0.001f);
		// The hmm copy value is read from hmm.txt, passed as the fourth constructor argument.
		assertEquals(3.0f, samples[0].chromosome[7].items[29].hmmCopy, 0.001f);
		assertEquals(1100, source.getMaximum());
	}

	@Test
	public void emptyCopyNumberCellReadsAsTwo() throws Exception {
		// every genotype row needs a copy number row; rs1002's is empty
		StringBuilder copy = new StringBuilder("id\tS1\n");
		for (String line : Files.readAllLines(Gui.data("genotype.txt").toPath()))
			if (line.startsWith("rs")) copy.append(line.split("\t")[0]).append(line.startsWith("rs1002\t") ? "\t\n" : "\t3.5\n");
		SnpFileSource source = new SnpFileSource(Gui.data("genotype.txt"), file(copy.toString()), null, null, null, null, false);
		source.initDataSource();
		SNP_sampleInfo[] chromosome1 = source.getSample(new String[] {"S1"})[0].chromosome[0].items;
		assertEquals(3.5f, chromosome1[0].copy, 0.001f);
		assertEquals(2.0f, chromosome1[1].copy, 0.001f);
	}

	@Test
	public void columnReaderKeepsLeadingAndQuotedColumnsAndLiteralDelimiters() throws Exception {
		// The leading comma gives an empty first column, and the quote character keeps ,b as one
		// column with its quotes removed.
		ColumnSpecificBufferedReader quoted = new ColumnSpecificBufferedReader(new StringReader(",a,\",b\"\n"), ",", "\"");
		assertArrayEquals(new String[] {"", "a", ",b"}, quoted.readColumns());
		// The pipe is taken literally as the delimiter, so the line splits into two columns and
		// the dot stays inside b.c.
		ColumnSpecificBufferedReader piped = new ColumnSpecificBufferedReader(new StringReader("a|b.c\n"), "|");
		assertArrayEquals(new String[] {"a", "b.c"}, piped.readColumns());
	}

	@Test
	public void geneSearchIgnoresCaseAndFindsNothingForUnknownGenes() throws Exception {
		SnpFileSource source = new SnpFileSource(Gui.data("genotype.txt"), null, null, null, null, null, false);
		source.initDataSource();
		// Tp53 is matched regardless of case and resolves to chromosome 16 in the shared data.
		assertEquals(16, source.findGene("Tp53").chromosome);
		assertNull(source.findGene("NOSUCHGENE"));
	}
}
