/*
 * Opens each screen of the main window's menu and uses it the way a user would, through the same
 * Gui helper and window as the other view tests. The class starts from S1 and S2 loaded. Tests
 * that load other files call Gui.load("S1", "S2") as their last step, so the tests after them find
 * the usual data. The colour test clicks with a real Robot, so it needs a screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens the main window's menu opens, used as a user would on the test data set.
 */
public class MenuTest {

	/**
	 * The draw panel stays the same object across reloads, because loading resets its data instead
	 * of replacing it.
	 */
	static SNP_drawPanel draw;

	@BeforeClass
	public static void open() throws Exception {
		Gui.load("S1", "S2");
		draw = Gui.draw();
	}

	/** Converts every loaded file into the folder. */
	private static void convertAll(File folder) throws Exception {
		// Gui.menu does not wait, and Gui.find then waits for the conversion window to show.
		Gui.menu("Convert to binary files");
		SNP_convertData convert = Gui.find(SNP_convertData.class);
		// Every box is ticked so that each loaded file is converted. OK opens a modal folder
		// choice, so it runs through Gui.later while Gui.chooseFile picks the folder.
		Gui.later(() -> {
			for (JCheckBox box : Gui.all(convert, JCheckBox.class)) box.setSelected(true);
			Gui.button(convert, "OK").doClick();
		});
		Gui.chooseFile(folder);
	}

	@Test
	public void convertedFilesOpenOnTheBinaryTab() throws Exception {
		File folder = Files.createTempDirectory("binary").toFile();
		convertAll(folder);
		assertEquals("Save Successful", Gui.message());
		File geno = new File(folder, "genoTypeBinary.dat");
		// Reopens the program from the four binary files the conversion wrote, with no annotation
		// files.
		Gui.edt(() -> Gui.frame.initializeBinary(geno, new File(folder, "copyBinary.dat"), new File(folder, "expressionBinary.dat"),
				new File(folder, "hmmCopyBinary.dat"), null, null));
		// S3 was not drawn before, so it has to be read from the binary files.
		Gui.pickSamples("S3");
		assertTrue(SNPExpress.dataSource.getBinaryActivated());
		SNP_sample binary = SNPExpress.dataSource.getCachedSample("S3");
		// A separate text-file source serves as the reference. Each SNP of all 23 chromosomes must
		// match it exactly, with a delta of zero, in call, copy number and HMM copy number.
		SnpFileSource text = new SnpFileSource(Gui.data("genotype.txt"), Gui.data("copynumber.txt"), Gui.data("expression.txt"), Gui.data("hmm.txt"), null, null, false);
		text.initDataSource();
		SNP_sample expected = text.getSample(new String[] {"S3"})[0];
		for (int c = 0; c < 23; c++) {
			SNP_sampleInfo[] want = expected.chromosome[c].items, got = binary.chromosome[c].items;
			assertEquals(want.length, got.length);
			for (int i = 0; i < want.length; i++) {
				assertEquals(want[i].snpcall, got[i].snpcall);
				assertEquals(want[i].copy, got[i].copy, 0f);
				assertEquals(want[i].hmmCopy, got[i].hmmCopy, 0f);
			}
		}
		// Expression is read only after the sample is cached and readExpression has run. The check
		// that the value is above zero keeps two empty values from passing as equal.
		text.cacheSample(new String[] {"S3"});
		text.readExpression("S3");
		Float want = text.getProbeSearch().get("1000_at").getExpression("S3");
		assertTrue(want > 0);
		assertEquals(want, SNPExpress.dataSource.getProbeSearch().get("1000_at").getExpression("S3"));
		// a binary copy number file that is gone is reported, and no samples are returned
		SnpFileSource moved = new SnpFileSource(geno, new File(folder, "gone.dat"), null, null, null, null, true);
		moved.initDataSource();
		SNP_sample[][] got = new SNP_sample[1][];
		// getSample shows a modal error and blocks until it is closed, so it runs on its own
		// thread. The array lets that thread hand back its result, and join makes the result
		// visible here.
		Thread read = new Thread(() -> got[0] = moved.getSample(new String[] {"S3"}));
		read.start();
		assertTrue(Gui.message().contains("gone.dat"));
		read.join();
		assertNull(got[0]);
		Gui.load("S1", "S2");
	}

