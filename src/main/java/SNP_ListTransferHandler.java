/*
 * Moves or copies selected entries within a JList backed by a DefaultListModel, carrying their
 * text as a newline-joined string. exportString records the selected indices, importString inserts
 * new entries after the drop row, and cleanup later removes the originals on a move, using the
 * insertion point and count stored between those calls.
 */
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * This implements moving contents within a list via drag drop.
 */
class SNP_ListTransferHandler extends SNP_StringTransferHandler {
	private int[] indices = null;
	private int addIndex = -1; //Location where items were added
	private int addCount = 0;  //Number of items added.

	protected String exportString(JComponent c) {
		JList list = (JList)c;
		indices = list.getSelectedIndices();
		Object[] values = list.getSelectedValues();
		
		StringBuffer buff = new StringBuffer();

		for (int i = 0; i < values.length; i++) {
			String val = ((SampleListEntry)values[i]).getText();
			buff.append(val == null ? "" : val);
			if (i != values.length - 1) buff.append("\n");
		}
		return buff.toString();
	}

	protected void importString(JComponent c, String str) {
		JList target = (JList)c;
		DefaultListModel listModel = (DefaultListModel)target.getModel();
		int index = target.getSelectedIndex();

		//Prevent drop onto selection
		if (indices != null && index >= indices[0] - 1 &&
				index <= indices[indices.length - 1]) {
			indices = null;
			return;
		}

		int max = listModel.getSize();
		// With no selection the entries are appended; otherwise they go just after the selected
		// row, capped at the list size.
		if (index < 0) index = max;
		else { index++; if (index > max) index = max; }
		addIndex = index;
		String[] values = str.split("\n");
		addCount = values.length;
		for (int i = 0; i < values.length; i++) listModel.add(index++, new SampleListEntry(values[i]));
	}

	protected void cleanup(JComponent c, boolean remove) {
		if (remove && indices != null) {

			JList source = (JList)c;

			DefaultListModel listModel  = (DefaultListModel)source.getModel();

			if (addCount > 0) {
				for (int i = 0; i < indices.length; i++) {
					// Example: moving rows {3,4} with two entries inserted at 1 shifts them to
					// {5,6}.
					if (indices[i] > addIndex) indices[i] += addCount;
				}
			}

			// Removing from the highest index down keeps the remaining lower indices valid.
			for (int i = indices.length - 1; i >= 0; i--) listModel.remove(indices[i]);
		}
		indices = null;
		addCount = 0;
		addIndex = -1;
	}
}
