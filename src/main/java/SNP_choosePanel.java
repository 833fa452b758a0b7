/*
 * Builds the control strip above the chromosome drawing and turns user input into calls on the
 * SNP_drawPanel, SNP_visualChromosome and SNP_draw objects passed to the constructor. The panel is
 * a one-row grid of four columns: slider with display check boxes, zoom buttons, gene search with
 * export, and a scrollable list of external links. Slider moves, button presses and check-box
 * ticks all arrive at this one object through its listener methods, which redraw the selected
 * chromosome or switch draw modes. Other classes call back in to move the slider, show or hide
 * controls, release toggle buttons and replace the link list. Two flags, automaticChange and
 * disable, keep slider moves made by code from starting a second redraw.
 */
import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * Control panel with the chromosome selector, display options, zoom options,
 * gene search, data export and external links.
 */
public class SNP_choosePanel extends JPanel implements ActionListener, ChangeListener, ItemListener{

	
	//Components
	private JButton search = new JButton("Search");
	private JTextField gene = new JTextField(10);
	private SNP_drawPanel draw; 
	private JLabel chromSelector = new JLabel("Chromosome selector");
	private JLabel zoomOpts = new JLabel("Zoom options");
	private JLabel geneSearch = new JLabel("Search genes");
	private JCheckBox showInfo = new JCheckBox("Show details on mouseOver");
	private JCheckBox showLoh = new JCheckBox("Full chromosome view");
	private JCheckBox showHMM = new JCheckBox("Show HMM copy number");
	private JCheckBox showCNV = new JCheckBox("Show Copy Number Variants");
	private JCheckBox showRegion = new JCheckBox("Remove gene region");
	private JCheckBox showGene = new JCheckBox("Show genes");
	private JButton zoomNorm = new JButton("Default view");
	private JToggleButton exportData = new JToggleButton("Export selected data");
	private JButton zoomOut = new JButton("Zoom out");
	private JToggleButton zoomIn = new JToggleButton("Select region");
	/**
	 * Range 1 to 23 holds one-based chromosome numbers as shown on the labels, while draw works
	 * with zero-based indices.
	 */
	private JSlider slider = new JSlider(1,23,1);
	
	
	private SNP_visualChromosome visual;
	private SNP_draw parent;
	private BrowserLauncher launcher;
	
	//skip the redraw for a slider change made by the program
	private boolean automaticChange = false;
	private boolean disableProbeAutomatic = false;
	private JLabel dummyDescription1 = new JLabel("dummy1");
	//disable slider change handling
	private boolean disable = false;
	
