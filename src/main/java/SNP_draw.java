import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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
		file.add(openData);
		file.add(selectSamples);
		openData.addActionListener(this);
		selectSamples.addActionListener(this);
		JMenuBar bar = new JMenuBar();
		bar.add(file);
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
			visual.setVisible(true);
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
	}
}
