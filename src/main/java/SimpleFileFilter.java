/*
 * Swing file-chooser filter that accepts every directory plus files whose lowercased extension
 * appears in a list, and builds a description that lists those extensions.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class SimpleFileFilter extends FileFilter {

	private List<String> extensionList = new ArrayList<String>();
	private String description = null;

	public SimpleFileFilter(final String extension, final String description) {
		if (extension != null) {
			addExtension(extension);
		}
		if (description != null) {
			setDescription(description);
		}
	}

	/**
	 * The array must not be null; a null description is allowed and yields a description of just
	 * the extension list.
	 */
	public SimpleFileFilter(final String[] extensions, final String description) {
		for (int i = 0; i < extensions.length; i++) {
			addExtension(extensions[i]);
		}
		setDescription(description);
	}

	@Override
	public boolean accept(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				return true;
			}
			// The file's extension is lowercased before comparison but added extensions are stored
			// as given, so an extension containing uppercase letters never matches.
			if (getExtension(file) != null) {
				if (extensionList.contains(getExtension(file))) {
					return true;
				}
			}
		}
		return false;
	}

	private String getExtension(File file) {
		if (file != null) {
			String filename = file.getName();
			int i = filename.lastIndexOf('.');
			// Rejects a dot at position 0 or at the end, so ".profile" and "data." have no
			// extension.
			if (i > 0 && i < filename.length() - 1) {
				return filename.substring(i + 1).toLowerCase();
			}
		}
		return null;
	}

	public void addExtension(String extension) {
		if (extension != null) {
			extensionList.add(extension);
		}
	}

	/**
	 * For example description "Text" with extensions txt and csv gives "Text (.txt, .csv)"; a null
	 * description gives "(.txt, .csv)".
	 */
	@Override
	public String getDescription() {
		String description = (this.description == null ? "(" : this.description
				+ " (");
		boolean first = true;
		for (String extension : extensionList) {
			if (first) {
				first = false;
			} else {
				description += ", ";
			}
			description += "." + extension;
		}
		return description + ")";
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