	/**
	 * Header label, added again as the first row each time setUrlList rebuilds the link column.
	 */
	private JLabel urlList = new JLabel("<html>External links<br>(dbSNP/OMIM/ENSEMBL):</html>");
	private JPanel labelPane;
	/**
	 * Parallel arrays: pane i holds label i, and url[i] is opened when pane i is clicked; all stay
	 * null until setUrlList first runs.
	 */
	private JPanel[] urlPanes;
	private JLabel[] urlLabels;
	private String[] url;
	/**
	 * Replaced rather than updated by setUrlList, which removes the old scroller from this panel
	 * first.
	 */
	private JScrollPane scroller;
	
	
	/**
	 * Registers this object as listener on every control and lays out the four columns; showRegion
	 * and zoomOut start hidden until a gene search or releaseButton shows them.
	 */
	public SNP_choosePanel(SNP_drawPanel draw, SNP_visualChromosome visual, SNP_draw parent){

		//get reference to draw
		this.draw = draw;

		//get reference to visual chromosome
		this.visual = visual;
		this.parent = parent;
		
		//set layout
		setLayout(new GridLayout(1,4,1,1));

		//add slider, chromosome selector, zoom, button
		slider.addChangeListener(this);
		slider.setMinorTickSpacing(1);
		slider.setMajorTickSpacing(2);
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
		slider.setSnapToTicks(true);
		// Labels every second value (1, 3, 5 ... 23) while ticks are drawn at each value, and
		// snapping keeps the value on whole chromosomes.
		slider.setLabelTable(slider.createStandardLabels(2));
		JPanel p = new JPanel(new GridLayout(2,1,5,5));
		
		
		JPanel l = new JPanel(new GridLayout(2,1,5,5));
		l.add(chromSelector);
		l.add(slider);
		JPanel c = new JPanel(new GridLayout(3,2,5,5));
		c.add(showInfo);
		c.add(showLoh);
		c.add(showHMM);
		c.add(showCNV);
		c.add(showRegion);
		c.add(showGene);
		showRegion.setVisible(false);
		// showInfo uses an item listener, so setSelected calls from code also reach
		// itemStateChanged; the other boxes use action listeners, which fire on user clicks but
		// not on setSelected.
		showInfo.addItemListener(this);
		showLoh.addActionListener(this);
		showHMM.addActionListener(this);
		showCNV.addActionListener(this);
		showRegion.addActionListener(this);
		showGene.addActionListener(this);
		p.add(l);
		p.add(c);
		add(p);
		
		
		
		JPanel f = new JPanel(new GridLayout(4,1,5,5));
		f.setAlignmentX(0);
		f.setAlignmentY(0);
		f.add(zoomOpts);
		f.add(zoomNorm);
		f.add(zoomIn);
		f.add(zoomOut);
		zoomNorm.addActionListener(this);
		zoomIn.addActionListener(this);
		zoomOut.setVisible(false);
		zoomOut.addActionListener(this);
		add(f);

		
		JPanel p1 = new JPanel(new GridLayout(4,1,5,5));
		p1.setAlignmentX(0);
		p1.setAlignmentY(0);
		p1.add(geneSearch);
		p1.add(gene);
		p1.add(search);
		p1.add(exportData);
		search.addActionListener(this);
		exportData.addActionListener(this);
		dummyDescription1.setVisible(false);
		add(p1);
		
		labelPane = new JPanel(new GridLayout(3,1,5,5));
		labelPane.add(urlList);
		scroller = new JScrollPane(labelPane);
		// A click anywhere in the scroll pane is mapped to the link pane under the mouse; urlPanes
		// is null until setUrlList builds it, so clicks before that do nothing.
		scroller.addMouseListener(new MouseAdapter() { 
			public void mouseClicked(MouseEvent e){
				if (urlPanes != null){
					for (int i = 0; i < urlPanes.length; i++){
						if (urlPanes[i].getMousePosition() != null){
							try {
								launcher = new BrowserLauncher();
								launcher.setNewWindowPolicy(true);
								// The break stops at the first pane whose address opened; a failed
								// launch is printed and the loop goes on checking the remaining
								// panes.
								launcher.openURLinBrowser(url[i]);
								break;
							} catch (Exception ep) {
								ep.printStackTrace();
							}
						}
					}
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
		add(scroller);
		draw.getToolkit().getScreenSize();
		
		
		// Width is taken from the visual chromosome panel, height fixed at 200 pixels.
		setSize(new Dimension(visual.getWidth(),200));
		setPreferredSize(new Dimension(visual.getWidth(),200));
		revalidate();
		repaint();
	}
	
	/**
	 * Hides the HMM box when the shared data source has no HMM file; only the showLoh untick and
	 * searchGene show it again, and both check the same condition.
	 */
	public void inferHMM(){
		if (!SNPExpress.dataSource.hasHMMFile()) showHMM.setVisible(false);
		repaint();
		revalidate();
	}
	
	/**
	 * sliderVisible shows or hides both the slider and region selection, and zoomOutVisible shows
	 * or hides zoom out.
	 */
	public void setSliderVisible(boolean sliderVisible, boolean zoomOutVisible){
		slider.setVisible(sliderVisible);
		zoomIn.setVisible(sliderVisible);
		zoomOut.setVisible(zoomOutVisible);
		repaint();
		revalidate();
	}
	
	/**
	 * Unticking showInfo reaches draw through itemStateChanged when it was ticked, while unticking
	 * showLoh fires no action, so draw's loh state is left unchanged here.
	 */
	public void setInfo(){
		showInfo.setSelected(false);
		showInfo.setVisible(true);
		showLoh.setSelected(false);
	}
	
	/**
	 * Marks the coming slider event as made by code so stateChanged skips its redraw and clears
	 * the flag.
	 */
	public void setSlider(int chrom){
		automaticChange = true;
		slider.setValue(chrom);
	}
	
	/**
	 * Redraws only once the knob is released, draw reports it is initialised and the change came
	 * from the user; while disable is set, as during searchGene, the event is ignored and
	 * automaticChange is not touched.
	 */
	public void stateChanged(ChangeEvent e){
		if (!disable){
			if (!slider.getValueIsAdjusting() && draw.getInit() && !automaticChange){
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				draw.setInitial();
				//set to -1 last scroll positions
				draw.setLocScroll(-1, -1);
				// The visual chromosome takes the one-based slider value and draw the zero-based
				// index: slider value 5 draws visual chromosome 5 and draw index 4, over the
				// current virtual samples.
				visual.drawChromosome(slider.getValue());
				draw.drawChromosome(slider.getValue()-1,draw.getVirtualSamples());
				parent.redrawVisualChromosome();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}else{
				// Reached for the event marked by setSlider, but also while the knob is still
				// being dragged or before draw is initialised; each of these clears
				// automaticChange.
				automaticChange = false;
			}
		
		
		}
	}
	
	/**
	 * Dispatches on the source component; toggle buttons pass their new selected state straight to
	 * draw.
	 */
	public void actionPerformed(ActionEvent e){
			if (e.getSource() == search){
				searchGene(gene.getText());
				// The field is cleared after the search whether or not the gene was found.
				gene.setText("");
			} else if (e.getSource() == zoomNorm){
				// Returns to the default view by handing draw a fixed zoom factor.
				draw.setZoom(0.99f);
			} else if (e.getSource() == zoomIn){
				draw.setZoomSelect(zoomIn.isSelected());
			} else if (e.getSource() == exportData){
				draw.setExportData(exportData.isSelected());
			} else if (e.getSource() == zoomOut){
				// Undoing a region zoom restores the virtual samples as draw's samples and clears
				// the parent's zoomed state; zoomOut stays hidden until releaseButton shows it
				// again.
				draw.setInitial();
				visual.setDraw(true);
				draw.setSamples(draw.getVirtualSamples());
				parent.setZoomedVirtual(false,0,0);
				zoomOut.setVisible(false);
				repaint();
				revalidate();
				parent.redrawVisualChromosome();
				
			} else if (e.getSource() == showRegion){
					// Only a tick does anything: the box is unticked and hidden again at once, so
					// it acts as a one-shot button until the next successful search shows it.
					if (showRegion.isSelected()){
						showRegion.setSelected(false);
						showRegion.setVisible(false);
						repaint();
						revalidate();
						draw.setGeneOff();
					}
			} else if (e.getSource() == showLoh){
				// Full chromosome view hides the zoom, details, HMM, CNV and export controls and
				// turns draw's detail display off; unticking restores them, HMM only when an HMM
				// file exists, and reapplies the showInfo tick to draw.
				draw.setInitial();
				if (showLoh.isSelected()){
					zoomIn.setVisible(false);
					zoomOut.setVisible(false);
					showInfo.setVisible(false);
					draw.setInfoShow(false);
					showHMM.setVisible(false);
					showCNV.setVisible(false);
					exportData.setVisible(false);
				}
				else{
					// Leaving full view also drops any region zoom, which is why zoomOut stays
					// hidden.
					parent.setZoomedVirtual(false,0,0);
					parent.redrawVisualChromosome();
					zoomIn.setVisible(true);
					showInfo.setVisible(true);
					zoomOut.setVisible(false);
					if (SNPExpress.dataSource.hasHMMFile()) showHMM.setVisible(true);
					showCNV.setVisible(true);
					exportData.setVisible(true);
					draw.setInfoShow(showInfo.isSelected());
				}
				repaint();
				revalidate();
				//set the state
				draw.setLohState(showLoh.isSelected());
			} else if (e.getSource() == showHMM){
				// Each display toggle redraws the current chromosome at once with the current
				// virtual samples so the change shows.
				draw.setHmmShow(showHMM.isSelected());
				draw.drawChromosome(draw.getCurrentChromosome(),draw.getVirtualSamples());
			} else if (e.getSource() == showGene){
				draw.setShowGene(showGene.isSelected());
				draw.drawChromosome(draw.getCurrentChromosome(),draw.getVirtualSamples());
			} else if (e.getSource() == showCNV){
				draw.setCNVShow(showCNV.isSelected());
				draw.drawChromosome(draw.getCurrentChromosome(),draw.getVirtualSamples());
			}
	}
	
	/**
	 * Looks the name up in the shared data source; on a hit it leaves full view, moves the slider
	 * to the gene's chromosome without running stateChanged, and redraws either the whole-sample
	 * view or that chromosome itself.
	 */
	private void searchGene(String name){
		SNP_probeInfo info = SNPExpress.dataSource.findGene(name);

		if (info == null){
			  // A null result only shows an error dialog; no panel or draw state changes.
			  JOptionPane.showMessageDialog(null, "The gene has not been found", "Error", JOptionPane.ERROR_MESSAGE);
						
		} else{
			showRegion.setVisible(true);
			disableProbeAutomatic = true;
			// Unticking full chromosome view here fires no action, so the controls it hid come back
			// as when it is unticked by hand.
			showLoh.setSelected(false);
			zoomIn.setVisible(true);
			showInfo.setVisible(true);
			if (SNPExpress.dataSource.hasHMMFile()) showHMM.setVisible(true);
			showCNV.setVisible(true);
			exportData.setVisible(true);
			draw.setInfoShow(showInfo.isSelected());
			draw.setProbeShowManual(true);
			draw.setIdentifiedGene(name);
			// disable makes stateChanged ignore events from the setValue below, so the redraw
			// happens once, further down; info.chromosome is zero-based, so a gene at index 6
			// moves the slider to 7.
			disable = true;
			slider.setValue(info.chromosome+1);
			slider.repaint();
			slider.revalidate();
			repaint();
			revalidate();
			disable = false;
			// In whole-sample mode only the first virtual sample is drawn; the chromosome branch
			// below is skipped.
			if (draw.isWholeSample()){
				draw.drawSample(draw.getVirtualSamples()[0]);
			} else{
				visual.setDraw(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				draw.setInitial();
				visual.drawChromosome(info.chromosome + 1);
				
				// When draw's loh state is still set, since the box was unticked above without an
				// action, draw gets the chromosome through setChromosome and its loh state is
				// cleared instead of calling drawChromosome.
				if (!draw.getLohState()) draw.drawChromosome(info.chromosome, draw.getVirtualSamples());
				else {
					draw.setChromosome(info.chromosome);
					draw.setLohState(false);
				}
				parent.redrawVisualChromosome();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	/**
	 * Unpresses the export toggle without firing its action, so draw's export flag is not changed
	 * here.
	 */
	public void releaseExport(){
		exportData.setSelected(false);
		repaint();
		revalidate();
	}
	
	/**
	 * Unpresses Select region without notifying draw and shows zoomOut as the way back from the
	 * zoomed region.
	 */
	public void releaseButton(){
		zoomIn.setSelected(false);
		zoomOut.setVisible(true);
		repaint();
		revalidate();
	}
	
	/**
	 * Also runs for setSelected calls such as the one in setInfo, keeping draw's detail display in
	 * step with the box.
	 */
	public void itemStateChanged(ItemEvent e){
		if (e.getItemSelectable() == showInfo) draw.setInfoShow(showInfo.isSelected());
	}
	
	public JCheckBox getShowInfo(){
		return showInfo;
	}
	
	/**
	 * Rebuilds the link column from four lists of identifiers in the order snp, omim, ensembl,
	 * cnv, with cnv entries using the OMIM search too. Example: two snp ids and one omim id give
	 * numRef 3, a grid of 4 rows with the header, url[0] and url[1] as dbSNP searches and url[2]
	 * as an OMIM search.
	 */
	public void setUrlList(ArrayList<String> snpUrl, ArrayList<String> omimUrl, ArrayList<String> ensemblUrl, ArrayList<String> cnvUrl){
		// The old scroller is removed first so the panel never holds two link columns.
		remove(scroller);
		int numRef = snpUrl.size() + omimUrl.size() + ensemblUrl.size() + cnvUrl.size();
		labelPane = new JPanel(new GridLayout(numRef + 1,1,5,5));
		labelPane.add(urlList);
		urlPanes = new JPanel[numRef];
		urlLabels = new JLabel[numRef];
		url = new String[numRef];
		int counter = 0;
		for (String s: snpUrl){
			url[counter] = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=snp&cmd=search&term=" + s;
			urlPanes[counter] = new JPanel();
			// The empty href only gives the link look; opening goes through the scroller's click
			// listener and url[counter].
			urlLabels[counter] = new JLabel("<html><a href=''>" +  s  + "</a></html>");
			urlPanes[counter].add(urlLabels[counter]);
			counter++;
		} 
		for (String s: omimUrl){
			url[counter] = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=omim&cmd=search&term=" + s;
			urlPanes[counter] = new JPanel();
			urlLabels[counter] = new JLabel("<html><a href=''>" +  s  + "</a></html>");
			urlPanes[counter].add(urlLabels[counter]);
			counter++;
		}
		for (String s: ensemblUrl){
			url[counter] = "http://www.ensembl.org/Homo_sapiens/searchview?species=Homo_sapiens;idx=OligoProbe;q=" + s;
			urlPanes[counter] = new JPanel();
			urlLabels[counter] = new JLabel("<html><a href=''>" +  s  + "</a></html>");
			urlPanes[counter].add(urlLabels[counter]);
			counter++;
		}
		for (String s: cnvUrl){
			url[counter] = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=omim&cmd=search&term=" + s;
			urlPanes[counter] = new JPanel();
			urlLabels[counter] = new JLabel("<html><a href=''>" +  s  + "</a></html>");
			urlPanes[counter].add(urlLabels[counter]);
			counter++;
		}
		
		for (int i = 0; i < urlPanes.length; i++){
			labelPane.add(urlPanes[i]);
		}
		scroller = new JScrollPane(labelPane);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// labelPane has not been laid out yet, so its width is 0 here; the height is the panel's
		// current height less 20 pixels so the list sits inside the panel.
		scroller.setPreferredSize(new Dimension(labelPane.getWidth(),this.getHeight()-20));
		// Same click handling as in the constructor, attached to the new scroller and reading the
		// new urlPanes and url arrays.
		scroller.addMouseListener(new MouseAdapter() { 
			public void mouseClicked(MouseEvent e){
				if (urlPanes != null){
					for (int i = 0; i < urlPanes.length; i++){
						if (urlPanes[i].getMousePosition() != null){
							try {
								launcher = new BrowserLauncher();
								launcher.setNewWindowPolicy(true);
								launcher.openURLinBrowser(url[i]);
								break;
							} catch (Exception ep) {
								ep.printStackTrace();
							}
						}
					}
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
		add(scroller);
		
		revalidate();
		repaint();
	}
}
