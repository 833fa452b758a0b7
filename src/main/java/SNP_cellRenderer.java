import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each SampleListEntry of the sample lists by its text.
 */
class SNP_cellRenderer extends DefaultListCellRenderer{

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
		return super.getListCellRendererComponent(list, ((SampleListEntry)value).getText(), index, isSelected, cellHasFocus);
	}
}
