import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This is a dialog in which the data sources can be selected for loading into the SNPDraw
 * program. Two methods of loading data are available:
 * <li>Files - this method opens individual tab delimited text files directly into the program.
 * <li>Binary files - this method opens optimized binary files, together with text annotation files.
 * <p>
 * This dialog works in concert with the <code>SNP_draw</code> class, which initializes the data
 * from the files the user selected.
 */
public class OpenDataSourceDialog extends JDialog implements ActionListener {
	private JTabbedPane dataSourcePane;
	
	// for input from text files
	private JPanel fileSourcePanel;
	private JLabel genotypeLabel, expressionLabel, copyNumberLabel, genotypeLabel2, expressionLabel2, copyNumberLabel2, 
				   HMMLabel, HMMLabel2, probeAnnotLabel, snpAnnotLabel, probeAnnotLabel2, snpAnnotLabel2;
	private ButtonPanel buttonPanel;	
	private BrowsePanel copyNumberField, genotypeField, expressionField, probeAnnotField, snpAnnotField, 
						probeAnnotField2, snpAnnotField2, copyNumberField2, genotypeField2, expressionField2, HMMField, HMMField2;	
	private JPanel binarySourcePanel, optionalPanel, optionalBinaryPanel, requiredPanel, requiredBinaryPanel;
	private JButton openButton, cancelButton;	
	private JFileChooser chooser = null;	
	private JFileChooser chooseBinary = null;	
	private SNP_draw parent;

