/*
 * Frame for picking which samples the draw panel shows. The left list holds data-source samples
 * not already chosen, and the right list holds the panel's current virtual samples. Entries move
 * between the two lists by drag and drop through SNP_ListTransferHandler. A SNP_selectDraw panel
 * sits in the centre inside a scroll pane, with a combo box of patient-data fields above. On ok,
 * the right list's names become the panel's samples, then the chromosome views are redrawn.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

class SNP_selectSamples extends JFrame implements ActionListener{

	private JButton ok = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");
	private JList source;
	private JList dest;
	private SNP_drawPanel draw;
	/**
	 * The scroll pane lets the drawing grow beyond the window, since SNP_selectDraw resets its
	 * preferred size on each draw.
	 */
	private SNP_selectDraw sd = new SNP_selectDraw();
	private JScrollPane scroller = new JScrollPane(sd);
	private JComboBox combo;
	private SNP_draw parent;
	private SNP_visualChromosome visual;
	private JScrollPane sourcePane = null;
	private JScrollPane destPane = null;

	public SNP_selectSamples(SNP_drawPanel draw, SNP_visualChromosome visual, SNP_draw parent){

		this.visual = visual;
		this.draw = draw;
		this.parent = parent;

		Container base = getContentPane();
		base.setLayout(new BorderLayout(5,5));

		// Names already in the virtual set are left out, so at the start each sample sits in
		// exactly one list.
		source = new JList(getListSamples(this.draw.getVirtualSamples()));
		source.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		source.setDragEnabled(true);
		source.setTransferHandler(new SNP_ListTransferHandler());
		source.setCellRenderer(new SNP_cellRenderer());
		dest = new JList(getVirtualList());
		dest.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		dest.setDragEnabled(true);
		dest.setTransferHandler(new SNP_ListTransferHandler());
		dest.setCellRenderer(new SNP_cellRenderer());

		JPanel ButtonPane = new JPanel();
		combo = new JComboBox(SNPExpress.dataSource.getPatientData());
		ok.addActionListener(this);
		cancel.addActionListener(this);
		ButtonPane.add(ok);
		ButtonPane.add(cancel);

		base.add(new JScrollPane(source),BorderLayout.WEST);
		base.add(new JScrollPane(dest),BorderLayout.EAST);
		base.add(scroller,BorderLayout.CENTER);
		base.add(ButtonPane,BorderLayout.SOUTH);
		base.add(combo,BorderLayout.NORTH);

		pack();
	}

	/**
	 * Sizes the right list's cells to the left list's current width plus 10 pixels. Before layout
	 * that width is 0, so cells get 10.
	 */
	public void showListWidth(){
		dest.setFixedCellWidth(source.getWidth()+10);

		repaint();
	}

	/**
	 * A null result from getVirtualSamples gives an empty right list.
	 */
	private DefaultListModel getVirtualList(){
		String[] input = draw.getVirtualSamples();

		DefaultListModel model = new DefaultListModel();

		if(input != null){
			for(int i=0; i<input.length; i++){
				model.addElement(new SampleListEntry(input[i]));
			}
		}

		return model;

	}

	/**
	 * With no exclusions, every sample is listed. Otherwise each sample is compared with every
	 * excluded name: samples A, B, C with B excluded give A, C.
	 */
	private DefaultListModel getListSamples(String[] excluded){
		String[] input = SNPExpress.dataSource.getSamples();

		DefaultListModel model = new DefaultListModel();

		if(excluded == null){

			for(int i=0; i<input.length; i++){
				model.addElement(new SampleListEntry(input[i]));
			}

		}
		else{
			for(int i=0; i<input.length; i++){
				boolean exclude = false;
				for(int j=0; j<excluded.length; j++){
					if(input[i].equals(excluded[j])){
						exclude = true;
						break;
					}
				}

				if(!exclude) model.addElement(new SampleListEntry(input[i]));
			}

		}

		return model;
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == ok){
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ListModel destModel = dest.getModel();

			// With an empty right list, ok changes nothing and the frame stays open.
			String[] samples = new String[destModel.getSize()];
			if(samples.length>0){
				for(int i=0; i<samples.length; i++){
					samples[i] = ((SampleListEntry)destModel.getElementAt(i)).getText();
				}

				// Order: the visual chromosome is flagged and drawn with the current chromosome
				// index plus one, whole-sample mode is switched off, the samples are set, then the
				// parent redraws its visual chromosome.
				visual.setDraw(true);
				visual.drawChromosome(draw.getCurrentChromosome()+1);
				draw.setWholeSample(false);
				draw.setSamples(samples);
				parent.redrawVisualChromosome();
				dispose();
			}
			// The cursor is reset even when the frame stayed open.
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		else dispose();
	}

}
