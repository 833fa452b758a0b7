import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as main does, loads the test data set through the data dialog's
 * call, and finds and answers windows the way a user would.
 */
class Gui {
	static final String DATA = "src/test/resources/data/";
	static SNP_draw frame;

	static File data(String name) {
		return new File(DATA + name);
	}

	/** Starts the program once; the data dialog is showing and the main window is not. */
	static synchronized SNP_draw start() throws Exception {
		if (frame == null) {
			new Thread(() -> SNPExpress.main(new String[0])).start();
			frame = (SNP_draw) find(OpenDataSourceDialog.class).getOwner();
		}
		return frame;
	}

	/** Opens the test data set as the dialog's Open does, then chooses samples and presses Ok. */
	static void load(String... samples) throws Exception {
		start();
		if (frame.isVisible()) menu("Open data source");
		OpenDataSourceDialog dialog = find(OpenDataSourceDialog.class);
		edt(() -> {
			frame.initialize(data("genotype.txt"), data("copynumber.txt"), data("expression.txt"), data("hmm.txt"), null, null);
			dialog.setVisible(false);
		});
		pickSamples(samples);
	}

	/** Drags the samples to the chosen list of the open sample choice and presses Ok. */
	static void pickSamples(String... samples) throws Exception {
		SNP_selectSamples select = find(SNP_selectSamples.class);
		edt(() -> {
			DefaultListModel model = (DefaultListModel) all(select, JList.class).get(1).getModel();
			for (String s : samples) model.addElement(new SampleListEntry(s));
			button(select, "Ok").doClick();
		});
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Runs r on the event thread without waiting, for actions that open a modal dialog. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Waits for a showing window of this type. */
	static <T extends Window> T find(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getName());
	}

	/** Waits for a message dialog, closes it and returns its message. */
	static String message() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<JOptionPane> panes = all((JDialog) w, JOptionPane.class);
					if (!panes.isEmpty()) {
						String text = String.valueOf(panes.get(0).getMessage());
						edt(() -> w.dispose());
						return text;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message");
	}

	/** Waits for a file dialog and approves the given file in it. */
	static void chooseFile(File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JFileChooser.class).isEmpty()) {
					JFileChooser chooser = all((JDialog) w, JFileChooser.class).get(0);
					edt(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file dialog");
	}

	static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text);
	}

	/** Picks a menu entry of the main window, without waiting, as it may open a modal dialog. */
	static void menu(String text) {
		javax.swing.JMenuBar bar = frame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (Component item : bar.getMenu(m).getMenuComponents())
				if (text.equals(((AbstractButton) item).getText())) {
					later(() -> ((AbstractButton) item).doClick());
					return;
				}
		throw new AssertionError("no menu entry " + text);
	}

	static SNP_drawPanel draw() {
		return all(frame, SNP_drawPanel.class).get(0);
	}

	static SNP_choosePanel choose() {
		return (SNP_choosePanel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
	}

	static SNP_visualChromosome visual() {
		return (SNP_visualChromosome) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
	}
}
