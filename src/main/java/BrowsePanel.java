/*
 * Shows a text field beside a Browse button for picking one file and keeps the picked file in
 * dataFile. The file comes from the button's chooser dialog, from setFile, or from the field's
 * text when getFile is first called. After an approved pick, the chooser's current directory goes
 * to the owning dialog through setCur.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * BrowsePanel
 * Template for chosing a file and storing it to be used elsewhere
 *
 */
public class BrowsePanel extends JPanel implements ActionListener,
		Serializable {
	private JTextField fileField;
	private JButton browseButton;
	private File dataFile;
	private JFileChooser chooser;

	/**
	 * The owner dialog; actionPerformed calls its setCur after every approved pick, so it must not
	 * be null if the button is used.
	 */
	private OpenDataSourceDialog dialog = null;

	public BrowsePanel(OpenDataSourceDialog dialog) {
		this.dialog = dialog;
		setLayout(new BorderLayout());
		dataFile = null;
		chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileField = new JTextField(20);
		browseButton = new JButton("Browse...");
		browseButton.addActionListener(this);
		add(fileField, BorderLayout.CENTER);
		add(browseButton, BorderLayout.EAST);
	}

	/**
	 * With a file stored, this returns that file's own path, not its parent's; otherwise it
	 * returns the chooser's current directory.
	 */
	public String getDirectory() {
		return dataFile == null ? chooser.getCurrentDirectory().getPath()
				: dataFile.getPath();
	}

	public File getFile() {
		// if no file specified return the default path into a file
		if (dataFile == null) {
			// The File built here is cached, so text typed later is ignored until setFile,
			// setDefaultText or the Browse button resets dataFile.
			if (fileField.getText().equals("")) {
				return null;
			} else {
				dataFile = new File(fileField.getText());
			}
		}
		return dataFile;
	}

	/**
	 * @param dir
	 *            the directory to set
	 */
	public void setDirectory(String dir) {
		if (dir == null) {
			chooser.setCurrentDirectory(null);
		} else {
			chooser.setCurrentDirectory(new File(dir));
		}
	}

	public void setFile(File f) {
		dataFile = f;
		if (dataFile == null) {
			fileField.setText("");
		} else {
			fileField.setText(dataFile.getAbsolutePath());
			chooser.setCurrentDirectory(f);
		}
	}

	public void setDefaultText(String t) {
		// Clearing the stored file makes the next getFile build its result from this text.
		dataFile = null;
		fileField.setText(t);
	}

	public void addFileFilter(FileFilter f) {
		chooser.addChoosableFileFilter(f);
	}

	/**
	 * Filters added earlier through addFileFilter stay on the old chooser and are not carried
	 * over.
	 */
	public void setFileChooser(JFileChooser chooser) {
		this.chooser = chooser;
		this.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	}

	public JFileChooser getFileChooser() {
		return chooser;
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == browseButton) {
			int returnVal = chooser.showOpenDialog(null);
			// A cancel or an error clears both the stored file and the field.
			if (returnVal == JFileChooser.CANCEL_OPTION
					|| returnVal == JFileChooser.ERROR_OPTION) {
				dataFile = null;
				fileField.setText("");
			} else {
				dataFile = chooser.getSelectedFile();
				fileField.setText(dataFile.getAbsolutePath());
				dialog.setCur(chooser.getCurrentDirectory());
			}
		}
	}

}
