import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The main window: the idiogram of the current chromosome above, the sample rows in a scroll pane
 * and the choose panel below. The data dialog is shown first and comes back until data is loaded.
 */
class SNP_draw extends JFrame implements ActionListener{

	private SNP_drawPanel draw;
	private SNP_visualChromosome visual;
	private SNP_choosePanel choose;
	private JScrollPane scroller;
	private OpenDataSourceDialog openDialog;
	private JMenuItem openData = new JMenuItem("Open data source");
	private JMenuItem selectSamples = new JMenuItem("Select samples");
	private JMenuItem convertData = new JMenuItem("Convert to binary files");
	private JMenuItem drawSample = new JMenuItem("Draw complete sample");
	private JMenuItem saveImage = new JMenuItem("Save image");
	private JMenuItem colors = new JMenuItem("Colours");
	private JMenuItem parameters = new JMenuItem("Parameters");
	private JMenuItem mouseControls = new JMenuItem("Tooltip details");

	// region shown on the idiogram while zoomed to a region, in base pairs
	private boolean zoomedVirtual = false;
	private int zoomStart = 0;
	private int zoomEnd = 0;

	public SNP_draw(){
		super("SNPExpress " + SNPExpress.VERSION);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		draw = new SNP_drawPanel(this);
		visual = new SNP_visualChromosome(draw);
		visual.setPreferredSize(new Dimension(1000,60));
		scroller = new JScrollPane(draw);
		// the box on the idiogram follows horizontal scrolling
		scroller.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener(){
			public void adjustmentValueChanged(AdjustmentEvent e){
				if(draw.getInit() && draw.getVirtualSamples() != null) redrawVisualChromosome();
			}
		});
		choose = new SNP_choosePanel(draw,visual,this);
		draw.giveVisual(visual);
		draw.giveScroller(scroller);
		draw.giveChoosePanel(choose);

		JMenu file = new JMenu("File");
		JMenu settings = new JMenu("Settings");
		for(JMenuItem item : new JMenuItem[]{openData,selectSamples,convertData,drawSample,saveImage}) file.add(item).addActionListener(this);
		for(JMenuItem item : new JMenuItem[]{colors,parameters,mouseControls}) settings.add(item).addActionListener(this);
		JMenuBar bar = new JMenuBar();
		bar.add(file);
		bar.add(settings);
		setJMenuBar(bar);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(visual,BorderLayout.NORTH);
		getContentPane().add(scroller,BorderLayout.CENTER);
		getContentPane().add(choose,BorderLayout.SOUTH);
		setSize(1024,768);

		// The modal dialog blocks until data is loaded; Cancel ends the program while this window
		// is not showing, and a failed load brings the dialog back.
		openDialog = new OpenDataSourceDialog(this,true);
		while(!isVisible()) openDialog.setVisible(true);
	}

	public void initialize(File genotype, File copyNumber, File expression, File hmm, File probeAnnotation, File snpAnnotation){
		load(genotype,copyNumber,expression,hmm,probeAnnotation,snpAnnotation,false);
	}

	public void initializeBinary(File genotype, File copyNumber, File expression, File hmm, File probeAnnotation, File snpAnnotation){
		load(genotype,copyNumber,expression,hmm,probeAnnotation,snpAnnotation,true);
	}

	private void load(File genotype, File copyNumber, File expression, File hmm, File probeAnnotation, File snpAnnotation, boolean binary){
		try{
			SnpDataSource source = new SnpFileSource(genotype,copyNumber,expression,hmm,probeAnnotation,snpAnnotation,binary);
			source.initDataSource();
			draw.resetData();
			SNPExpress.dataSource = source;
			choose.inferHMM();
			setVisible(true);
			showSelectSamples();
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	private void showSelectSamples(){
		SNP_selectSamples select = new SNP_selectSamples(draw,visual,this);
		select.setVisible(true);
		select.showListWidth();
	}

	/**
	 * Draws the box on the idiogram over the part in view, or over the zoomed region. It runs once
	 * the scroll pane is laid out, as a zoom installs a new viewport that has no size before then.
	 */
	public void redrawVisualChromosome(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(zoomedVirtual) visual.drawLocation(new Dimension(zoomEnd-zoomStart,zoomStart));
				else visual.drawLocation(draw.findDimension());
			}
		});
	}

	public void setZoomedVirtual(boolean zoomed, int start, int end){
		zoomedVirtual = zoomed;
		zoomStart = start;
		zoomEnd = end;
		redrawVisualChromosome();
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == openData){
			openDialog.reset();
			openDialog.setVisible(true);
		}
		else if(e.getSource() == selectSamples) showSelectSamples();
		else if(e.getSource() == convertData) show(new SNP_convertData());
		else if(e.getSource() == drawSample) show(new SNP_selectDrawSample(draw,choose));
		else if(e.getSource() == saveImage) saveImage();
		else if(e.getSource() == colors) new SNP_color(draw);
		else if(e.getSource() == parameters) show(new SNP_parameters(draw));
		else if(e.getSource() == mouseControls) chooseMouseControls();
	}

	private void show(JFrame frame){
		frame.pack();
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
	}

	private void saveImage(){
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new SimpleFileFilter("png","PNG images"));
		if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
			try{
				ImageIO.write(draw.getImage(),"png",chooser.getSelectedFile());
			}catch(IOException e){
				JOptionPane.showMessageDialog(this,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * One check box per tooltip detail; OK hands the choice to the draw panel, Cancel keeps it.
	 */
	private void chooseMouseControls(){
		ArrayList<SNP_mouse> controls = draw.getMouseControls();
		JPanel boxes = new JPanel(new GridLayout(controls.size(),1));
		JCheckBox[] box = new JCheckBox[controls.size()];
		for(int i = 0; i < box.length; i++){
			box[i] = new JCheckBox(controls.get(i).label,controls.get(i).activated);
			boxes.add(box[i]);
		}
		if(JOptionPane.showConfirmDialog(this,boxes,"Tooltip details",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION){
			for(int i = 0; i < box.length; i++) controls.get(i).activated = box[i].isSelected();
			draw.setMouseControls(controls);
		}
	}
}
