/*
 * Drives the main window through its own buttons, slider and mouse events on one loaded data set,
 * and checks the image, zoom, region, search, export and tooltip results. One window serves the
 * whole class: open() loads it once and reset() puts it back before each test, so all tests share
 * one draw panel and one data source. Swing work runs on the event thread through Gui.edt, which
 * waits for it and for the events it queues. Actions that open a modal dialog go through Gui.later
 * instead, and the test thread then waits for that dialog with Gui.message or Gui.chooseFile.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JSlider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main window on the test data set (three samples; S2 has a homozygous run with a
 * loss on chromosome 3), driven through the window's own controls.
 */
public class ChromosomeViewTest {

	/**
	 * The window's single draw panel, looked up once after loading; every test reads and drives
	 * this same object.
	 */
	static SNP_drawPanel draw;

	@BeforeClass
	public static void open() throws Exception {
		// Starts the program if it is not running, opens the test files and draws S1 and S2, so S3
		// is loaded but not shown.
		Gui.load("S1", "S2");
		draw = Gui.draw();
	}

	/** Back to the unzoomed view of chromosome 1. */
	@Before
	public void reset() throws Exception {
		// Full chromosome view is a toggle, so its button is pressed only while the view is on;
		// pressing it otherwise would turn the view on. Slider value 1 is chromosome index 0,
		// since the slider counts from one and getCurrentChromosome from zero. The last call
		// schedules the idiogram box with invokeLater, and the second invokeAndWait inside Gui.edt
		// lets that run before the test starts.
		Gui.edt(() -> {
			if (draw.getLohState()) Gui.button(Gui.choose(), "Full chromosome view").doClick();
			draw.setInitial();
			Gui.all(Gui.choose(), JSlider.class).get(0).setValue(1);
			draw.setSamples(new String[] {"S1", "S2"});
			Gui.frame.redrawVisualChromosome();
		});
	}

	/**
	 * Returns every ARGB value row by row, so Arrays.equals on two results holds only for images
	 * of equal size and identical pixels.
	 */
	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/**
	 * Looks for an exact match with pure red, so a shaded or blended red does not count.
	 */
	private static boolean hasRed(BufferedImage image) {
		for (int p : pixels(image)) if (p == Color.red.getRGB()) return true;
		return false;
	}

	@Test
	public void choosingSamplesDrawsOneRowEach() throws Exception {
		assertTrue(Gui.frame.isVisible());
		// The drawn samples come back in the order they were picked.
		assertArrayEquals(new String[] {"S1", "S2"}, draw.getVirtualSamples());
		BufferedImage image = draw.getImage();
		// 1100 SNPs on chromosome 1 in 1-pixel columns, one 100-pixel row per sample, 10-pixel margins
		assertEquals(1120, image.getWidth());
		assertEquals(220, image.getHeight());
		// the idiogram shows the box over the part in view
		Gui.edt(() -> {});
		// The empty Gui.edt call above runs the invokeLater queued by redrawVisualChromosome, so
		// the idiogram buffer already holds the box when it is checked.
		assertTrue(hasRed(Gui.visual().buffer));
	}

	@Test
	public void sliderChangesChromosome() throws Exception {
		Gui.edt(() -> Gui.all(Gui.choose(), JSlider.class).get(0).setValue(23));
		// Slider value 23 gives index 22: the slider is one-based and the chromosome index
		// zero-based.
		assertEquals(22, draw.getCurrentChromosome());
	}

	@Test
	public void checkBoxesRedrawWithHmmCnvAndGenes() throws Exception {
		// Each box is ticked, the image must change, and the box is then unticked so that the next
		// box and the next test start from the plain view. The box's label is the assertion
		// message, which names the toggle that changed nothing.
		for (String box : new String[] {"Show HMM copy number", "Show Copy Number Variants", "Show genes"}) {
			int[] before = pixels(draw.getImage());
			Gui.edt(() -> Gui.button(Gui.choose(), box).doClick());
			assertFalse(box, java.util.Arrays.equals(before, pixels(draw.getImage())));
			Gui.edt(() -> Gui.button(Gui.choose(), box).doClick());
		}
	}