	@Test
	public void conversionKeepsEmptyCellsAndReportsBadRows() throws Exception {
		// S2's copy number and call of rs1002 are empty; one expression row lacks a value
		List<String> copy = Files.readAllLines(Gui.data("copynumber.txt").toPath());
		List<String> calls = Files.readAllLines(Gui.data("genotype.txt").toPath());
		// Index 2 is the rs1002 row, after the header and rs1001. The cells are id, S1, S2, S3,
		// with S2 left empty.
		copy.set(2, "rs1002\t2.0\t\t1.8");
		calls.set(2, "rs1002\tAB\t\tBB");
		List<String> expression = Files.readAllLines(Gui.data("expression.txt").toPath());
		// This row has 2 values where the header has 3 samples.
		expression.add("bad_at\t1.0\t2.0");
		File folder = Files.createTempDirectory("binary").toFile();
		File copyText = new File(folder, "copy.txt"), callText = new File(folder, "calls.txt"), expressionText = new File(folder, "expression.txt");
		Files.write(copyText.toPath(), copy);
		Files.write(callText.toPath(), calls);
		Files.write(expressionText.toPath(), expression);
		Gui.edt(() -> Gui.frame.initialize(callText, copyText, expressionText, null, null, null));
		Gui.pickSamples("S1");
		convertAll(folder);
		String failed = Gui.message();
		// The expression file fails as a whole and writes no binary file, while the other
		// converted files stay in the folder.
		assertTrue(failed, failed.startsWith("Could not convert expression.txt") && failed.endsWith("bad_at has 2 values for 3 samples"));
		assertFalse(new File(folder, "expressionBinary.dat").exists());
		// Loads only the two files that did convert.
		Gui.edt(() -> Gui.frame.initializeBinary(new File(folder, "genoTypeBinary.dat"), new File(folder, "copyBinary.dat"), null, null, null, null));
		Gui.pickSamples("S2", "S3");
		// Index 1 of chromosome index 0 is rs1002.
		SNP_sampleInfo s2 = SNPExpress.dataSource.getCachedSample("S2").chromosome[0].items[1];
		SNP_sampleInfo s3 = SNPExpress.dataSource.getCachedSample("S3").chromosome[0].items[1];
		// S2's empty cells come back as call 3 and copy number 2.0, and S3's BB and 1.8 come back
		// as call 2 and 1.8.
		assertEquals(3, s2.snpcall);
		assertEquals(2.0f, s2.copy, 0f);
		assertEquals(2, s3.snpcall);
		assertEquals(1.8f, s3.copy, 0f);
		Gui.load("S1", "S2");
	}

