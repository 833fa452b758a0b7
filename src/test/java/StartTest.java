import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Start: the data dialog shows before the main window, and a load that fails shows its message
 * and brings the dialog back.
 */
public class StartTest {

	@Test
	public void dialogFirstAndBackAfterAFailedLoad() throws Exception {
		Gui.start();
		OpenDataSourceDialog dialog = Gui.find(OpenDataSourceDialog.class);
		File bad = File.createTempFile("genotype", ".txt");
		Files.write(bad.toPath(), "id\tS1\nrs1001\t2.0\n".getBytes());
		Gui.later(() -> {
			Gui.frame.initialize(bad, null, null, null, null, null);
			dialog.setVisible(false);
		});
		assertTrue(Gui.message().startsWith("Invalid genotype file"));
		assertTrue(Gui.find(OpenDataSourceDialog.class).isShowing());
		assertFalse(Gui.frame.isVisible());
	}
}