	@Test
	public void fullChromosomeViewAndBack() throws Exception {
		Gui.edt(() -> Gui.button(Gui.choose(), "Full chromosome view").doClick());
		assertTrue(draw.getLohState());
		// 200 pixels against the normal 220: the view is 20 pixels shorter, which is the size of
		// the two 10-pixel margins.
		assertEquals(200, draw.getImage().getHeight());
		Gui.edt(() -> Gui.button(Gui.choose(), "Full chromosome view").doClick());
		assertFalse(draw.getLohState());
		assertEquals(220, draw.getImage().getHeight());
	}

	@Test
	public void viterbiFindsTheHomozygousRun() throws Exception {
		Gui.edt(() -> Gui.all(Gui.choose(), JSlider.class).get(0).setValue(3));
		// Slider value 3 selects chromosome index 2, and regions holds the run found in that
		// chromosome once it has been drawn.
		SNP_significant s2 = SNPExpress.dataSource.getCachedSample("S2").chromosome[2].regions;
		assertNotNull(s2);
		// the run of homozygous calls spans SNPs 8 to 23 of chromosome 3
		assertTrue(s2.SNPstart <= 9 && s2.SNPend >= 22);
		// S1 has no homozygous run on chromosome 3, so no region is stored for it.
		assertNull(SNPExpress.dataSource.getCachedSample("S1").chromosome[2].regions);
	}