	/**
	 * Moves the real mouse to the middle of the component, a third of the way down. On the palette
	 * that point has hue 0.5 and lies in the upper half, so saturation is about (h/3)/(h/2) = 2/3
	 * at full brightness. waitForIdle and the empty Gui.edt then let the click's handlers finish.
	 */
	private static void click(JComponent c) throws Exception {
		Point p = c.getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 3);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		Gui.edt(() -> {});
	}

	@Test
	public void colourPickedOnThePaletteRedraws() throws Exception {
		Color before = draw.getColorMap().get(0).currentColor;
		Gui.menu("Colours");
		SNP_color dialog = Gui.find(SNP_color.class);
		JLabel first = Gui.all(dialog, JLabel.class).get(0);
		// Clicking the first label makes it the entry that the palette colour goes to, and the
		// picked colour shows as that label's background.
		click(first);
		click(Gui.all(dialog, SNP_hue.class).get(0));
		Color picked = first.getBackground();
		assertNotEquals(before, picked);
		Gui.edt(() -> Gui.button(dialog, "ok").doClick());
		// Only ok hands the picked colour to the draw panel's first colour entry.
		assertEquals(picked, draw.getColorMap().get(0).currentColor);
	}

	@Test
	public void parametersAreCheckedBeforeTheyRedraw() throws Exception {
		Gui.menu("Parameters");
		SNP_parameters dialog = Gui.find(SNP_parameters.class);
		List<JTextField> fields = Gui.all(dialog, JTextField.class);
		// The first field holds the loss threshold and the second the gain threshold, as the last
		// assertions show.
		Gui.edt(() -> fields.get(0).setText("low"));
		Gui.later(() -> Gui.button(dialog, "ok").doClick());
		assertEquals("Only decimals can be set as parameter", Gui.message());
		Gui.edt(() -> {
			fields.get(0).setText("2.5");
			fields.get(1).setText("2.5");
		});
		Gui.later(() -> Gui.button(dialog, "ok").doClick());
		// Equal thresholds are refused, since the gain threshold must be strictly higher, and the
		// dialog stays open for another try.
		assertEquals("The gain threshold should be higher then the loss threshold", Gui.message());
		assertTrue(dialog.isShowing());
		Gui.edt(() -> {
			fields.get(0).setText("1.2");
			fields.get(1).setText("2.8");
			// Valid values produce no message, so ok runs through Gui.edt and the dialog closes.
			Gui.button(dialog, "ok").doClick();
		});
		assertFalse(dialog.isShowing());
		assertEquals(1.2f, draw.getLossIdent(), 0f);
		assertEquals(2.8f, draw.getGainIdent(), 0f);
	}

	@Test
	public void untickedDetailLeavesTheTooltip() throws Exception {
		Gui.menu("Tooltip details");
		// The tooltip choice is a modal option pane, so the first showing JDialog is that pane.
		JDialog dialog = Gui.find(JDialog.class);
		Gui.edt(() -> {
			for (JCheckBox box : Gui.all(dialog, JCheckBox.class))
				if (box.getText().equals("Show sample ID")) box.setSelected(false);
			Gui.button(dialog, "OK").doClick();
		});
		Gui.edt(() -> {
			Gui.button(Gui.choose(), "Show details on mouseOver").doClick();
			// setInitial before the move puts column 15 back over the first sample's row in the
			// unzoomed view.
			draw.setInitial();
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_MOVED, 0, 0, 15, 50, 0, false));
		});
		String tip = draw.getToolTipText();
		assertTrue(tip, tip.contains("SNP ID: ") && !tip.contains("Sample: "));
		Gui.edt(() -> Gui.button(Gui.choose(), "Show details on mouseOver").doClick());
	}

	@Test
	public void completeSampleDrawsEveryChromosome() throws Exception {
		Gui.menu("Draw complete sample");
		SNP_selectDrawSample dialog = Gui.find(SNP_selectDrawSample.class);
		Gui.edt(() -> {
			// Index 1 is S2, the second of the chosen samples.
			Gui.all(dialog, JList.class).get(0).setSelectedIndex(1);
			Gui.button(dialog, "ok").doClick();
		});
		assertTrue(draw.isWholeSample());
		assertEquals("S2", draw.getVirtualSamples()[0]);
		// one 100-pixel row per chromosome
		assertEquals(10 + 23 * 100 + 10, draw.getImage().getHeight());
		// with a probe annotation whose last probe on chromosome 1 lies mid-chromosome, the
		// pixels past it still have details
		List<String> probes = Files.readAllLines(new File("src/main/resources/HGU133_annotation_2.csv").toPath());
		probes.remove("1001_at\t---\t1\t500\t300000000");
		File probeFile = File.createTempFile("probes", ".txt");
		Files.write(probeFile.toPath(), probes);
		// Reloads with only genotype, expression and the shortened probe annotation.
		Gui.edt(() -> Gui.frame.initialize(Gui.data("genotype.txt"), null, Gui.data("expression.txt"), null, probeFile, null));
		Gui.pickSamples("S1");
		Gui.menu("Draw complete sample");
		SNP_selectDrawSample again = Gui.find(SNP_selectDrawSample.class);
		Gui.edt(() -> {
			Gui.all(again, JList.class).get(0).setSelectedIndex(0);
			Gui.button(again, "ok").doClick();
			Gui.button(Gui.choose(), "Show details on mouseOver").doClick();
			// Columns 10 to 1109 are the 1100 SNP columns of chromosome 1. Any exception while
			// moving over them is rethrown by invokeAndWait and fails the test.
			for (int x = 10; x < 1110; x++)
				draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_MOVED, 0, 0, x, 50, 0, false));
			Gui.button(Gui.choose(), "Show details on mouseOver").doClick();
		});
		Gui.load("S1", "S2");
	}

	@Test
	public void imageIsSavedAsPng() throws Exception {
		File out = File.createTempFile("view", ".png");
		Gui.menu("Save image");
		Gui.chooseFile(out);
		// The file is written on the event thread after approval, so the test polls for up to 100
		// × 50 ms, five seconds, until it is non-empty.
		for (int i = 0; i < 100 && out.length() == 0; i++) Thread.sleep(50);
		BufferedImage saved = ImageIO.read(out);
		// Only the size of the saved image is compared with the drawn image.
		assertEquals(draw.getImage().getWidth(), saved.getWidth());
		assertEquals(draw.getImage().getHeight(), saved.getHeight());
	}
}