	/** 
	 * Constructor for this dialog, building the user interface.
	 * @param parent - reference to the main program.
	 * @param modal - if this dialog is to be treated as a modal dialog.
	 */
	public OpenDataSourceDialog (SNP_draw parent, boolean modal){
		// The main frame owns this dialog, so it stays with that window; when modal,
		// setVisible(true) blocks the caller until the dialog is hidden.
		super (parent, modal);
		setTitle("Open Data Source");
		this.parent = parent;
		initComponents();
		// closing the dialog hides it, or exits if the main window is not showing
		setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// This uses the constructor argument. With no main window showing, closing this
				// dialog ends the program; otherwise the dialog is only hidden so it can be shown
				// again.
				if(parent!=null && parent.isVisible())
					setVisible(false);
				else
					System.exit(0);
			}
		});
		
		// set position of dialog relative to calling frame
		this.setLocationRelativeTo(parent);
	}
	
	/**
	 * Makes each part of the interface for the text file and binary file 
	 * panes, putting them together in a bordered layout.
	 */
	private void initComponents() {
		Container pane = getContentPane();
		
		// file chooser to specify input files
		chooser = new JFileChooser ();
		// This chooser serves every tab-delimited field, including both annotation fields on the
		// binary tab. Because it is one instance, each browse starts in the last directory used by
		// any of them.
		SimpleFileFilter filter = new SimpleFileFilter ("txt", "Text Files, tab delimited");
		chooser.setFileFilter(filter);
		// file chooser to specify optimized binary input files
		chooseBinary = new JFileChooser();
		// The binary chooser is used only for the genotype, copy number, expression and HMM fields
		// on the binary tab.
		SimpleFileFilter filter1 = new SimpleFileFilter ("dat", "Binary Files");
		chooseBinary.setFileFilter(filter1);
		
		// to select between open from text files and open from binary files
		dataSourcePane = new JTabbedPane();
		// Tabs stay on one row and scroll rather than wrap.
		dataSourcePane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		
		// text file input parameters
		fileSourcePanel = new JPanel();
		fileSourcePanel.setLayout(new BoxLayout (fileSourcePanel, BoxLayout.Y_AXIS));
	
		// labels and browse fields for each input file
		genotypeLabel = new JLabel ("           Genotype file");
		// Only the width is fixed; the height stays the label's own. With no anchor or fill, the
		// widest label sets the left column, so required rows get 150 and optional rows get 150
		// because of the HMM label.
		genotypeLabel.setPreferredSize(new Dimension(150, genotypeLabel.getPreferredSize().height));
		genotypeField = new BrowsePanel(this);
		genotypeField.setFileChooser(chooser);
		
		copyNumberLabel = new JLabel ("Copy number file");
		copyNumberLabel.setPreferredSize(new Dimension(100, copyNumberLabel.getPreferredSize().height));
		copyNumberField = new BrowsePanel (this);
		copyNumberField.setFileChooser(chooser);
		
		expressionLabel = new JLabel ("Expression file");
		expressionLabel.setPreferredSize(new Dimension(100, expressionLabel.getPreferredSize().height));
		expressionField = new BrowsePanel (this);
		expressionField.setFileChooser(chooser);
		
		probeAnnotLabel = new JLabel ("Probe annotation file");
		probeAnnotLabel.setPreferredSize(new Dimension(130, probeAnnotLabel.getPreferredSize().height));
		probeAnnotField = new BrowsePanel (this);
		probeAnnotField.setFileChooser(chooser);
		
		snpAnnotLabel = new JLabel ("SNP annotation file");
		snpAnnotLabel.setPreferredSize(new Dimension(130, snpAnnotLabel.getPreferredSize().height));
		snpAnnotField = new BrowsePanel (this);
		snpAnnotField.setFileChooser(chooser);
		
		HMMLabel = new JLabel ("HMM copy number file");
		HMMLabel.setPreferredSize(new Dimension(150, HMMLabel.getPreferredSize().height));
		HMMField = new BrowsePanel(this);
		HMMField.setFileChooser(chooser);
		
		// construct required arguments panel
		requiredPanel = new JPanel();
		requiredPanel.setLayout(new GridBagLayout());
		requiredPanel.setBorder(BorderFactory.createTitledBorder("Required"));
		GridBagConstraints c = new GridBagConstraints ();
		// top left corner
        c.gridx = 0;
        c.gridy = 0;
        requiredPanel.add (genotypeLabel, c);
        // top right corner, 2nd column, first row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        // This gives a 5 pixel gap between each label and its browse field.
        c.insets = new Insets(0,5,0,0);
        requiredPanel.add (genotypeField, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        requiredPanel.add (snpAnnotLabel, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0,5,0,0);
        requiredPanel.add (snpAnnotField, c);
        fileSourcePanel.add(requiredPanel);
        
		// construct optional arguments panel
        optionalPanel = new JPanel();
        optionalPanel.setLayout(new GridBagLayout());
		optionalPanel.setBorder(BorderFactory.createTitledBorder("Optional"));
		// left, third row
	    c = new GridBagConstraints();
        c.gridx = 0;
        // GridBagLayout places by gridx/gridy, not by the order of add calls, so HMM still shows
        // as the third row.
        c.gridy = 2;
        optionalPanel.add (HMMLabel, c);
        // right, 2nd column, third row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0,5,0,0);
        optionalPanel.add (HMMField, c);
        c = new GridBagConstraints ();
		// top left corner
        c.gridx = 0;
        c.gridy = 0;
        optionalPanel.add (copyNumberLabel, c);
        // top right corner, 2nd column, first row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0,5,0,0);
        optionalPanel.add (copyNumberField, c);
        // middle left corner, second row
        c = new GridBagConstraints ();
        c.gridx = 0;
        c.gridy = 1;
        optionalPanel.add (expressionLabel, c);
        // middle right corner, 2nd column, second row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0,5,0,0);
        optionalPanel.add(expressionField, c);
        // bottom left corner, fourth row
        c = new GridBagConstraints ();
        c.gridx = 0;
        c.gridy = 3;
        optionalPanel.add (probeAnnotLabel, c);
        // bottom right corner, 2nd column, fourth row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 3;
        c.insets = new Insets (0,5,0,0);
        optionalPanel.add(probeAnnotField, c);
        fileSourcePanel.add(optionalPanel);
        
        // binary file input controls
        binarySourcePanel = new JPanel();
		binarySourcePanel.setLayout(new BoxLayout (binarySourcePanel, BoxLayout.Y_AXIS));
		
		requiredBinaryPanel = new JPanel();
		requiredBinaryPanel.setLayout(new GridBagLayout());
		requiredBinaryPanel.setBorder(BorderFactory.createTitledBorder("Required"));
		
		// labels and browse fields for binary input files
		genotypeLabel2 = new JLabel ("           Genotype file");
		genotypeLabel2.setPreferredSize(new Dimension(150, genotypeLabel2.getPreferredSize().height));
		genotypeField2 = new BrowsePanel (this);
		genotypeField2.setFileChooser(chooseBinary);
		probeAnnotLabel2 = new JLabel ("Probe annotation file");
		probeAnnotLabel2.setPreferredSize(new Dimension(130, probeAnnotLabel2.getPreferredSize().height));
		probeAnnotField2 = new BrowsePanel (this);
		// Annotation files on the binary tab are text files, so they use the text chooser.
		probeAnnotField2.setFileChooser(chooser);
		
		snpAnnotLabel2 = new JLabel ("SNP annotation file");
		snpAnnotLabel2.setPreferredSize(new Dimension(130, snpAnnotLabel2.getPreferredSize().height));
		snpAnnotField2 = new BrowsePanel (this);
		snpAnnotField2.setFileChooser(chooser);
		
		copyNumberLabel2 = new JLabel ("Copy number file");
		copyNumberLabel2.setPreferredSize(new Dimension(100, copyNumberLabel2.getPreferredSize().height));
		copyNumberField2 = new BrowsePanel (this);
		copyNumberField2.setFileChooser(chooseBinary);
		expressionLabel2 = new JLabel ("Expression file");
		expressionLabel2.setPreferredSize(new Dimension(100, expressionLabel2.getPreferredSize().height));
		expressionField2 = new BrowsePanel (this);
		expressionField2.setFileChooser(chooseBinary);
		HMMLabel2 = new JLabel ("HMM copy number file");
		HMMLabel2.setPreferredSize(new Dimension(150, HMMLabel2.getPreferredSize().height));
		HMMField2 = new BrowsePanel(this);
		HMMField2.setFileChooser(chooseBinary);
		
		c = new GridBagConstraints();
        // top left corner, first parameter/file
        c.gridx = 0;
        c.gridy = 0;
        requiredBinaryPanel.add (genotypeLabel2, c);
        // top right corner, 2nd column, first row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0,5,0,0);
        requiredBinaryPanel.add (genotypeField2, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        requiredBinaryPanel.add (snpAnnotLabel2, c);
        // right, 2nd column, second row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0,5,0,0);
        requiredBinaryPanel.add (snpAnnotField2, c);
        binarySourcePanel.add(requiredBinaryPanel);
        
        optionalBinaryPanel = new JPanel();
        optionalBinaryPanel.setLayout(new GridBagLayout());
        optionalBinaryPanel.setBorder(BorderFactory.createTitledBorder("Optional"));
        // top left corner, first parameter/file
        c = new GridBagConstraints ();
        c.gridx = 0;
        c.gridy = 0;
        optionalBinaryPanel.add (copyNumberLabel2, c);
        // top right corner, 2nd column, first row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0,5,0,0);
        optionalBinaryPanel.add (copyNumberField2, c);
        // middle left corner, second row
        c = new GridBagConstraints ();
        c.gridx = 0;
        c.gridy = 1;
        optionalBinaryPanel.add (expressionLabel2, c);
        // middle right corner, 2nd column, second row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(0,5,0,0);
        optionalBinaryPanel.add (expressionField2, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        optionalBinaryPanel.add (HMMLabel2, c);
        // right, 2nd column, third row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(0,5,0,0);
        optionalBinaryPanel.add (HMMField2, c);
        // bottom left corner, fourth row
        c = new GridBagConstraints ();
        c.gridx = 0;
        c.gridy = 3;
        optionalBinaryPanel.add (probeAnnotLabel2, c);
        // bottom right corner, 2nd column, fourth row
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 3;
        c.insets = new Insets(0,5,0,0);
        optionalBinaryPanel.add (probeAnnotField2, c);
        binarySourcePanel.add(optionalBinaryPanel);
        
        // create open and cancel buttons
        buttonPanel = new ButtonPanel (1,ButtonPanel.SECTION_SAME_SIZE);
        openButton = new JButton ("Open");
        openButton.addActionListener (this);
        cancelButton = new JButton ("Cancel");
        cancelButton.addActionListener (this);
        buttonPanel.addButton(openButton, 0, ButtonPanel.CENTER);
        buttonPanel.addButton(cancelButton, 0, ButtonPanel.CENTER);
        
        // assemble panes and panels
        dataSourcePane.addTab("Files", fileSourcePanel);
        dataSourcePane.addTab("Binary files", binarySourcePanel);
        pane.add(dataSourcePane, BorderLayout.CENTER);
        pane.add(buttonPanel, BorderLayout.SOUTH);
        // This sizes the dialog from the preferred sizes above, so it must come after every
        // component is added.
        pack();
	}
	
	/**
	 * Handles the open and cancel events.
	 * <li>open - initialize the data from the text or binary file inputs specified.
	 * <li>cancel - dismiss the panel, accepting that no initialization should occur. 
	 */
	public void actionPerformed (ActionEvent evt){
		Object src = evt.getSource();
		if (src == openButton){
			// A wait cursor shows while loading; every return below puts the default cursor back.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (dataSourcePane.getSelectedIndex() == 0){
				// The genotype file is the only one checked. Without it Open does nothing and the
				// dialog stays up; any other empty field is passed on as null.
				if (genotypeField.getFile()==null) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}
				// The arguments go in this order: genotype, copy number, expression, HMM, probe
				// annotation, SNP annotation; this must match the parameter order of initialize.
				parent.initialize(genotypeField.getFile(), copyNumberField.getFile(), expressionField.getFile(), HMMField.getFile(),
								probeAnnotField.getFile(), snpAnnotField.getFile());
			}
			else {	
				if (genotypeField2.getFile()==null) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}
				parent.initializeBinary(genotypeField2.getFile(), copyNumberField2.getFile(), expressionField2.getFile(), HMMField2.getFile(), 
										probeAnnotField2.getFile(), snpAnnotField2.getFile());
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// The dialog is hidden, not disposed, so the same instance and its choosers can be
			// reused.
			setVisible(false);
		}
		else if (src == cancelButton){
			// Cancel behaves exactly like closing the window.
			if(parent!=null && parent.isVisible())
				setVisible(false);
			else
				System.exit(0);
		} 
	}
	
	/**
	 * This points both choosers at the same directory, so the next browse on either tab starts
	 * there.
	 */
	public void setCur(File directory){
		chooser.setCurrentDirectory(directory);
		chooseBinary.setCurrentDirectory(directory);
	}
	
	/**
	 * This clears the genotype, copy number and expression selections on both tabs; HMM and
	 * annotation selections are kept.
	 */
	public void reset() {
		if (genotypeField!=null) genotypeField.setFile(null);
		if (copyNumberField!=null) copyNumberField.setFile(null);
		if (expressionField!=null) expressionField.setFile(null);
		if (copyNumberField2!=null) copyNumberField2.setFile(null);
		if (genotypeField2!=null) genotypeField2.setFile(null);
		if (expressionField2!=null) expressionField2.setFile(null);
	}
}