	@Test
	public void pressesZoomAndDefaultViewResets() throws Exception {
		Gui.edt(() -> draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 100, 50, 1, false, MouseEvent.BUTTON1)));
		// A left press zooms in by 0.1 from 1.0 to 1.1, and a right press zooms back out by the
		// same step.
		assertEquals(1.1, draw.getZoom(), 0.001);
		Gui.edt(() -> draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_MASK, 100, 50, 1, false, MouseEvent.BUTTON3)));
		assertEquals(1.0, draw.getZoom(), 0.001);
		Gui.edt(() -> Gui.button(Gui.choose(), "Default view").doClick());
		assertEquals(0.99, draw.getZoom(), 0.001);
		// samples chosen again at that zoom keep the scroll range at the image's size times the zoom
		Gui.menu("Select samples");
		Gui.pickSamples("S1", "S2");
		Gui.edt(() -> draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 100, 50, 1, false, MouseEvent.BUTTON1)));
		// With the zoom at 0.99 the press makes it 1.09, and the width is (int)(1120 * 1.09) =
		// 1220; the assertion reads the zoom back, so it does not depend on that value.
		assertEquals((int) (1120 * draw.getZoom()), draw.getPreferredSize().width);
		// right presses stop at the last step above zero
		for (int i = 0; i < 12; i++)
			Gui.edt(() -> draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_MASK, 100, 50, 1, false, MouseEvent.BUTTON3)));
		// From 1.09, ten right presses of 0.1 reach 0.09. The next step would give -0.01, so the
		// last two presses leave the zoom unchanged.
		assertEquals(0.09, draw.getZoom(), 0.001);
	}

	@Test
	public void regionZoomNeedsTwoSnps() throws Exception {
		int[] before = pixels(draw.getImage());
		Gui.edt(() -> {
			// In region mode a drag from x 110 to x 130 selects columns 100 to 120 past the
			// margin, and the view zooms into them.
			Gui.button(Gui.choose(), "Select region").doClick();
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 110, 50, 1, false, MouseEvent.BUTTON1));
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_MASK, 130, 50, 1, false, MouseEvent.BUTTON1));
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1_MASK, 130, 50, 1, false, MouseEvent.BUTTON1));
		});
		assertTrue(Gui.button(Gui.choose(), "Zoom out").isVisible());
		assertFalse(java.util.Arrays.equals(before, pixels(draw.getImage())));
		Gui.edt(() -> Gui.button(Gui.choose(), "Zoom out").doClick());
		// Zoom out brings the view back to its full 1120-pixel width.
		assertEquals(1120, draw.getImage().getWidth());
		// chromosome 2 has 30 SNPs: a click without a drag is a region of one SNP, refused
		Gui.edt(() -> Gui.all(Gui.choose(), JSlider.class).get(0).setValue(2));
		// Gui.later is used because the refusal opens a modal message. Gui.message waits for it,
		// closes it and returns its text.
		Gui.later(() -> {
			Gui.button(Gui.choose(), "Select region").doClick();
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 25, 50, 1, false, MouseEvent.BUTTON1));
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1_MASK, 25, 50, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals("Please select a region with at least two SNP's", Gui.message());
		// so is a region past the last SNP
		Gui.later(() -> {
			Gui.button(Gui.choose(), "Select region").doClick();
			// Columns 500 to 600 lie past column 39, the last SNP of chromosome 2.
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 500, 50, 1, false, MouseEvent.BUTTON1));
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_MASK, 600, 50, 1, false, MouseEvent.BUTTON1));
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1_MASK, 600, 50, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals("Please select a region with at least two SNP's", Gui.message());
		// the refused region leaves the unzoomed view, which still redraws
		Gui.edt(() -> Gui.button(Gui.choose(), "Show genes").doClick());
		Gui.edt(() -> Gui.button(Gui.choose(), "Show genes").doClick());
		assertEquals(1120, draw.getImage().getWidth());
	}

	@Test
	public void tooltipShowsTheSnpUnderTheMouse() throws Exception {
		Gui.edt(() -> Gui.button(Gui.choose(), "Show details on mouseOver").doClick());
		// Column 15 minus the 10-pixel margin is SNP index 5, which is rs1006 because rs1001 is
		// index 0. Row y 50 lies in the first sample row, which belongs to S1.
		Gui.edt(() -> draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_MOVED, 0, 0, 15, 50, 0, false)));
		String tip = draw.getToolTipText();
		// The tooltip text is read before details are switched off, so the state is restored
		// before the assertion can stop the test.
		Gui.edt(() -> Gui.button(Gui.choose(), "Show details on mouseOver").doClick());
		assertTrue(tip, tip.contains("Sample: S1") && tip.contains("SNP ID: rs1006"));
		// zoomed to all of chromosome 2, the pixels of its first and last SNP have details too
		Gui.edt(() -> {
			Gui.all(Gui.choose(), JSlider.class).get(0).setValue(2);
			// 10 and 39 are the first and last SNP columns of chromosome 2. Any exception while
			// moving over a pixel is rethrown by invokeAndWait, so it fails the test.
			draw.zoomWindow(10, 39);
			Gui.button(Gui.choose(), "Show details on mouseOver").doClick();
			for (int x = 0; x < draw.getWidth(); x++)
				draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_MOVED, 0, 0, x, 50, 0, false));
			Gui.button(Gui.choose(), "Show details on mouseOver").doClick();
			Gui.button(Gui.choose(), "Zoom out").doClick();
		});
	}

	@Test
	public void geneSearchShowsItsChromosomeOrAnError() throws Exception {
		// The first text field of the choose panel is the gene search field.
		List<javax.swing.JTextField> fields = Gui.all(Gui.choose(), javax.swing.JTextField.class);
		Gui.edt(() -> {
			fields.get(0).setText("tp53");
			Gui.button(Gui.choose(), "Search").doClick();
		});
		// The lower-case tp53 still finds the gene, on chromosome index 16, which is chromosome
		// 17.
		assertEquals(16, draw.getCurrentChromosome());
		assertTrue(Gui.button(Gui.choose(), "Remove gene region").isVisible());
		Gui.edt(() -> Gui.button(Gui.choose(), "Remove gene region").doClick());
		assertFalse(Gui.button(Gui.choose(), "Remove gene region").isVisible());
		// searched from the full chromosome view, the controls that view hid come back with it
		Gui.edt(() -> {
			Gui.button(Gui.choose(), "Full chromosome view").doClick();
			fields.get(0).setText("tp53");
			// This search starts from the full chromosome view, and the checks below show that it
			// leaves that view.
			Gui.button(Gui.choose(), "Search").doClick();
		});
		assertFalse(draw.getLohState());
		assertTrue(Gui.button(Gui.choose(), "Show Copy Number Variants").isVisible());
		assertTrue(Gui.button(Gui.choose(), "Export selected data").isVisible());
		Gui.edt(() -> Gui.button(Gui.choose(), "Remove gene region").doClick());
		Gui.edt(() -> fields.get(0).setText("NOSUCHGENE"));
		// Gui.later is used because the error is a modal message.
		Gui.later(() -> Gui.button(Gui.choose(), "Search").doClick());
		assertEquals("The gene has not been found", Gui.message());
		// A failed search leaves the chromosome where the last search put it.
		assertEquals(16, draw.getCurrentChromosome());
	}

	@Test
	public void exportWritesTheSelectedSnps() throws Exception {
		File out = File.createTempFile("export", ".txt");
		// pixels 10 to 14 are SNPs 0 to 4 of chromosome 1
		Gui.later(() -> draw.exportWindow(10, 14));
		Gui.chooseFile(out);
		assertEquals("Save Successful", Gui.message());
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("Sample\tProbe_set_id\tChromosome\tLocation\tCytoband\tAssociated gene\tGenotype\tCopy number\tInferred LOH\tGene forward\tGene reverse", lines.get(0));
		assertEquals(11, lines.size());
		// A limit of -1 keeps trailing empty fields, so empty gene columns still count toward the
		// 11 columns.
		String[] first = lines.get(1).split("\t", -1);
		assertEquals("S1", first[0]);
		assertEquals("rs1001", first[1]);
		assertEquals("1", first[2]);
		assertEquals("AB", first[6]);
		assertEquals(11, first.length);
		assertTrue(lines.get(6).startsWith("S2\trs1001\t"));
		// on chromosome 17 the third SNP lies in TP53 (reverse strand), for every sample
		Gui.edt(() -> Gui.all(Gui.choose(), JSlider.class).get(0).setValue(17));
		Gui.later(() -> draw.exportWindow(10, 13));
		Gui.chooseFile(out);
		assertEquals("Save Successful", Gui.message());
		lines = Files.readAllLines(out.toPath());
		assertTrue(lines.get(3), lines.get(3).startsWith("S1\trs2553\t") && lines.get(3).endsWith("\tTP53"));
		assertTrue(lines.get(7), lines.get(7).startsWith("S2\trs2553\t") && lines.get(7).endsWith("\tTP53"));
		// a region past the last SNP snaps to it
		Gui.later(() -> draw.exportWindow(500, 600));
		Gui.chooseFile(out);
		assertEquals("Save Successful", Gui.message());
		lines = Files.readAllLines(out.toPath());
		// The snapped region holds one SNP, so the file has a header plus one line per sample.
		assertEquals(3, lines.size());
		assertTrue(lines.get(2), lines.get(2).startsWith("S2\trs2580\t"));
	}

	@Test
	public void ctrlClickListsTheLinksUnderTheMouse() throws Exception {
		Gui.edt(() -> {
			Gui.all(Gui.choose(), JSlider.class).get(0).setValue(17);
			// the third SNP of chromosome 17 lies in TP53
			draw.dispatchEvent(new MouseEvent(draw, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.CTRL_MASK | MouseEvent.BUTTON1_MASK, 12, 50, 1, false, MouseEvent.BUTTON1));
		});
		List<String> links = new java.util.ArrayList<String>();
		for (javax.swing.JLabel label : Gui.all(Gui.choose(), javax.swing.JLabel.class))
			if (label.getText().contains("<a href")) links.add(label.getText().replaceAll("<[^>]*>", ""));
		assertEquals(java.util.Arrays.asList("rs2553", "TP53", "1041_s_at", "TP53"), links);
		// url is private, so it is read through reflection. Each entry belongs to the link label
		// at the same index: SNP, gene, probe set, gene.
		java.lang.reflect.Field field = SNP_choosePanel.class.getDeclaredField("url");
		field.setAccessible(true);
		assertArrayEquals(new String[] {"http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=snp&cmd=search&term=rs2553",
				"http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=omim&cmd=search&term=TP53",
				"http://www.ensembl.org/Homo_sapiens/searchview?species=Homo_sapiens;idx=OligoProbe;q=1041_s_at",
				"http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=omim&cmd=search&term=TP53"}, (String[]) field.get(Gui.choose()));
	}
}
