/*
 * Frame that lists every sample of the shared data source in a single-selection list. On ok, it
 * hides the choose panel's sliders and asks the draw panel to draw the whole chosen sample. Both
 * buttons close the frame.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class SNP_selectDrawSample extends JFrame implements ActionListener{

	private JButton ok = new JButton("ok");
	private JButton cancel = new JButton("cancel");
	private SNP_choosePanel choose;
	private SNP_drawPanel draw;
	private JList source = null;

	public SNP_selectDrawSample(SNP_drawPanel draw, SNP_choosePanel choose){

		this.choose = choose;
		this.draw = draw;

		Container base = getContentPane();
		base.setLayout(new BorderLayout(5,5));

		source = new JList(getListSamples(SNPExpress.dataSource.getSamples()));
		source.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		source.setCellRenderer(new SNP_cellRenderer());

		JPanel listPanel = new JPanel();
		listPanel.add(new JScrollPane(source));

		JPanel ButtonPane = new JPanel();
		ok.addActionListener(this);
		cancel.addActionListener(this);
		ButtonPane.add(ok);
		ButtonPane.add(cancel);

		base.add(listPanel,BorderLayout.CENTER);
		base.add(ButtonPane,BorderLayout.SOUTH);

		repaint();
	}

	/**
	 * Each name is wrapped in a SampleListEntry for SNP_cellRenderer, and actionPerformed reads
	 * the name back with getText.
	 */
	private DefaultListModel getListSamples(String[] input){
		DefaultListModel model = new DefaultListModel();

		for(int i=0; i<input.length; i++){
			model.addElement(new SampleListEntry(input[i]));
		}

		return model;
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == ok){
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Object selected = source.getSelectedValue();
			// Pressing ok with nothing selected closes the frame without drawing.
			if(selected != null){
				// Calls setSliderVisible(false,false) on the choose panel before drawing starts.
				choose.setSliderVisible(false,false);
				draw.drawCompleteSample(((SampleListEntry)selected).getText());
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// Runs for ok and cancel alike, so the frame never stays open after a button press.
		dispose();
	}
}
