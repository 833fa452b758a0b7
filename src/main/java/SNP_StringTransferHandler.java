import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * This transfers list contents as plain strings; subclasses build the string, insert it and tidy
 * up afterwards.
 */
abstract class SNP_StringTransferHandler extends TransferHandler {
	/**
	 * Bundle up the data for export.
	 */
	protected abstract String exportString(JComponent c);

	/**
	 * Perform the actual import. This assumes that canImport has returned true and so absolutely no checking is required.
	 */
	protected abstract void importString(JComponent c, String str);

	/**
	 * Clean up the state of the component after the export has been handled.
	 */
	protected abstract void cleanup(JComponent c, boolean remove);

	//Create a Transferable to use as the source for a data transfer.
	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(exportString(c));
	}

	public int getSourceActions(JComponent c) {
		// The source allows both copy and move; the drop decides which, and only a move removes
		// the originals.
		return COPY_OR_MOVE;
	}

	//Imports the string data if a supported flavor is offered.
	public boolean importData(JComponent c, Transferable t) {
		if (canImport(c, t.getTransferDataFlavors())) {
			try {
				// Any failure reading the string returns false and nothing is imported.
				String str = (String)t.getTransferData(DataFlavor.stringFlavor);
				importString(c, str);
				return true;
			} catch (Exception e) { return false; }
		} return false;
	}

	//This is called when the data has finished transferring for move mode.
	protected void exportDone(JComponent c, Transferable data, int action) {
		// Cleanup always runs so handler state is reset, but it removes rows only for a MOVE.
		cleanup(c, action == MOVE);
	}

	//This is true if at least one of the flavors is supported.
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.stringFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}
}
