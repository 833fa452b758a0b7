/*
 * Renders SNP genotype calls, copy number, inferred LOH regions, expression probes, genes and CNVs
 * for the selected samples into one off-screen indexed-colour image, which paintComponent draws
 * scaled by the current zoom inside a JScrollPane. setSamples sizes that image and calls
 * drawChromosome, which picks a renderer from the lohControl, wholeSample and zoomed flags:
 * per-chromosome SNP rows, one sample's whole genome, LOH idiograms, or a zoomed base-pair range.
 * Every renderer writes through the shared g2buffer, sets init, and may set adjust or renew so
 * that the next paint scrolls to a found gene or back to the origin. Mouse presses zoom by steps
 * of 0.1, or, in selection mode, drag an overlay whose x range goes to zoomWindow or exportWindow
 * on release; a control-press instead sends identifiers to the choose panel. Tooltips map the
 * pointer back to a SNP index and look up nearby probes and genes by base pair position, with the
 * outLast maps covering pixels past the last SNP.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;

/**
 * <p>Title: SNP_drawPanel</p>
 *
 * <p>Description: Panel that draws the chromosome views of the selected samples. It also handles
 * mouse moves, key events, zooming and export of selected regions.</p>
 */

class SNP_drawPanel extends JPanel implements MouseMotionListener,MouseListener,KeyListener{

    /**
     * Off-screen image that all renderers draw into and paintComponent copies to the screen scaled
     * by zoom. setSamples and drawCompleteSample replace it with a new image rather than resizing
     * it, and the zoomed view reuses whatever size it already has.
     */
    private BufferedImage buffer = null;
    /**
     * Graphics of the current buffer. It must be recreated whenever buffer is replaced, as
     * setSamples and drawCompleteSample do right after allocating, otherwise drawing would land in
     * the discarded image.
     */
    private Graphics2D g2buffer;
    /**
     * Display scale used by paintComponent and the preferred size. Mouse coordinates are divided
     * by it to get buffer coordinates before any SNP lookup; the zoomed renderer and
     * paintComponent's gene branch reset it to 1.
     */
    private float zoom = 1.0f;
    /**
     * Choose panel that owns the slider, info area, URL list and the select/export buttons
     * released after a drag.
     */
    private SNP_choosePanel cp = null;

    private boolean wholeSample = false;
    private boolean lohControl = false;

    /**
     * Panel width captured by the first setSamples call; every LOH buffer later uses it as its
     * width so idiograms fit the width first shown.
     */
    private int initialSize = -1;
    /**
     * Pixel x where the last cytoband of the current LOH idiogram row ends. drawSig and drawSigLoh
     * divide the chromosome length by it, so it must be set by the band loop before they run.
     */
    private  int lastLoc = -1;

    /**
     * Becomes true once any renderer has drawn; until then paintComponent draws nothing and the
     * mouse handlers neither zoom nor build tooltips.
     */
    private boolean init = false;
    
    /**
     * Names of the samples on screen, one row each; whole-sample views only use element 0. Null
     * after resetData, which mouseMoved checks for.
     */
    private String [] virtualSamples;
    private int currentChromosome = 0;
    /**
     * True until the first render, so the buffer is only wiped on later redraws.
     */
    private boolean fresh = true;
    private boolean showInfo = false;
    private boolean showProbe = false;
    private boolean zoomSelect = false;
    /**
     * Pixel width of one SNP column: 1 in overview views, 2 in the zoomed view. Every
     * pixel-to-index step, such as (x-10)/block, assumes it matches the last render.
     */
    private int block = 1;


    /**
     * Press position of a region selection; the drag handler compares the pointer against its x to
     * orient the overlay.
     */
    private Point anchorPoint = new Point();
    /**
     * Left and right x of the selection; both coordinates of each Point are set to that x and only
     * getX is read later.
     */
    private Point begin = new Point();
    private Point end = new Point();
    /**
     * Translucent label used as the selection overlay, hidden until a select or export press.
     */
    private JLabel sizeRect;
    private JScrollPane scroller;
    /**
     * Horizontal scroll target consumed by paintComponent's adjust branch: the buffer x of the
     * first SNP matching identifiedGene, or a saved scroll value; -1 after use.
     */
    private int firstFound = -1;
    private int firstY = -1;
    /**
     * Vertical counterparts: firstY is not read by the code here, firstYFound is the vertical
     * scroll target, used only when positive.
     */
    private int firstYFound = -1;

    /**
     * Current zoomed range: SNP indices, base pair bounds, tick power and base pairs per pixel
     * (divider). Created by zoomWindow, cleared by setInitial, and read by findSNP, binarySearch
     * and every zoomed redraw.
     */
    private SNP_zoom zoomStruct = null;

    /**
     * Vertical pitch of one row in pixels; the row under a pointer is (y-10)/step.
     */
    private int step = 100;
    /**
     * Height of a row's plotting area. It is split into four quarters (spaceBlock) for the copy
     * number scale 4 to 0.
     */
    private int sampleSpace = 80;

    /**
     * True while a zoomWindow range is shown; drawChromosome then always renders that range.
     */
    private boolean zoomed = false;
    /**
     * Logical unscaled size of the drawn area. In the zoomed view it is narrower than buffer, so
     * getImage and the preferred size use it instead of the buffer size.
     */
    private Dimension bufferDim = new Dimension();
    /**
     * Copy numbers below lossIdent are shaded as loss and above gainIdent as gain; values between
     * them get no shade.
     */
    private float lossIdent = 1.5f;
    private float gainIdent = 2.5f;
    /**
     * Tooltip labels indexed by the snpcall code 0 to 3.
     */
    private String [] snpCalls = new String[4];
    private SNP_visualChromosome visual = null;
    /**
     * Set after a render that should keep or move to a chosen scroll position; the next paint
     * clears it and, if identifiedGene is set, scrolls to firstFound/firstYFound.
     */
    private boolean adjust = false;

    private boolean ctrlDown = false;
    /**
     * Set after a render without a gene search; the next paint scrolls both bars to zero unless
     * adjust is also set.
     */
    private boolean renew = false;

    /**
     * Reused line object for the HMM copy trace to avoid allocating one per SNP.
     */
    private Line2D line = new Line2D.Float(0,0,0,0);
    private BasicStroke stroke = new BasicStroke(2.0f);

    /**
     * Expression value that fills a row's full height, capped by the chromosome's maximum
     * expression when that is smaller.
     */
    private float scale = 500.0f;

    /**
     * Drawing colours; getColorMap and setColorMap exchange the editable ones as a list in a fixed
     * index order.
     */
    private Color aaColor = new Color(255,0,0);
    private Color abColor = new Color(0,0,255);
    private Color bbColor = new Color(255,255,0);
    private Color nocallColor = new Color(255,255,255);
    private Color lohColor = new Color(255,0,255);
    private Color geneColor = Color.orange;
    private Color lossColor = new Color(51,255,204);
    private Color gainColor = Color.pink;
   
    /**
     * Colours outside the editable list, set only here.
     */
    private Color geneDrawColor = new Color(0,255,0);
    private Color probeColor = new Color(255,255,255);
    private Color overlapprobeColor = new Color(255,0,0);
    private Color markingColor = new Color(128,128,128);
    private Color copyColor = new Color(0,255,255);
    private Color cnvColor = new Color(109,54,201);
    private Color overlapCNVColor = new Color(141,100,155);
    private Color hmmCopyColor = new Color(255,0,192);
    private Color negProbeColor = new Color(0,255,0);
    private Color mirColor = new Color(0,127,255);
    
    //Show control
    private boolean showSampleID = true;
    /**
     * Tooltip section switches, exposed by getMouseControls in this order together with
     * showSampleID and read back by index in setMouseControls.
     */
    private boolean showSNPProbeset = true;
    private boolean showSNPCall = true;
    private boolean showAsoGene = true;
    private boolean showCopyNr = true;
    private boolean showCytoBand = true;
    private boolean showProbeGEP = true;
    private boolean showChromosome = true;

    //ToolTip
    private HashMap<Integer,ArrayList<SNP_probeListAnnotation>> [] outLastProbes = new HashMap[23];
    /**
     * Per-pixel annotation maps of the last zoomed draw, keyed by x offset from the 10 px margin;
     * each zoomed redraw replaces them.
     */
    private HashMap<Integer,ArrayList<SNP_probeListAnnotation>> zoomedProbes = null;
    
    /**
     * One map per chromosome (23 entries) of probes, genes and CNVs located at or past that
     * chromosome's last SNP, keyed by x offset. Filled only on the first draw of a chromosome and
     * read by tooltips and generateUrl for pixels beyond the last SNP.
     */
    private HashMap<Integer,ArrayList<SNP_geneListAnnotation>> [] outLastGenes = new HashMap[23];
    private HashMap<Integer,ArrayList<SNP_geneListAnnotation>> zoomedGenes = null;
    private HashMap<Integer,ArrayList<SNP_cnvListAnnotation>> zoomedCNV = null;
    private HashMap<Integer,ArrayList<SNP_cnvListAnnotation>> [] outLastCNV = new HashMap[23];

    private boolean showHMM = false;
    
    private boolean showCNV = false;
    private boolean exportData = false;
    private boolean showGene = false;
   
    /**
     * Owning frame, asked to redraw its chromosome overview after zoom changes and used as the
     * dialog parent in export.
     */
    private SNP_draw parent;
    /**
     * Gene name to highlight, compared case-insensitively with each SNP's associated gene.
     * paintComponent clears it after scrolling to the first match.
     */
    private String identifiedGene = null;
    
    /**
     * Viewport used for extent sizes. zoomIn and zoomOut install a new JViewport, so it is
     * refreshed after every zoom.
     */
    private JViewport viewer = null;
  
    /**
     * Scroll position saved on entering the LOH view or via setLocScroll, and replayed by the next
     * non-LOH setSamples; -1 means none saved.
     */
    private int finalLocationX = -1;
    private int finalLocationY = -1;
    
    /**
     * Builds the panel with a hidden selection overlay and registers itself for mouse, motion and
     * key events; focusable so the key listener can receive events.
     */
    public SNP_drawPanel(SNP_draw parent){

        this.setFocusable(true);

        //Information for mouse tooltip
        snpCalls[0] = "AA";
        snpCalls[1] = "AB";
        snpCalls[2] = "BB";
        snpCalls[3] = "NoCall";

        this.sizeRect = new JLabel();
        this.sizeRect.setBorder(new BevelBorder(BevelBorder.RAISED));
        this.sizeRect.setBackground(new Color(255,105,180,180));
        this.sizeRect.setVisible(false);

        this.setDoubleBuffered(true);

        this.parent = parent;

        //Run garbage collection
        System.gc();
        // These delays are set on the shared ToolTipManager, so they apply to every Swing
        // component in the application: tooltips appear almost at once and stay 8 s.
        ToolTipManager.sharedInstance().setInitialDelay(1);
        ToolTipManager.sharedInstance().setDismissDelay(8000);
        ToolTipManager.sharedInstance().setReshowDelay(1);
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        this.addKeyListener(this);

        this.add(sizeRect);

    }

    /**
     * Removed all previous gene searches on chromosome panel
     */
    public void setGeneOff(){
        identifiedGene = null;
        // With adjust set, the next paint skips the scroll-to-origin branch; because
        // identifiedGene is null, the adjust branch then only clears the flag.
        adjust = true;
        // The current scroll values are kept as the adjust targets while the chromosome is redrawn
        // without highlighting.
        this.firstFound = scroller.getHorizontalScrollBar().getValue();
        this.firstYFound = scroller.getVerticalScrollBar().getValue();
        drawChromosome(getCurrentChromosome(),getVirtualSamples());
        // Without a gene, drawChromosome asks for that scroll to the origin; the view stays put.
        renew = false;
    }


    public void giveVisual(SNP_visualChromosome visual){
        this.visual = visual;
    }

    public boolean isWholeSample(){
        return wholeSample;
    }


    /**
     * set whereabout associated with search for gene identification on chromosome panel
     * @param name 
     */
    public void setIdentifiedGene(String name){
        identifiedGene = name;

    }

    /**
     * Only takes effect when an expression file is loaded; otherwise showProbe keeps its previous
     * value.
     */
    public void setProbeShowManual(boolean showProbe){
        if(SNPExpress.dataSource.hasExpressionFile()){
            this.showProbe = showProbe;
        }
    }

    /**
     * Adjust settings of threshold
     * @param parameters = String array of settings(loss, gain, expression scale)
     */
    public void setParameters(String [] parameters){
            // Expects at least three numeric strings in the order loss, gain, scale. A non-numeric
            // entry throws NumberFormatException, leaving the fields parsed before it already
            // changed and nothing redrawn.
            this.lossIdent = Float.parseFloat(parameters[0]);
            this.gainIdent = Float.parseFloat(parameters[1]);
            this.scale = Float.parseFloat(parameters[2]);

            // Redraws at once with the new thresholds; whole-sample mode redraws its single
            // sample.
            if(!wholeSample){
                drawChromosome(currentChromosome,virtualSamples);
            }
            else{
                drawSample(virtualSamples[0]);
            }

    }

    public float getLossIdent(){
        return this.lossIdent;
    }

    public float getGainIdent(){
        return this.gainIdent;
    }

    public float getScaleFactor(){
        return this.scale;
    }

    public void setChromosome(int chromosome){
        this.currentChromosome = chromosome;
    }

    /**
     * Switching modes goes through setSamples because LOH views use a buffer of a different size.
     */
    public void setLohState(boolean loh){
        this.lohControl = loh;
        this.setSamples(virtualSamples);
    }

    public void giveScroller(JScrollPane temp){
        this.scroller = temp;
    }

    /**
     * In the zoomed view only the bufferDim region holds current drawing, so the returned image is
     * cropped to it.
     */
    public BufferedImage getImage(){
        if(zoomed)
            return buffer.getSubimage(0,0,(int)bufferDim.getWidth(),(int)bufferDim.getHeight());
        else
            return buffer;
    }

    /**
     * The choose panel's slider is made visible whenever the flag is set, whatever its new value.
     */
    public void setWholeSample(boolean show){
        this.wholeSample = show;
        this.cp.setSliderVisible(true,false);
    }

    public void giveChoosePanel(SNP_choosePanel panel){
        this.cp = panel;
    }

    /**
     * set for which sample the chromosomes have to be drawn
     * @param samples
     */
    public void setSamples(String [] samples){
        // The old image is dropped first; a new one sized for the mode replaces it below.
        this.buffer = null;

        // The first width seen becomes the fixed LOH buffer width for the life of the panel.
        if(initialSize == -1){
            initialSize = this.getWidth();
        }

        // Samples are cached before getCachedSample is asked for their chromosome counts.
        SNPExpress.dataSource.cacheSample(samples);
        if(!lohControl){
            // Overview buffers have one pixel per SNP of the largest chromosome (getMaximum times
            // block) plus 10 px margins, and one step per row: a row per sample, or per chromosome
            // of the first sample in whole-sample mode. E.g. 3 samples with step 100 give a height
            // of 10 + 300 + 10 = 320.
            if(!wholeSample)
                buffer = new BufferedImage(10 + SNPExpress.dataSource.getMaximum()*block + 10,10 + samples.length*step + 10,BufferedImage.TYPE_BYTE_INDEXED);
            else
                buffer = new BufferedImage(10 + SNPExpress.dataSource.getMaximum()*block + 10,10 + SNPExpress.dataSource.getCachedSample(samples[0]).chromosome.length*step+10,BufferedImage.TYPE_BYTE_INDEXED);
        }
        else{
        	//fetch scroll position
        	JScrollBar hor =scroller.getHorizontalScrollBar();
        	// Entering the LOH view saves the current scroll so the next non-LOH setSamples can
        	// restore it.
        	JScrollBar ver =scroller.getVerticalScrollBar();
        	finalLocationX  = hor.getValue();
        	finalLocationY =  ver.getValue();

            // LOH buffers have no margins: the idiogram spans the initial width and rows are
            // stacked at step pitch.
            if(!wholeSample){
                buffer = new BufferedImage(initialSize,samples.length*step,BufferedImage.TYPE_BYTE_INDEXED);
            }else{
                buffer = new BufferedImage(initialSize,SNPExpress.dataSource.getCachedSample(samples[0]).chromosome.length*step,BufferedImage.TYPE_BYTE_INDEXED);
            }

        }

        // bufferDim is the unscaled buffer size. The preferred size, and therefore the scroll
        // range, is bufferDim scaled by the current zoom, as in zoomIn, zoomOut and setZoom.
        bufferDim.setSize(buffer.getWidth(),buffer.getHeight());
        g2buffer = buffer.createGraphics();
        setPreferredSize(new Dimension((int)(bufferDim.getWidth()*zoom),(int)(bufferDim.getHeight()*zoom)));
        
        
        if(!lohControl){
        	// A saved scroll is replayed through the adjust path, so the next paint scrolls to it
        	// rather than to the origin. finalLocationX is not reset here, so later non-LOH calls
        	// replay the same position until another one is saved.
        	if (finalLocationX!= -1){
	        	this.firstFound = finalLocationX;
	            this.firstYFound = finalLocationY;
	            adjust = true;
	            identifiedGene="temp";//NOT NULL or will do renew !!!
        	}
        }
      
        // Revalidating the scroller applies the new preferred size before the render.
        scroller.revalidate();

        drawChromosome(currentChromosome,samples);
    }
   
    /**
     * Draw a complete chromosome for one sample
     * @param sample
     */
    public void drawCompleteSample(String sample){
        // Switches to whole-sample mode at zoom 1 and sizes a fresh buffer with one row per
        // chromosome of this sample, then renders it. drawChromosome calls this for every
        // whole-sample redraw, so the buffer is rebuilt each time.
        this.cp.setInfo();
        this.visual.setDraw(false);
        wholeSample = true;
        zoomed = false;
        buffer = null;
        String [] samples = new String[1];
        samples[0] = sample;
        SNPExpress.dataSource.cacheSample(samples);
        SNP_sample temp = SNPExpress.dataSource.getCachedSample(sample);
        zoom = 1.0f;
        buffer = new BufferedImage(10 + SNPExpress.dataSource.getMaximum()*block + 10,10 + temp.chromosome.length*step + 10,BufferedImage.TYPE_BYTE_INDEXED);
        bufferDim.setSize(buffer.getWidth(),buffer.getHeight());
        g2buffer = buffer.createGraphics();
        setPreferredSize(bufferDim);
        scroller.revalidate();

        drawSample(sample);
    }
  


    public boolean getLohState(){
        return this.lohControl;
    }

    /**
     * draw chromosome for a sample
     * @param sample
     */
    public void drawSample(String sample){
    	
    	
        // Whole-sample view: each chromosome of the sample becomes one row at step pitch, one
        // pixel per SNP, all with the same per-row layers as the per-chromosome view.
        block = 1;
        this.cp.setSliderVisible(false,false);
        SNP_sample temp = SNPExpress.dataSource.getCachedSample(sample);
        virtualSamples = new String[1];
        virtualSamples[0] = sample;
        int startX = 10;
        int startY = 10;
        
        // spaceBlock is a quarter of the row height (80 / 4 = 20 px). Copy number c is drawn |c -
        // 4| * spaceBlock below the row top, so 4 sits at the top line, 2 on the green middle line
        // and 0 on the bottom line.
        double spaceBlock = (double)sampleSpace/4.0;
        SNP_significant [] sigSet = new SNP_significant[temp.chromosome.length];
        boolean firstGene = true;
        
        
        //If file is in binary format, check if samples expression values are loaded if not load it
        boolean binaryActivated = SNPExpress.dataSource.getBinaryActivated();
        if(binaryActivated && !temp.loaded && temp.geneDraw){
            String [] sampleSingle = new String[1];
            sampleSingle[0] = sample;
            SNPExpress.dataSource.readExpressionBinary(sampleSingle);
        }
        
        //If samples expression values are not loaded, load it
        if(!temp.loaded && temp.geneDraw && !binaryActivated){
            SNPExpress.dataSource.readExpression(temp.sample);
        }
        
        // The first render draws on a new image; later renders wipe the previous picture first.
        if(!fresh){
            g2buffer.clearRect(0,0,buffer.getWidth(),buffer.getHeight());
           
        }
        for(int i = 0;i<temp.chromosome.length;i++){
        
            // CNV columns are drawn first so every later layer of the row paints over them.
            if(showCNV)
                drawCNV(i,temp,step,startY);
            System.out.println("Drawing chromosome:"+i);
            SNP_sampleInfo [] infoSet = temp.chromosome[i].items;
                for(int j = 0; j<infoSet.length;j++){
                   	
                    //Draw identification of gain or loss above or under position

					if (infoSet[j].copy < this.lossIdent
							|| infoSet[j].copy > this.gainIdent) {

						// Loss or gain shades the full row height of this SNP's column.
						Color p = infoSet[j].copy < this.lossIdent ? this.lossColor : this.gainColor;
						g2buffer.setColor(p);
						Rectangle2D r = new Rectangle2D.Double(startX, startY, block, this.sampleSpace);
						g2buffer.fill(r);
					}

                    //Draw gene identification with different color if existing
                    if(this.identifiedGene != null && toString(infoSet[j].info.gene).toUpperCase().equals(this.identifiedGene.toUpperCase())){
                        // A SNP whose associated gene matches the search gets a highlight over the
                        // full column, or only its top half when a loss/gain shade is present so
                        // both stay visible. The first match records where paintComponent should
                        // scroll.
                        Color p = this.geneColor;
                        g2buffer.setColor(p);
                        if(infoSet[j].copy < this.lossIdent || (infoSet[j].copy > this.gainIdent)){
                            g2buffer.fillRect(startX,startY,block,this.sampleSpace/2);
                        }
                        else{
                            g2buffer.fillRect(startX,startY,block,this.sampleSpace);
                        }
                        if(firstGene){
                            firstGene = false;
                            this.firstFound = startX;
                            // i * step is this chromosome row's top minus the 10 px margin, so the
                            // vertical scroll lands on that row.
                            this.firstYFound = i*step;
                        }

                    }

                    // Advance one SNP column.
                    startX += block;
                }
                // Back to the left margin so the overlays below start at the first SNP.
                startX = 10;

                //Draw Gene identification as bar under chromosome
                if(showGene)
                    drawGenes(i,temp,step,startY);
                              
                // Expression bars only for samples that carry expression data.
                if(temp.geneDraw)
                    drawProbes(startY,temp,i);

                // Index 22, which the whole-sample tooltip labels X, gets no LOH inference or LOH
                // bar.
                if(i != 22){
                    // LOH regions are computed once per chromosome and cached on the sample; later
                    // redraws and exportWindow reuse the cached list.
                    if(temp.chromosome[i].regions == null){
                        double sumProb = 0;
                        double sumAB = 0;

                        // normEmiss is the mean emission value and normTrans the share of AB
                        // calls. Their ratio becomes the normal-state prior in doBackViterbi; a
                        // ratio of 1 or more would leave nothing for the LOH state, so fixed
                        // values 1 and 0.99 are used instead. E.g. 300 AB calls among 1000 SNPs
                        // with mean emission 0.5 give 0.6.
                        for(int s = 0;s < infoSet.length;s++){
                            if(infoSet[s].snpcall == 1)
                                sumAB++;
                            sumProb += infoSet[s].info.emission;
                        }

                        double normEmiss = sumProb/(double)infoSet.length;
                        double normTrans = sumAB/(double)infoSet.length;
 
                       if(normTrans/normEmiss < 1){
                            sigSet[i] = doBackViterbi(normEmiss,normTrans,infoSet);
                            temp.chromosome[i].regions = sigSet[i];


                        }
                        else{
                            sigSet[i] = doBackViterbi(1,0.99,infoSet);
                            temp.chromosome[i].regions = sigSet[i];


                        }
                    }
                    else{
                        sigSet[i] = temp.chromosome[i].regions;
                    }

                    //Draw identification of regions

                    drawSig(startX,startY,sigSet[i]);
                }
                
                // Five guide lines, two pixels thick, mark copy numbers 4, 3, 2 (green), 1 and 0
                // at quarter steps down the row.
                g2buffer.setColor(Color.white);
                g2buffer.drawLine(startX,startY+(int)(0.0*spaceBlock),buffer.getWidth()-10,startY+(int)(0.0*spaceBlock));
                g2buffer.drawLine(startX,startY+(int)(0.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(0.0*spaceBlock)+1);

                g2buffer.drawLine(startX,startY+(int)(1.0*spaceBlock),buffer.getWidth()-10,startY+(int)(1.0*spaceBlock));
                g2buffer.drawLine(startX,startY+(int)(1.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(1.0*spaceBlock)+1);

                g2buffer.setColor(Color.GREEN);
                g2buffer.drawLine(startX,startY+(int)(2.0*spaceBlock),buffer.getWidth()-10,startY+(int)(2.0*spaceBlock));
                g2buffer.drawLine(startX,startY+(int)(2.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(2.0*spaceBlock)+1);

                g2buffer.setColor(Color.white);
                g2buffer.drawLine(startX,startY+(int)(3.0*spaceBlock),buffer.getWidth()-10,startY+(int)(3.0*spaceBlock));
                g2buffer.drawLine(startX,startY+(int)(3.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(3.0*spaceBlock)+1);

                g2buffer.drawLine(startX,startY+(int)(4.0*spaceBlock),buffer.getWidth()-10,startY+(int)(4.0*spaceBlock));
                g2buffer.drawLine(startX,startY+(int)(4.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(4.0*spaceBlock)+1);

                // A grey band just below the bottom line separates this row from the next; index
                // 22 gets none.
                if(i != 22){
                    g2buffer.setColor(markingColor);
                    g2buffer.fillRect(startX,startY+(int)(4.0*spaceBlock)+3,buffer.getWidth()-10 - startX,(int)spaceBlock-4);
                }

                // prevLastY links consecutive HMM copy segments into one connected trace per row;
                // firstH starts it flat.
                int prevLastY = -1;
                boolean firstH = true;
            for(int j = 0; j<infoSet.length;j++){
                // Copy numbers above 4 are off scale: the whole column is tinted and the call
                // marker is pinned to the top.
                if(infoSet[j].copy > 4){
                    g2buffer.setColor(copyColor);
                    g2buffer.fillRect(startX,startY,block,this.sampleSpace);
                }
                
                int drawPlace = infoSet[j].copy > 4?0:(int)Math.abs((infoSet[j].copy-4)*spaceBlock);
                
                // Call colour follows snpcall: 0 AA, 1 AB, 2 BB, and any other code no call.
                switch(infoSet[j].snpcall){
                    case 0:
                        g2buffer.setColor(aaColor);
                        break;
                    case 1:
                        g2buffer.setColor(abColor);
                        break;
                    case 2:
                        g2buffer.setColor(bbColor);
                        break;
                    default:
                        g2buffer.setColor(nocallColor);
                        break;
                }

                // A 6 px marker at the height given by the copy number.
                g2buffer.fillRect(startX,startY+drawPlace,block,6);
                
                // The HMM copy line runs from the previous column's height to this column's
                // height, giving a sloped connected trace.
                if(showHMM){
                    drawPlace = infoSet[j].hmmCopy > 4?0:(int)Math.abs((infoSet[j].hmmCopy-4)*spaceBlock);
                    
                    if(infoSet[j].hmmCopy != 2.000000f )System.out.println(infoSet[j].hmmCopy);
                    
                    g2buffer.setColor(hmmCopyColor);

                    if(firstH){
                        prevLastY = startY + drawPlace;
                        line.setLine(startX,prevLastY,startX+block,prevLastY);
                        g2buffer.draw(line);
                        firstH = false;
                    }
                    else{
                        line.setLine(startX,prevLastY,startX + block,startY+drawPlace);
                        g2buffer.draw(line);
                        prevLastY = startY + drawPlace;
                    }
                }

                startX += block; // increase offset of x axis;
            }

            startX = 10;
            // Next chromosome row, one step lower.
            startY += step;

        }
        fresh = false;
        init = true;
       

        // Tells the next paint either to scroll to the first gene match or to reset to the origin.
        if(identifiedGene != null){
            adjust = true;
        }else{
            renew = true;
        }

        repaint();
        revalidate();
    }


    /**
     * get chromosome number of current image
     * @return: int currentChromosome
     */
    public int getCurrentChromosome(){
        return this.currentChromosome;
    }

    /**
     * Overridden with an empty body; all drawing is done in paintComponent from the buffer.
     */
    public void update(Graphics g){

    }


    /**
     * Return the current samples
     * @return String[] virtualSamples
     */
    public String [] getVirtualSamples(){
        return this.virtualSamples;
    }

    public double getZoom(){
        return zoom;

    }

    /**
     * zoom into a chromosome
     * @param mouse
     */
    private void zoomIn(Point mouse){

        // tempZoom is the clicked point in unscaled buffer coordinates; multiplying it by the new
        // zoom gives where that point lands after rescaling.
        Point tempZoom = new Point();
        tempZoom.setLocation(mouse.getX()/zoom,mouse.getY()/zoom);

        // Each left press grows the scale by 0.1 with no upper bound.
        zoom = (float)(zoom + 0.1);

        Point normal = new Point();
        normal.setLocation(tempZoom.getX()*zoom,tempZoom.getY()*zoom);

        Dimension dim = scroller.getViewport().getExtentSize();

        double x_width = dim.getWidth();
        double y_height = dim.getHeight();
        // Half the viewport extent is subtracted so the clicked point ends up centred, clamped at
        // 0 near the top-left. E.g. a click at x 300 at zoom 1 maps to 330 at 1.1; with a 400 px
        // wide view the view starts at x 130.
        double middleX = (int)x_width/2;
        double middleY = (int)y_height/2;

        double x = 0;
        double y = 0;

        if(normal.getX()-middleX > 0){
            x = normal.getX()-middleX;
        }
        if(normal.getY()-middleY > 0){
            y = normal.getY()-middleY;
        }

        setPreferredSize(new Dimension((int)(bufferDim.getWidth()*zoom),(int)(bufferDim.getHeight()*zoom)));
        this.repaint();

        // A new viewport holding this panel is installed at the computed position instead of
        // scrolling the old one, which is why viewer is fetched again at the end.
        JViewport port = new JViewport();
        port.add(this);
        port.setViewPosition(new Point((int)x,(int)y));

        scroller.setViewport(port);

        // Robot moves the system pointer so it stays over the zoomed point. If the screen lookup
        // or Robot creation fails, the stack trace is printed and the zoom still completes.
        try{
            Robot bot = new Robot();
            Point loc = this.getLocationOnScreen();
            double relLocY = loc.getY();
            double relLocX = loc.getX();

            loc.setLocation((int)(x - Math.abs(loc.getX())),(int)(y-Math.abs(loc.getY())));
            loc.setLocation(loc.getX()+middleX,loc.getY()+middleY);

            int finalX = 0;
            int finalY = 0;
            // With the panel's screen origin at or right of 0 the pointer goes to the scaled
            // buffer x; otherwise the x comes from the view offset corrected by the panel's screen
            // offset and the viewport middle. y follows the same rule.
            if(relLocX >= 0)
                finalX = (int)(tempZoom.getX()*zoom);
            else
                finalX = (int)loc.getX();

            if(relLocY >= 0)
                finalY = (int)(tempZoom.getY()*zoom+relLocY);
            else
                finalY = (int)loc.getY();

            bot.mouseMove(finalX,finalY);
            bot = null;
        }
        catch(Exception e){
            e.printStackTrace();
        }


        revalidate();
        scroller.revalidate();
        // The parent redraws its chromosome overview so it reflects the new scale.
        this.parent.redrawVisualChromosome();
        this.viewer = this.scroller.getViewport();

    }

    /**
     * zoom out of a chromosome
     * @param mouse : Point
     */
    private void zoomOut(Point mouse){
        Point tempZoom = new Point();
        tempZoom.setLocation(mouse.getX()/zoom,mouse.getY()/zoom);

        // Each right press subtracts 0.1, down to the last step above zero: mouse positions are
        // divided by zoom and the image is scaled by it. The rest mirrors zoomIn.
        if(Math.round(zoom*10) <= 1)
            return;
        zoom = (float)(zoom - 0.1);

        Point normal = new Point();
        normal.setLocation(tempZoom.getX()*zoom,tempZoom.getY()*zoom);
                
        Dimension dim = scroller.getViewport().getExtentSize();

        double x_width = dim.getWidth();
        double y_height = dim.getHeight();
        double middleX = (int)x_width/2;
        double middleY = (int)y_height/2;

        double x = 0;
        double y = 0;

        if(normal.getX()-middleX > 0){
            x = normal.getX()-middleX;
        }
        if(normal.getY()-middleY > 0){
            y = normal.getY()-middleY;
        }
        
        setPreferredSize(new Dimension((int)(bufferDim.getWidth()*zoom),(int)(bufferDim.getHeight()*zoom)));
        this.repaint();

        JViewport port = new JViewport();
        port.add(this);
        port.setViewPosition(new Point((int)x,(int)y));


        scroller.setViewport(port);

        try{
            Robot bot = new Robot();
            Point loc = this.getLocationOnScreen();

            double relLocY = loc.getY();
            double relLocX = loc.getX();

            loc.setLocation((int)(x - Math.abs(loc.getX())),(int)(y-Math.abs(loc.getY())));
            loc.setLocation(loc.getX()+middleX,loc.getY()+middleY);

            int finalX = 0;
            int finalY = 0;
            if(relLocX >= 0)
                finalX = (int)(tempZoom.getX()*zoom);
            else
                finalX = (int)loc.getX();

            if(relLocY >= 0)
                finalY = (int)(tempZoom.getY()*zoom+relLocY);
            else
                finalY = (int)loc.getY();

            bot.mouseMove(finalX,finalY);
            bot = null;

        }
        catch(Exception e){
            e.printStackTrace();
        }


      
        revalidate();
        scroller.revalidate();
        this.parent.redrawVisualChromosome();
        this.viewer = this.scroller.getViewport();

    }

    /**
     * Set if hidden markov modeling should be drawn
     * @param show: boolean
     */
    public void setHmmShow(boolean show){
        this.showHMM = show;
    }
    
    /**
    * Set if copy number variations should be drawn
    * @param show: boolean
    */
    public void setCNVShow(boolean show){
       this.showCNV = show;
    }

    public void setShowGene(boolean show){
        this.showGene = show;
    }

    /**
     * Draw zoomed chromosome
     * @param currentChromosome : int
     * @param SNPstart : int
     * @param SNPend : int
     * @param startP : long
     * @param endP : long
     * @param pow : int
     */
    private void drawZoomedChromosome(int currentChromosome, int SNPstart, int SNPend, long startP, long endP, int pow){

        // Zoomed view: each SNP is a 2 px column placed by base pair position rather than by
        // index, so gaps between SNPs show at true scale.
        block = 2;
        if(this.wholeSample){
            this.wholeSample = false;
            this.cp.setSliderVisible(true,false);
        }

        SNP_sample temp = null;

        int startX = 10;
        int startY = 10;
        double spaceBlock = (double)sampleSpace/4.0;

        // Number of SNPs in the inclusive range.
        int length = SNPend - SNPstart;
        length ++;
        int change = -1;

        Dimension dim = this.viewer.getExtentSize();
        int width = 0;

        // Width rule: if 15 px per SNP fits the viewport, the width is the viewport plus 20; if 10
        // px per SNP plus the viewport exceeds the buffer, the buffer width; otherwise viewport +
        // 20 + 15 px per SNP. E.g. 50 SNPs in an 800 px view: 750 < 800 gives 820.
        if(length*15 < dim.getWidth()){
            width = (int)dim.getWidth() + 20;
          
        }
        else if(length*10+dim.getWidth() > this.buffer.getWidth()){
            width = this.buffer.getWidth();
        }
        else{
            width = (int)dim.getWidth() + 20 + length*15;
        }

        // Only the logical size changes; the buffer keeps its allocated size and bufferDim marks
        // the part in use.
        bufferDim.setSize(width,buffer.getHeight());
        // jump is base pairs per pixel over the drawable width (width minus the two 10 px
        // margins), at least 1; stored as the divider that findSNP and binarySearch use to map
        // pixels back. E.g. 2,000,000 bp over 800 px gives 2500.
        int jump = (int)((endP - startP)/(width-20));

        jump = (jump == 0)?1:jump;

        zoomStruct.divider=jump;

        if(!fresh){
            g2buffer.clearRect(0,0,buffer.getWidth(),buffer.getHeight());
        }

        // CNVs come from the first sample and span the full buffer height, behind every sample
        // row.
        if(showCNV)
            drawZoomedCNV(temp = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]),currentChromosome,startP,endP,jump,width,buffer.getHeight());
                
        //Start draw of squares
        for(int i = 0;i<virtualSamples.length;i++){
            System.out.println("Drawing zoomed sample:"+i);
            temp = SNPExpress.dataSource.getCachedSample(virtualSamples[i]);
            SNP_sampleInfo [] infoSet = temp.chromosome[currentChromosome].items;

            for(int j = SNPstart; j<=SNPend; j++){

                // Pixel offset of the SNP = (location - startP) / jump, by integer division.
                int drawDivider = (int)((infoSet[j].info.location-startP)/jump);
                if(infoSet[j].copy < lossIdent || (infoSet[j].copy > gainIdent)){
                    Color p = infoSet[j].copy < lossIdent ? lossColor:gainColor;
                    g2buffer.setColor(p);
                    g2buffer.fill(new Rectangle2D.Double(10+drawDivider,startY,block,sampleSpace));
                }
            }
            startX = 10;

            g2buffer.setColor(Color.white);

            if(temp.geneDraw)
                drawZoomedProbes(startY,temp,currentChromosome,startP,endP,jump,width);
                      
            if(this.showGene)
                drawZoomedGenes(startY,temp,currentChromosome,startP,endP,jump,width);

            // Axis ticks every 10^pow base pairs, count2 intervals dividing the drawable width
            // evenly; the last tick is pinned to the right edge with its label right-aligned. E.g.
            // startP 1,000,000 to endP 3,000,000 with pow 6 gives count2 2 and labels 1.0M, 2.0M,
            // 3.0M.
            int count2 = (int)((endP - startP)/Math.pow(10,pow));

            int diff2 = (width-20)/(count2);

            FontMetrics fm = g2buffer.getFontMetrics();

            for(int k = 0;k<=count2;k++){
                int spot = (int)startP + (int)(k*Math.pow(10,pow));
                double spotCM = (double)spot/(double)1000000;
                change = 0;
                String text = Double.toString(spotCM)+"M";
                if(k == count2){
                    g2buffer.drawLine(width-10,startY,width-10,startY+sampleSpace);
                    change = fm.stringWidth(text);
                    g2buffer.drawString(text,10+k*diff2-change,startY+13+sampleSpace);
                }
                else{
                    g2buffer.drawLine(10+k*diff2,startY,10+k*diff2,startY+sampleSpace);
                    g2buffer.drawString(text,10+k*diff2,startY+13+sampleSpace);
                }

            }


            g2buffer.setColor(Color.white);

            g2buffer.drawLine(startX,startY+(int)(0.0*spaceBlock),width-10,startY+(int)(0.0*spaceBlock));
            g2buffer.drawLine(startX,startY+(int)(0.0*spaceBlock)+1,width-10,startY+(int)(0.0*spaceBlock)+1);

            g2buffer.drawLine(startX,startY+(int)(1.0*spaceBlock),width-10,startY+(int)(1.0*spaceBlock));
            g2buffer.drawLine(startX,startY+(int)(1.0*spaceBlock)+1,width-10,startY+(int)(1.0*spaceBlock)+1);

            g2buffer.setColor(Color.GREEN);
            g2buffer.drawLine(startX,startY+(int)(2.0*spaceBlock),width-10,startY+(int)(2.0*spaceBlock));
            g2buffer.drawLine(startX,startY+(int)(2.0*spaceBlock)+1,width-10,startY+(int)(2.0*spaceBlock)+1);
                                    
            g2buffer.setColor(Color.white);
            g2buffer.drawLine(startX,startY+(int)(3.0*spaceBlock),width-10,startY+(int)(3.0*spaceBlock));
            g2buffer.drawLine(startX,startY+(int)(3.0*spaceBlock)+1,width-10,startY+(int)(3.0*spaceBlock)+1);

            g2buffer.drawLine(startX,startY+(int)(4.0*spaceBlock),width-10,startY+(int)(4.0*spaceBlock));
            g2buffer.drawLine(startX,startY+(int)(4.0*spaceBlock)+1,width-10,startY+(int)(4.0*spaceBlock)+1);

            // The separator band is skipped after the last sample row.
            if(i != virtualSamples.length - 1){
                g2buffer.setColor(markingColor);
                g2buffer.fillRect(startX,startY+(int)(4.0*spaceBlock)+3,buffer.getWidth()-10 - startX,(int)spaceBlock-4);
            }


            // The zoomed HMM trace is drawn in steps: a vertical jump at the previous column's
            // right edge, then a horizontal run to this column's right edge.
            int prevXH = -1;
            int prevLastY = -1;
            boolean firstH = true;

            for(int j = SNPstart; j<=SNPend; j++){

                // Pixel x of the SNP including the 10 px margin.
                int k = (int)((infoSet[j].info.location-startP)/jump) + 10;
                                
                if(infoSet[j].copy > 4){
                    g2buffer.setColor(copyColor);
                    g2buffer.fillRect(k,startY,block,this.sampleSpace);
                }
                int drawPlace = infoSet[j].copy > 4?0:(int)Math.abs((infoSet[j].copy-4)*spaceBlock);//copy number value scaled
                switch(infoSet[j].snpcall){
                    case 0:
                        g2buffer.setColor(aaColor);
                        break;
                    case 1:
                        g2buffer.setColor(abColor);
                        break;
                    case 2:
                        g2buffer.setColor(bbColor);
                        break;
                    default:
                        g2buffer.setColor(nocallColor);
                        break;
                }

                g2buffer.fillRect(k,startY+drawPlace,block,6);

                if(showHMM){
                    drawPlace = infoSet[j].hmmCopy > 4?0:(int)Math.abs((infoSet[j].hmmCopy-4)*spaceBlock);

                    if(infoSet[j].hmmCopy != 2.0f)System.out.println(infoSet[j].hmmCopy);//debug
                
                    g2buffer.setColor(hmmCopyColor);

                    if(firstH){
                        prevLastY = startY + drawPlace;
                        prevXH = k+block;
                        line.setLine(startX,prevLastY,prevXH,prevLastY);
                        g2buffer.draw(line);
                        firstH = false;
                    }
                    else{
                        int currY = startY+drawPlace;
                        line.setLine(prevXH,prevLastY,prevXH,currY);
                        g2buffer.draw(line);
                        line.setLine(prevXH,currY,k+block,currY);
                        g2buffer.draw(line);
                        prevXH = k + block;
                        prevLastY = currY;
                    }

                }

            }

            startX = 10;
            startY += step;

        }
        // The zoomed image is always laid out at scale 1, its preferred size being bufferDim.
        zoom = 1.0f;
        this.setPreferredSize(bufferDim);
        repaint();
        this.revalidate();
    }


    /**
     * draw a chromosome
     * @param currentChromosome : int 
     * @param virtualSamples  : String[]
     */
    public void drawChromosome(int currentChromosome,String [] virtualSamples){
        // An active zoom wins in both modes and always renders the stored range of the
        // currentChromosome field, ignoring the arguments; otherwise LOH idiograms or SNP rows are
        // drawn, per chromosome or for a whole sample.
        if(!lohControl){
            if(this.zoomed){
                drawZoomedChromosome(this.currentChromosome,zoomStruct.SNPstart,zoomStruct.SNPend,zoomStruct.startPlace,zoomStruct.endPlace,zoomStruct.pow);
            }
            else{
                if(!wholeSample)
                    drawSNPChromosome(currentChromosome,virtualSamples);
                else
                    drawCompleteSample(virtualSamples[0]);
            }
        }
        else{
            if(this.zoomed){
             drawZoomedChromosome(this.currentChromosome,zoomStruct.SNPstart,zoomStruct.SNPend,zoomStruct.startPlace,zoomStruct.endPlace,zoomStruct.pow);
            }
            else{
                if(!wholeSample){
                    drawLohChromosome(currentChromosome,virtualSamples);
                }
                else
                    drawLohChromosomeSample(virtualSamples);
            }
        }

    }


    /**
     * Draw an idiogram of a selected chromosome sample in LOH mode
     * @param virtualSamples : String[]
     */
     public void drawLohChromosomeSample(String [] virtualSamples){
       
        // LOH genome view of one sample: one idiogram row per chromosome, with gain/loss bars on
        // the upper quarter line and LOH bars on the lower one.
        this.cp.setSliderVisible(false,false);
        this.visual.setDraw(false);
        this.virtualSamples = virtualSamples;

        // Yellow background; gaps in band shapes are painted yellow too so they blend in.
        g2buffer.setColor(Color.yellow);
        g2buffer.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
        HashMap<String,Color> bandColors = visual.getBandColors();
        
        SNP_visualChromosome temp = visual;
        int drawLength = 0;
        int unit = 0;
        chromosomeInfo tempSnp = null;
        int length = buffer.getWidth();

        int startX = 0;
        int startY = 0;
        boolean check = false;
        
        SNP_sample sample = SNPExpress.dataSource.getCachedSample(virtualSamples[0]);
        SNP_sampleInfo [] infoSet = null;

        SNP_significant [] sigSet = null;

        // One slot fewer than the chromosome count; index 22 is skipped below and never filled.
        sigSet = new SNP_significant[sample.chromosome.length - 1];

        // lastLoc is rewritten by each chromosome's final band, just before drawSig reads it for
        // that chromosome.
        this.lastLoc = -1;
        for(int s = 0;s<sample.chromosome.length;s++){
            // Each row starts 5 px below its slot and, with step - 10 px bands and a step - 5
            // advance, rows are exactly one step apart.
            startX = 0;
            startY += 5;
            infoSet = sample.chromosome[s].items;
            //base pairs per pixel for this chromosome
            unit = (int)(temp.getLastChromosomeInfo(s).end/length);
            // The first band is the left half of an ellipse over a 2 * drawLength box, whose right
            // half is then painted yellow; startX advances by the band's width.
            check = true;
            tempSnp = temp.getChromosomeInfo(s);
            while(tempSnp != null){
                if(check){
                    check = false;
                    g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                    drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                    g2buffer.fillArc(startX,startY,2*drawLength,step-10,90,180);
                    g2buffer.setPaint(Color.yellow);
                    g2buffer.fillRect(startX+drawLength,startY,drawLength,step-10);
                    startX += drawLength;
                }
                else if(tempSnp.next == null){
                   // The last band is the right half of an ellipse centred on startX; its right
                   // edge becomes lastLoc and startX is not advanced.
                   g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                   drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                   g2buffer.fillArc(startX-drawLength,startY,2*drawLength,step-10,270,180);
                   this.lastLoc = startX+drawLength;
                }

                else{

                    g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                    drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                    // A centromere band and the band after it form two triangles meeting at the
                    // row middle: this band points right, the next is consumed here and points
                    // left, and both widths are added to startX.
                    if(tempSnp.bandInfo.equals("acen")){

                        Polygon poly = new Polygon();
                        poly.addPoint(startX,startY);
                        poly.addPoint(startX,startY+step-10);
                        poly.addPoint(startX+drawLength,startY+(step-10)/2);
                        g2buffer.fillPolygon(poly);
                        startX += drawLength;
                        tempSnp = tempSnp.next;
                        g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                        drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                        poly = new Polygon();
                        poly.addPoint(startX+drawLength,startY);
                        poly.addPoint(startX+drawLength,startY+step-10);
                        poly.addPoint(startX,startY+(step-10)/2);
                        g2buffer.fillPolygon(poly);

                    }
                    else if(tempSnp.bandInfo.equals("stalk")){
                        // Stalk bands are a full rectangle with yellow notches cut into the top
                        // and bottom quarters, each notch a triangle, rectangle and triangle
                        // across the band's thirds, leaving a pinched outline.
                        int rectLength = (step-10)/4;
                    
                        int smallerLength = drawLength/3;
                        int firstPoint = startX+smallerLength;
                        int secondPoint = startX+2*smallerLength;

                        g2buffer.fillRect(startX,startY,drawLength,step-10);
                        g2buffer.setColor(Color.yellow);
                        //first above
                        Polygon poly = new Polygon();
                        poly.addPoint(startX,startY);
                        poly.addPoint(startX+smallerLength,startY);
                        poly.addPoint(startX+smallerLength,startY+rectLength);
                        g2buffer.fillPolygon(poly);

                        g2buffer.fillRect(firstPoint,startY,smallerLength,rectLength);

                        //second above
                        poly = new Polygon();
                        poly.addPoint(secondPoint,startY);
                        poly.addPoint(secondPoint,startY+rectLength);
                        poly.addPoint(secondPoint+smallerLength,startY);
                        g2buffer.fillPolygon(poly);


                        //first under
                        poly = new Polygon();
                        poly.addPoint(startX,startY+(step-10));
                        poly.addPoint(startX+smallerLength,startY+(step-10));
                        poly.addPoint(startX+smallerLength,startY+(step-10)-rectLength);
                        g2buffer.fillPolygon(poly);

                        g2buffer.fillRect(firstPoint,startY+(step-10)-rectLength,smallerLength,rectLength);

                        //second under
                        poly = new Polygon();
                        poly.addPoint(secondPoint,startY+(step-10));
                        poly.addPoint(secondPoint,startY+(step-10)-rectLength);
                        poly.addPoint(secondPoint+smallerLength,startY+(step-10));
                        g2buffer.fillPolygon(poly);

                    }
                    else{
                        g2buffer.fillRect(startX,startY,drawLength,step-10);
                    }
                   
                    startX += drawLength;
                }

                    tempSnp = tempSnp.next;
            }//end while

            // Gain/loss bars are centred on the upper quarter line of the idiogram row.
            drawSig(startY,infoSet,s);
            
            // LOH inference as in drawSample, computed once per chromosome and cached on the
            // sample.
            if(s != 22){
                if(sample.chromosome[s].regions == null){
                    double sumProb = 0;
                    double smallBand = 0;
                  
                    for(int s2 = 0;s2 < infoSet.length;s2++){
                        if(infoSet[s2].snpcall == 1)
                            smallBand++;
                        sumProb += infoSet[s2].info.emission;
                    }

                    double normEmiss = sumProb/(double)infoSet.length;
                    double normTrans = smallBand/(double)infoSet.length;
                    if(normTrans/normEmiss < 1){
                        sigSet[s] = doBackViterbi(normEmiss,normTrans,infoSet);
                        sample.chromosome[s].regions = sigSet[s];
                    }
                    else{
                        sigSet[s] = doBackViterbi(1,0.99,infoSet);
                        sample.chromosome[s].regions = sigSet[s];
                    }
                }
                else{
                    sigSet[s] = sample.chromosome[s].regions;
                }
                // LOH bars are centred on the lower quarter line.
                drawSigLoh(startY,sigSet[s],infoSet,s);
            }

            //next row starts one step below the previous row
            startY += step - 5;
        }

        fresh = false;
        init = true;
        revalidate();
        repaint();
    }

    /**
     * draw a chromosome in LOH mode
     * @param currentChromosome : int
     * @param virtualSamples : String[]
     */
    public void drawLohChromosome(int currentChromosome, String [] virtualSamples){
        // LOH view of one chromosome: one idiogram row per sample, all with the same band layout
        // and scale.
        if(this.wholeSample){
            this.wholeSample = false;
            this.cp.setSliderVisible(true,false);
        }
        this.visual.setDraw(false);

        this.currentChromosome = currentChromosome;
        this.virtualSamples = virtualSamples;

        g2buffer.setPaint(Color.yellow);
        g2buffer.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
        // Every row uses one scale: the chromosome's last band end over the buffer width gives
        // base pairs per pixel, by integer division.
        long lastLocation = visual.getLastChromosomeInfo(this.currentChromosome).end;
        HashMap<String,Color> bandColors = visual.getBandColors();

        SNP_visualChromosome temp = visual;
        int drawLength = 0;
        int unit = 0;
        chromosomeInfo tempSnp = null;
        int length = buffer.getWidth();

        int startX = 0;
        int startY = 0;
        boolean check = false;

        SNP_sampleInfo [] infoSet = null;
        SNP_significant [] sigSet = null;

        sigSet = new SNP_significant[virtualSamples.length];

        this.lastLoc = -1;
        // Bands are redrawn for each sample row, then that sample's gain/loss and LOH bars are
        // laid over them.
        for(int s = 0;s<virtualSamples.length;s++){
            startX = 0;
            startY += 5;
            SNP_sample samp = SNPExpress.dataSource.getCachedSample(this.virtualSamples[s]);
            infoSet = samp.chromosome[currentChromosome].items;
            
            //base pairs per pixel for this chromosome
            unit = (int)(lastLocation/length);
            check = true;
            tempSnp = temp.getChromosomeInfo(this.currentChromosome);
            while(tempSnp != null){
                if(check){
                    check = false;
                    g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                    drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                    g2buffer.fillArc(startX,startY,2*drawLength,step-10,90,180);
                    g2buffer.setPaint(Color.yellow);
                    g2buffer.fillRect(startX+drawLength,startY,drawLength,step-10);
                    startX += drawLength;
                }
                else if(tempSnp.next == null){
                   g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                   drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                   g2buffer.fillArc(startX-drawLength,startY,2*drawLength,step-10,270,180);
                   this.lastLoc = startX+drawLength;
                }

                else{

                    g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                    drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                    if(tempSnp.bandInfo.equals("acen")){

                        Polygon poly = new Polygon();
                        poly.addPoint(startX,startY);
                        poly.addPoint(startX,startY+step-10);
                        poly.addPoint(startX+drawLength,startY+(step-10)/2);
                        g2buffer.fillPolygon(poly);
                        startX += drawLength;
                        tempSnp = tempSnp.next;
                        g2buffer.setColor(bandColors.get(tempSnp.bandInfo));
                        drawLength = (int)((tempSnp.end-tempSnp.start)/unit);
                        poly = new Polygon();
                        poly.addPoint(startX+drawLength,startY);
                        poly.addPoint(startX+drawLength,startY+step-10);
                        poly.addPoint(startX,startY+(step-10)/2);
                        g2buffer.fillPolygon(poly);

                    }
                    else if(tempSnp.bandInfo.equals("stalk")){
                        int rectLength = (step-10)/4;

                        int smallerLength = drawLength/3;
                        int firstPoint = startX+smallerLength;
                        int secondPoint = startX+2*smallerLength;

                        g2buffer.fillRect(startX,startY,drawLength,step-10);
                        g2buffer.setColor(Color.yellow);
                        //first above
                        Polygon poly = new Polygon();
                        poly.addPoint(startX,startY);
                        poly.addPoint(startX+smallerLength,startY);
                        poly.addPoint(startX+smallerLength,startY+rectLength);
                        g2buffer.fillPolygon(poly);

                        g2buffer.fillRect(firstPoint,startY,smallerLength,rectLength);

                        //second above
                        poly = new Polygon();
                        poly.addPoint(secondPoint,startY);
                        poly.addPoint(secondPoint,startY+rectLength);
                        poly.addPoint(secondPoint+smallerLength,startY);
                        g2buffer.fillPolygon(poly);


                        //first under
                        poly = new Polygon();
                        poly.addPoint(startX,startY+(step-10));
                        poly.addPoint(startX+smallerLength,startY+(step-10));
                        poly.addPoint(startX+smallerLength,startY+(step-10)-rectLength);
                        g2buffer.fillPolygon(poly);

                        g2buffer.fillRect(firstPoint,startY+(step-10)-rectLength,smallerLength,rectLength);

                        //second under
                        poly = new Polygon();
                        poly.addPoint(secondPoint,startY+(step-10));
                        poly.addPoint(secondPoint,startY+(step-10)-rectLength);
                        poly.addPoint(secondPoint+smallerLength,startY+(step-10));
                        g2buffer.fillPolygon(poly);

                    }
                    else{
                        g2buffer.fillRect(startX,startY,drawLength,step-10);
                    }

                    startX += drawLength;
                }
                tempSnp = tempSnp.next;

              }//end while

            drawSig(startY,infoSet,currentChromosome);

            // Index 22 gets no LOH bar; otherwise regions come from the cache or a fresh
            // doBackViterbi run.
            if(this.currentChromosome != 22){
                if(samp.chromosome[currentChromosome].regions == null){
                      double sumProb = 0;
                      double sumAB = 0;

                      for(int s2 = 0;s2 < infoSet.length;s2++){
                          if(infoSet[s2].snpcall == 1)
                              sumAB++;
                          sumProb += infoSet[s2].info.emission;
                      }

                      double normEmiss = sumProb/(double)infoSet.length;
                      double normTrans = sumAB/(double)infoSet.length;

                      if(normTrans/normEmiss < 1){
                          sigSet[s] = doBackViterbi(normEmiss,normTrans,infoSet);
                          samp.chromosome[currentChromosome].regions = sigSet[s];
                      }
                      else{
                          sigSet[s] = doBackViterbi(1,0.99,infoSet);
                          samp.chromosome[currentChromosome].regions = sigSet[s];
                      }
                }
                else{
                    sigSet[s] = samp.chromosome[currentChromosome].regions;
                }
                drawSigLoh(startY,sigSet[s],infoSet,currentChromosome);
            }
            //next row starts one step below the previous row
            startY += step - 5;
        }

        fresh = false;
        init = true;
        revalidate();
        repaint();
    }

    
      
    /**
     * Draw gain and loss regions on the idiogram
     * @param startY
     * @param infoSet
     * @param currentChromosome
     */
    private void drawSig(int startY,SNP_sampleInfo [] infoSet, int currentChromosome){


       // Gain/loss bars on the idiogram, placed by base pair location.
       boolean sig = false;
       boolean isLoss = false;
       boolean isGain = false;
       int startSig = -1;

       // jump is base pairs per idiogram pixel: chromosome end over lastLoc plus one. E.g. an end
       // of 250,000,000 with lastLoc 999 gives 250,250 + 1 = 250,251.
       int jump = (int)(this.visual.getLastChromosomeInfo(currentChromosome).end/lastLoc);

       jump = jump + 1;

       // SNPs are walked in order: a run opens at the first loss or gain and closes when the copy
       // number returns between the thresholds or flips from loss to gain or back. Each closed run
       // is one 12 px bar from the first to the last SNP of the run.
       for(int i = 0;i<infoSet.length;i++){
           if(!sig && (infoSet[i].copy < this.lossIdent || infoSet[i].copy > this.gainIdent)){
               g2buffer.setColor(infoSet[i].copy < this.lossIdent?lossColor:gainColor);
               if(infoSet[i].copy < this.lossIdent)
                   isLoss = true;
               else
                   isGain = true;
               sig = true;
               startSig = i;
               continue;
           }
           if(sig){
               if(infoSet[i].copy < this.lossIdent || infoSet[i].copy > this.gainIdent){
                   if(isLoss){
                       if(infoSet[i].copy > this.gainIdent){
                           isLoss = false;
                           isGain = true;
                           // A loss run flipping straight to gain is closed at the previous SNP
                           // and a gain run opens at this one; the reverse case mirrors it.
                           int startX = infoSet[startSig].info.location/jump;
                           int deg = (infoSet[i-1].info.location-infoSet[startSig].info.location)/jump + 1;
                           g2buffer.fillRect(startX,startY+((step-10)/4)-6,deg,12);
                           startSig = i;
                           g2buffer.setColor(gainColor);
                           continue;
                       }
                   }
                   else{
                       if(infoSet[i].copy < this.lossIdent){
                           isLoss = true;
                           isGain = false;
                            int startX = infoSet[startSig].info.location/jump;
                           int deg = (infoSet[i-1].info.location-infoSet[startSig].info.location)/jump + 1;
                           g2buffer.fillRect(startX,startY+((step-10)/4)-6,deg,12);
                           startSig = i;
                           g2buffer.setColor(lossColor);
                           continue;
                       }
                   }
               }
               else{
                   // The run ends at the previous SNP, which is the last one outside the
                   // thresholds.
                   sig = false;
                   isLoss = false;
                   isGain = false;
                  
                   int startX = infoSet[startSig].info.location/jump;
                   int deg = (infoSet[i-1].info.location-infoSet[startSig].info.location)/jump + 1;
                   g2buffer.fillRect(startX,startY+((step-10)/4)-6,deg,12);
               }

           }

       }
       // A run still open at the last SNP is closed there.
       if(sig){
           int startX = infoSet[startSig].info.location/jump;
           int deg = (infoSet[infoSet.length-1].info.location-infoSet[startSig].info.location)/jump + 1;
           g2buffer.fillRect(startX,startY+((step-10)/4)-6,deg,12);
       }

    }
    
    /**
     * Draw the inferred LOH regions on the idiogram
     */
    private void drawSigLoh(int startY,SNP_significant tempSig, SNP_sampleInfo [] infoSet, int currentChromosome){

         // LOH regions on the idiogram, with the same base-pairs-per-pixel rule as drawSig.
         SNP_significant tempSig2 = tempSig;
         if(tempSig2 != null){
             g2buffer.setColor(lohColor);
             int jump = (int)(this.visual.getLastChromosomeInfo(currentChromosome).end/lastLoc);

             jump = jump + 1;

             while(tempSig2 != null){
                  int startX = 0;
                  int degree = 0;

                  // A region end past the array is clamped, and the clamped value is written back
                  // into the cached region.
                  if(tempSig2.SNPend >= infoSet.length)
                      tempSig2.SNPend = infoSet.length - 1;

                  // The bar spans from the region's first to its last SNP location, converted to
                  // pixels.
                  startX = infoSet[tempSig2.SNPstart].info.location/jump;
                  degree = (infoSet[tempSig2.SNPend].info.location - infoSet[tempSig2.SNPstart].info.location)/jump;

                  g2buffer.fillRect(startX,startY+(3*(step-10)/4)-6,degree,12);
                  tempSig2 = tempSig2.next;
             }


         }
    }

    /**
     * Per-chromosome view: one row per sample for the current chromosome, one pixel per SNP. Loads
     * missing expression data, draws CNVs across the full height, then per row the shading, gene
     * highlight, gene and probe tracks, LOH bars, guide lines, calls and the optional HMM trace.
     */
    public void drawSNPChromosome(int currentChromosome,String [] virtualSamples){

        block = 1;
        if(this.wholeSample){
            this.wholeSample = false;
            this.cp.setSliderVisible(true,false);
        }
        // Lines drawn afterwards, including the guide lines and HMM trace, use a 2 px stroke,
        // which stays set on g2buffer for later renders.
        g2buffer.setStroke(stroke);
        
        boolean binaryActivated = SNPExpress.dataSource.getBinaryActivated();
        // Binary sources load every missing sample in one call: names are collected in sampleBin
        // and copied to an array of the exact count.
        if(binaryActivated){
            String [] sampleBin = new String[virtualSamples.length];
            int count = 0;
            for(int k = 0;k<virtualSamples.length;k++){
                SNP_sample temp = SNPExpress.dataSource.getCachedSample(virtualSamples[k]);
                if(!temp.loaded && temp.geneDraw)
                    sampleBin[count++] = virtualSamples[k];
            }
            
            if(count > 0){
                String [] sampleBinTemp = new String[count];
                System.arraycopy(sampleBin,0,sampleBinTemp,0,count);
                SNPExpress.dataSource.readExpressionBinary(sampleBinTemp);
            }
        }
        
        this.currentChromosome = currentChromosome;
        this.virtualSamples = virtualSamples;

        this.visual.setDraw(true);

        SNP_sample temp = null;

        int startX = 10;
        int startY = 10;
        double spaceBlock = (double)sampleSpace/4.0;

        // Only the first gene match sets firstFound; firstYFound is left as it was.
        boolean protoStart = true;

        SNP_significant [] sigSet = null;

        sigSet = new SNP_significant[virtualSamples.length];
        
        for(int s = 0;s<virtualSamples.length;s++){
            temp = SNPExpress.dataSource.getCachedSample(virtualSamples[s]);
            // Text sources load each missing sample separately.
            if(!temp.loaded && temp.geneDraw && !binaryActivated){
            	
                SNPExpress.dataSource.readExpression(temp.sample);
            }
        }
        
        // The first render draws on a new image; later renders wipe it first.
        if(!fresh){
            g2buffer.clearRect(0,0,buffer.getWidth(),buffer.getHeight());
            
        }

    //draw CNV
      if(showCNV)
          drawCNV(this.currentChromosome,temp = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]),buffer.getHeight(),0);


      //Start draw of rectangles
      for(int i = 0;i<virtualSamples.length;i++){
          System.out.println("Drawing sample:"+i);
          temp = SNPExpress.dataSource.getCachedSample(virtualSamples[i]);
          SNP_sampleInfo [] infoSet = temp.chromosome[currentChromosome].items;

          for(int j = 0; j<infoSet.length;j++){
                  if(infoSet[j].copy < this.lossIdent || (infoSet[j].copy > this.gainIdent)){
                      Color p = infoSet[j].copy < this.lossIdent ? this.lossColor:this.gainColor;
                      g2buffer.setColor(p);
                      g2buffer.fillRect(startX,startY,block,this.sampleSpace);
                  }

                  // Same highlight rule as in drawSample.
                  if(this.identifiedGene != null && toString(infoSet[j].info.gene).toUpperCase().equals(this.identifiedGene.toUpperCase())){
                        Color p = this.geneColor;
                        g2buffer.setColor(p);
                        if(infoSet[j].copy < this.lossIdent || (infoSet[j].copy > this.gainIdent)){
                            g2buffer.fillRect(startX,startY,block,this.sampleSpace/2);
                        }
                        else{
                            g2buffer.fillRect(startX,startY,block,this.sampleSpace);
                        }
                        if(protoStart){
                            protoStart = false;
                            this.firstFound = startX;
                        }

                    }
              startX += block;
          }
          startX = 10;

          if(showGene){
              //Draw Gene identification as bar under chromosome
              drawGenes(this.currentChromosome,temp,step,startY);
          }

          if(temp.geneDraw)
                drawProbes(startY,temp,this.currentChromosome);
    
          // LOH inference as in drawSample, skipped for chromosome index 22.
          if(currentChromosome != 22){

           if(temp.chromosome[currentChromosome].regions == null){
                double sumProb = 0;
                double sumAB = 0;

                for(int s2 = 0;s2 < infoSet.length;s2++){
                    if(infoSet[s2].snpcall == 1)
                        sumAB++;
                    sumProb += infoSet[s2].info.emission;
                }

                double normEmiss = sumProb/(double)infoSet.length;//average emission probability
                double normTrans = sumAB/(double)infoSet.length; //proportion of AB calls

                if(normTrans/normEmiss < 1){
                    //do back Viterbi
                    sigSet[i] = doBackViterbi(normEmiss,normTrans,infoSet);
                    temp.chromosome[currentChromosome].regions = sigSet[i];


                }
                else{
                    sigSet[i] = doBackViterbi(1,0.99,infoSet);
                    temp.chromosome[currentChromosome].regions = sigSet[i];


                }
            }
            else{
                sigSet[i] = temp.chromosome[currentChromosome].regions;
            }

          
          
              //Draw identification of regions
          
              drawSig(startX,startY,sigSet[i]);

          }

         
            
          g2buffer.setColor(Color.white);
          g2buffer.drawLine(startX,startY+(int)(0.0*spaceBlock),buffer.getWidth()-10,startY+(int)(0.0*spaceBlock));
          g2buffer.drawLine(startX,startY+(int)(0.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(0.0*spaceBlock)+1);

          g2buffer.drawLine(startX,startY+(int)(1.0*spaceBlock),buffer.getWidth()-10,startY+(int)(1.0*spaceBlock));
          g2buffer.drawLine(startX,startY+(int)(1.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(1.0*spaceBlock)+1);

          g2buffer.setColor(Color.GREEN);
          g2buffer.drawLine(startX,startY+(int)(2.0*spaceBlock),buffer.getWidth()-10,startY+(int)(2.0*spaceBlock));
          g2buffer.drawLine(startX,startY+(int)(2.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(2.0*spaceBlock)+1);

          g2buffer.setColor(Color.white);
          g2buffer.drawLine(startX,startY+(int)(3.0*spaceBlock),buffer.getWidth()-10,startY+(int)(3.0*spaceBlock));
          g2buffer.drawLine(startX,startY+(int)(3.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(3.0*spaceBlock)+1);

          g2buffer.drawLine(startX,startY+(int)(4.0*spaceBlock),buffer.getWidth()-10,startY+(int)(4.0*spaceBlock));
          g2buffer.drawLine(startX,startY+(int)(4.0*spaceBlock)+1,buffer.getWidth()-10,startY+(int)(4.0*spaceBlock)+1);

          if(i != virtualSamples.length - 1){
              g2buffer.setColor(markingColor);
              g2buffer.fillRect(startX,startY+(int)(4.0*spaceBlock)+3,buffer.getWidth()-10 - startX,(int)spaceBlock-4);
          }

          // tempCopy counts the row's no-call SNPs; their share is only printed to the console.
          double tempCopy = 0;
          
          int prevLastY = -1;
          boolean firstH = true;
          
          for(int j = 0;j<infoSet.length;j++){

              if(infoSet[j].copy > 4){
                  g2buffer.setColor(copyColor);
                  g2buffer.fillRect(startX,startY,block,this.sampleSpace);
              }
          
              int drawPlace = infoSet[j].copy > 4?0:(int)Math.abs((infoSet[j].copy-4)*spaceBlock);
            
              switch(infoSet[j].snpcall){
                  case 0:
                      g2buffer.setColor(aaColor);
                      break;
                  case 1:
                      g2buffer.setColor(abColor);
                      break;
                  case 2:
                      g2buffer.setColor(bbColor);
                      break;
                  default:
                      g2buffer.setColor(nocallColor);
                      tempCopy++;
                      break;
              }
              g2buffer.fillRect(startX,startY+drawPlace,block,6);

              if(this.showHMM){
                  drawPlace = infoSet[j].hmmCopy > 4?0:(int)Math.abs((infoSet[j].hmmCopy-4)*spaceBlock);

                  if(infoSet[j].hmmCopy != 2.0f)System.out.println(infoSet[j].hmmCopy);

                  g2buffer.setColor(hmmCopyColor);

                  if(firstH){
                      prevLastY = startY + drawPlace;
                      line.setLine(startX,prevLastY,startX+block,prevLastY);
                      g2buffer.draw(line);
                      firstH = false;
                  }
                  else{
                      line.setLine(startX,prevLastY,startX + block,startY+drawPlace);
                      g2buffer.draw(line);
                      prevLastY = startY + drawPlace;
                  }
              }
                
              startX += block;
              
          }

          double proportionNo = tempCopy/(double)infoSet.length;
          System.out.println("Amount: "+tempCopy+" - Proportion: "+proportionNo);

          startX = 10;
          startY += step;
      }
      fresh = false;
      init = true;
      // Tells the next paint whether to scroll to the first match or back to the origin.
      if(this.identifiedGene != null){
          adjust = true;
      }else{
          renew = true;
      }


      revalidate();
      repaint();
    }

    
    /**
     * Returns true when both arrays have the same length and equal chars at every index.
     */
    private boolean charCheck(char[] orig, char[] check){
        if(orig.length != check.length)
            return false;

        boolean notsame = false;

        for (int i = 0;i<orig.length;i++){
            if (orig[i] != check[i]){
                notsame = true;
                break;
            }
        }

        return !notsame;

    }


    /**
     * Two state Viterbi decoding of the SNP calls; returns the regions found in the LOH state
     * @param emiss
     * @param transMat
     * @param infoSet
     */
    private SNP_significant doBackViterbi(double emiss, double transMat, SNP_sampleInfo [] infoSet){
		// Two-state Viterbi over the SNPs of one chromosome, in log space, storing the best
		// predecessor of each state per SNP.
		long time1 = System.currentTimeMillis();
		//0 = normal state, 1 = loh state
		double [][] prob = new double[infoSet.length][2]; // viterbi matrix
		byte [][] backPointer = new byte[infoSet.length][2];//back pointer matrix

		// transition[0] = AB share / mean emission is the prior for the normal state and
		// transition[1] its complement for LOH. E.g. 0.3 / 0.5 gives 0.6 and 0.4.
		double [] transition = new double[2];
		transition[0] = transMat/emiss;
		transition[1] = 1 - transition[0];

        backPointer[0][0] = 0;
        backPointer[0][1] = 0;

        // Initial scores: an AB call (1) scores normal by prior times emission and LOH at 0.01;
        // code 3, the no-call label, uses only the priors; any other call scores normal by prior
        // times 1 - emission and LOH by prior times 0.99.
        switch(infoSet[0].snpcall){
            case 1:
                prob[0][0] = Math.log(transition[0]*infoSet[0].info.emission);
                prob[0][1] = Math.log(0.01);
                break;
            case 3:
                prob[0][0] = Math.log(transition[0]);
                prob[0][1] = Math.log(transition[1]);
            	break;
            default:
                prob[0][0] = Math.log(transition[0]*(1-infoSet[0].info.emission));
                prob[0][1] = Math.log(transition[1]*0.99);
                break;
        }

        double [] emit = new double[2];

		double tempProb = -Double.MAX_VALUE;
		byte backState = -1;
        double emissProb = 0;
        double distance = 0;
        double factor = 1;

		for (int i = 1; i<backPointer.length;i++){

            // No-call SNPs copy the previous scores and back pointers, so they add no evidence and
            // extend whatever state surrounds them.
            if (infoSet[i].snpcall == 3)
            { 
				prob[i][0] = prob[i-1][0];
				backPointer[i][0] = backPointer[i-1][0];
				prob[i][1] = prob[i-1][1];
				backPointer[i][1] = backPointer[i-1][1];
            }
            else{
                // The gap to the previous SNP in base pairs is scaled by 1e8; emissProb = 1 -
                // e^(-2d) grows with the gap, so a state change becomes more likely between
                // distant SNPs. E.g. 1,000,000 bp gives d 0.01 and about 0.0198.
                distance = infoSet[i].info.location - infoSet[i-1].info.location ;
                distance = distance/100000000;

                emissProb = 1-Math.pow(Math.E,-2*distance);


		        // Emission per state: normal scores an AB call by its emission value and any other
		        // call by its complement; LOH scores an AB call at 0.01 and any other at 0.99, so
		        // AB calls argue strongly against LOH.
		        for (int k = 0; k < prob[i].length; k++){
                    switch(k){
                        case 0:
                            switch(infoSet[i].snpcall){
                                case 1:
                                    emit[k] = Math.log(infoSet[i].info.emission);
                                    break;
                                default:
                                    emit[k] = Math.log(1 - infoSet[i].info.emission);
                                    break;
                            }
                            break;
                        case 1: 
                            switch(infoSet[i].snpcall){
                                case 1:
                                    emit[k] = Math.log(0.01);
                                    break;
                                default:
                                    emit[k] = Math.log(0.99);
                                    break;
                            }
                            break;
                    }
                    
                    if(emit[k] == Double.NaN){
                        emit[k] = Math.log(0.01);
                    }

                    // From normal: stay with 1 - p, move to LOH with p, where p = emissProb *
                    // transition[1]. From LOH: stay with p + (1 - emissProb), return with the
                    // rest. For close SNPs emissProb is near 0, so an LOH run almost never breaks.
                    for (int j = 0; j<prob[i-1].length;j++){
                       if(j==0){
                          if(k==0)
                              factor = 1 - (emissProb*transition[1]); //stay in normal state
                          else
                              factor = emissProb*transition[1]; // change to loh state
                       }
                       else{
                           if(k==0)
                               factor = 1 - ((emissProb*transition[1]) + (1-emissProb));//go back to normal state
                           else
                               factor = (emissProb*transition[1])+(1-emissProb);//stay in lohstate
                       }
                       
                       // Log probabilities are added instead of multiplied, keeping scores finite
                       // over thousands of SNPs; the best predecessor's index becomes the back
                       // pointer.
                       double candidate = prob[i-1][j] + Math.log(factor);

                       if (candidate > tempProb){
                           tempProb = candidate;
                           backState = (byte)j;
                       }
                   }

                   prob[i][k] = tempProb + emit[k];
                   backPointer[i][k] = backState;
                   // Scratch values are reset before the next state so a previous maximum cannot
                   // leak in.
                   backState = -1;
                   emit[k] = 0;
                   tempProb = -Double.MAX_VALUE;
            }
        }
		}



		// Traceback starts from the better of the two final scores, taking that state's back
		// pointer.
		int backBack = -1;


		//see which is better 0 or 1 for backtracking
		if (prob[infoSet.length-1][0] > prob[infoSet.length-1][1])
		{
			backBack = backPointer[infoSet.length-1][0];
		}
		else
		{
			backBack = backPointer[infoSet.length-1][1];

		}


		boolean loss = false;
		SNP_significant backTrack = null;
		SNP_significant finalSig = null;
		SNP_significant finalPointer = null;

		// Walking back from the second-to-last SNP, a region opens when the traced state is 1 and
		// closes when it returns to 0. Regions are chained in the order found, so the list runs
		// from the chromosome end towards its start.
		for(int j = infoSet.length-2;j > -1;j--){
			if (backBack == 1)
			{
				if (!loss)
				{
					loss = true;
					backTrack = new SNP_significant();
					backTrack.SNPend = j+1;
				}

			}
			else
			{
				if(loss)
				{
                    loss = false;
					backTrack.SNPstart = j+1;
					if (finalSig == null)
					{
						finalSig = backTrack;
						finalPointer = finalSig;
						// length on the head counts the regions in the list.
						finalSig.length++;
					}
					else
					{
                        finalSig.length++;
						finalPointer.next = backTrack;
						finalPointer = backTrack;
					}

					backTrack = null;

				}
			}

			backBack = backPointer[j][backBack];
		}

		if (loss)
		{
               // A region still open when the walk reaches the first SNP starts at SNP 0.
               backTrack.SNPstart = 0;
               if (finalSig == null)
			  {
               	  finalSig = backTrack;
                  finalPointer = finalSig;
                  finalSig.length++;
          	   }
				else{
								finalSig.length++;
				                finalPointer.next = backTrack;
				                finalPointer = backTrack;
				            }

       }


        long time2 = System.currentTimeMillis();
		System.out.println("Method 2 took:"+(time2 - time1));

		return finalSig;


    }

    /**
     * Draw the inferred LOH regions under the SNP view
     * @param startX
     * @param startY
     * @param tempSig
     */
    private void drawSig(int startX,int startY,SNP_significant tempSig){
        // Each LOH region becomes a 12 px bar starting at the row's middle, from SNPstart to
        // SNPend in block-wide columns.
        SNP_significant tempSig2 = tempSig;
        g2buffer.setColor(lohColor);
        int degree = 0;
        while(tempSig2 != null){
            degree = (startX+(tempSig2.SNPend*block))-(startX+(tempSig2.SNPstart*block));
            g2buffer.fill(new Rectangle2D.Double(startX+(tempSig2.SNPstart*block),startY+sampleSpace/2,degree,12));
            tempSig2 = tempSig2.next;
        }
    }

    //Redraw all images with images saved in buffer image, and correct location to zoom correctly
    public void paintComponent(Graphics g){
        // The buffer is drawn scaled by zoom, so zooming changes the view without re-rendering.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        if(init)
            g2.drawImage(buffer,0,0,(int)(buffer.getWidth()*zoom),(int)(buffer.getHeight()*zoom), this);

  
        //Redraw sample drawings because chromosome redrawn
        if (renew && !adjust){
            // The flag is cleared first so the scroll reset happens once per render.
            renew = false;
            JScrollBar hor =scroller.getHorizontalScrollBar();
            JScrollBar ver =scroller.getVerticalScrollBar();
            ver.setValue(0);
            hor.setValue(0);
 
            scroller.revalidate();
        }

        //Readjust image to see gene identification
        if (adjust){
            // Runs once per render. With a gene name set, zoom returns to 1 without changing the
            // preferred size, the bars move to the stored targets, and the name is cleared so
            // later redraws stop highlighting it.
            adjust = false;
            if(identifiedGene != null){

                this.zoom = 1.0f;
                identifiedGene = null;
                JScrollBar hor =scroller.getHorizontalScrollBar();
                hor.setValue(firstFound);
                // The vertical bar moves only for a positive target, which is then zeroed.
                if(firstYFound > 0){
                    JScrollBar ver =scroller.getVerticalScrollBar();
                    ver.setValue(firstYFound);
                    firstYFound = 0;
                    scroller.setVerticalScrollBar(ver);
                }
                scroller.setHorizontalScrollBar(hor);
                firstFound = -1;
             }
       }

    }

  
    /**
     * Draws CNVs of the zoomed range as full-height 1 px columns, one per pixel they cover, in the
     * overlap colour where CNVs share a pixel; zoomedCNV maps each pixel offset to its CNVs.
     */
    private void drawZoomedCNV(SNP_sample temp,int currentChromosome,long startP,long endP,double jump,int width,int height){

            int lastLoc = -1;
            zoomedCNV = null;
            zoomedCNV = new HashMap<Integer,ArrayList<SNP_cnvListAnnotation>>(width-20,0.99f);

            SNP_cnvListAnnotation [] cnv = SNPExpress.dataSource.getOrderedCNV(currentChromosome);
            // genAmount is base pairs per pixel over the drawable width; a CNV covers length /
            // genAmount pixels, at least one. E.g. 10,000 bp at 2500 bp per pixel covers 4.
            double genAmount = (double)(endP-startP)/(width-20);
            int i = 0;
            int number = 0;
            // Skips CNVs starting before the range; this relies on getOrderedCNV being sorted by
            // location.
            while(i < cnv.length && cnv[i].location < startP){
                lastLoc = i++;
            }
            i = lastLoc + 1;
            HashMap<Integer,Integer> tempCNV = new HashMap<Integer,Integer>(width-20,0.99f);

            while(i < cnv.length && cnv[i].location < endP){
                number = (int)((cnv[i].location-startP)/jump);
                int degree = 1;
                if((cnv[i].length/genAmount) > 1)
                    degree = (int)(cnv[i].length/genAmount);

                for(int c = 0;c<degree;c++){

                    if(!tempCNV.containsKey(number+c)){
                        tempCNV.put(number+c,height);
                        zoomedCNV.put(number+c,new ArrayList<SNP_cnvListAnnotation>());
                        zoomedCNV.get(number+c).add(cnv[i]);
                        g2buffer.setColor(this.cnvColor);
                    }
                    else{
                        g2buffer.setColor(this.overlapCNVColor);
                        zoomedCNV.get(number+c).add(cnv[i]);
                    }

                    int size = 1;
                    g2buffer.fillRect(10+(number+c),0,size,height);
                }
                i++;
            }
            tempCNV = null;
            g2buffer.setColor(Color.WHITE);

    }


    /**
     * Draws genes of the zoomed range as 15 px ticks, forward strand in the upper half of the row
     * and reverse strand in the lower half, with a white arrow at a forward gene's first pixel and
     * a reverse gene's last pixel. zoomedGenes maps each pixel offset to its genes, and pixels
     * already used on the same strand turn the overlap colour.
     */
    private void drawZoomedGenes(int s,SNP_sample temp,int currentChromosome,long startP,long endP,double jump,int width){


        zoomedGenes = null;
        zoomedGenes = new HashMap<Integer,ArrayList<SNP_geneListAnnotation>>(width-20,0.99f);

        SNP_geneListAnnotation [] gene = SNPExpress.dataSource.getOrderedGenes(currentChromosome);
        SNPExpress.dataSource.getGeneSearch();

        int lastLoc = -1;

        double genAmount = (double)(endP-startP)/(width-20);
        int i = 0;
        int number = 0;
        while(gene[i].location < startP){
            lastLoc = i++;
        }
        i = lastLoc + 1;
        HashSet<Integer> tempGeneRight = new HashSet<Integer>(width-20,0.99f);
        HashSet<Integer> tempGeneLeft = new HashSet<Integer>(width-20,0.99f);
        while(gene[i].location < endP){
            number = (int)((gene[i].location-startP)/jump);
            int degree = 1;
            if((gene[i].length/genAmount) > 1)
                degree = (int)(gene[i].length/genAmount);

            for(int c = 0;c<degree;c++){

                if(gene[i].strand == 1){

                    if(!tempGeneRight.contains(number+c)){
                        tempGeneRight.add(number+c);
                        zoomedGenes.put(number+c,new ArrayList<SNP_geneListAnnotation>());
                        zoomedGenes.get(number+c).add(gene[i]);
                        g2buffer.setColor(this.geneDrawColor);
                    }
                    else{
                        g2buffer.setColor(this.overlapprobeColor);
                        zoomedGenes.get(number+c).add(gene[i]);
                    }
                }
                else{
                    if(!tempGeneLeft.contains(number+c)){
                        tempGeneLeft.add(number+c);
                        zoomedGenes.put(number+c,new ArrayList<SNP_geneListAnnotation>());
                        zoomedGenes.get(number+c).add(gene[i]);
                        g2buffer.setColor(this.geneDrawColor);
                    }
                    else{
                        g2buffer.setColor(this.overlapprobeColor);
                        zoomedGenes.get(number+c).add(gene[i]);
                    }

                }

                if(gene[i].strand == 1){
                    g2buffer.fillRect(10+number+c,s+1+15,1,15);
                    // True only for c == 0, the gene's first pixel.
                    if(number == number+c){
                        g2buffer.setColor(Color.white);
                        g2buffer.fillRect(10+number,s+1+10,1,5);
                        g2buffer.fillRect(10+number+1,s+1+10,4,1);
                        g2buffer.fillRect(10+number+3,s+1+9,1,1);
                        g2buffer.fillRect(10+number+2,s+1+8,1,1);
                        g2buffer.fillRect(10+number+3,s+1+11,1,1);
                        g2buffer.fillRect(10+number+2,s+1+12,1,1);
                    }
                }
                else{
                    // Reverse-strand ticks sit sampleSpace / 2 lower, in the lower half of the
                    // row.
                    g2buffer.fillRect(10+number+c,s+1+sampleSpace/2+15,1,15);
                    if(number + c == number+degree - 1){
                        g2buffer.setColor(Color.white);
                        g2buffer.fillRect(10+number+c,s+1+sampleSpace/2+15+15,1,5);
                        g2buffer.fillRect(10+number+c-4,s+1+sampleSpace/2+15+19,4,1);
                        g2buffer.fillRect(10+number+c-3,s+1+sampleSpace/2+15+18,1,1);
                        g2buffer.fillRect(10+number+c-2,s+1+sampleSpace/2+15+17,1,1);
                        g2buffer.fillRect(10+number+c-3,s+1+sampleSpace/2+15+20,1,1);
                        g2buffer.fillRect(10+number+c-2,s+1+sampleSpace/2+15+21,1,1);
                    }
                }

            }

            // Stops after the last gene even when it starts before endP.
            if(i+1 == gene.length)
                break;
            i++;
        }

        tempGeneRight = null;
        tempGeneLeft = null;
        g2buffer.setColor(Color.WHITE);
    }


     /**
      * Draws expression bars for probes in the zoomed range, height proportional to the absolute
      * expression up to the scale: white for positive and green for non-positive values, red where
      * probes share a pixel, drawn at the larger of the stored and current value.
      */
     private void drawZoomedProbes(int s,SNP_sample temp,int currentChromosome,long startP,long endP,double jump,int width){
           
           float tmpMaxExpression = SNPExpress.dataSource.getMaxExpression(currentChromosome); //find maximum expression in allSample
           float tmpExpressionScale = this.scale;
          
           // Full row height corresponds to the smaller of the chromosome's maximum expression and
           // the user scale. E.g. scale 500 and maximum 300 give 78 px / 300 = 0.26 px per unit.
           if( tmpMaxExpression < this.scale) //compare with input Expression Threshold;
        	   tmpExpressionScale = tmpMaxExpression;// set the maximum expression as a scale
			
           int height = sampleSpace - 2; 
           zoomedProbes = null;
           zoomedProbes = new HashMap<Integer,ArrayList<SNP_probeListAnnotation>>(width-20,0.99f); //List for tooltips
           
           double scaleExpression = height/tmpExpressionScale;
           
           SNP_probeListAnnotation [] probe = SNPExpress.dataSource.getOrderedProbes(currentChromosome);
           HashMap<String,SNP_probeListAnnotation> probeSearch = SNPExpress.dataSource.getProbeSearch();
           Float expression = null;
           int lastLoc = -1;
           
           double genAmount = (double)(endP-startP)/(width-20);
           int i = 0;
           int number = 0;
           while(probe[i].location < startP){
               lastLoc = i++;
           }
           i = lastLoc + 1;
           HashMap<Integer,Float> tempExp = new HashMap<Integer,Float>(width-20,0.99f);
           while(probe[i].location < endP){
               expression = probeSearch.get(probe[i].probeset).getExpression(temp.sample);
               if(expression != null){
               
                   number = (int)((probe[i].location-startP)/jump);
                   int degree = 1;
                   if((probe[i].length/genAmount) > 1)
                        degree = (int)(probe[i].length/genAmount);

                   for(int c = 0;c<degree;c++){
                       int size = 1;
                    
                       // The first probe at a pixel stores its value; later ones are drawn over it
                       // in the overlap colour.
                       if(!tempExp.containsKey(number+c)){
                           tempExp.put(number+c,expression);
                           zoomedProbes.put(number+c,new ArrayList<SNP_probeListAnnotation>());
                           zoomedProbes.get(number+c).add(probe[i]);
                           if(expression > 0.0f)
                                g2buffer.setColor(probeColor);
                           else
                                g2buffer.setColor(negProbeColor);
                       }
                       else{
                           g2buffer.setColor(overlapprobeColor);
                           zoomedProbes.get(number+c).add(probe[i]);
                           float expressTemp = tempExp.get(number+c);
                           if(expressTemp > expression)
                               expression = expressTemp;
                       }


                       //custom draw
                       int notPred = (int)(Math.abs(expression)*scaleExpression+1);

                       // Bars of at most 1 px become a 2 px stub at the row bottom; values beyond
                       // the scale are capped at full height.
                       if(notPred <= 1){
                           g2buffer.fillRect(10+(number+c),s+1+(sampleSpace - 2),size,2);
                       }
                       else{
                           if(Math.abs(expression)>tmpExpressionScale){
                               g2buffer.fillRect(10+(number+c),(int)(s+1+(sampleSpace - (tmpExpressionScale*scaleExpression))),size,(int)((tmpExpressionScale*scaleExpression)+1));
                           }
                           else{
                               g2buffer.fillRect(10+(number+c),(int)(s+1+(sampleSpace - (Math.abs(expression)*scaleExpression))),size,(int)((Math.abs(expression)*scaleExpression)+1));
                           }
                       }

                   }

               }
               if(i+1 == probe.length)
                    break;
               i++;
           }

           expression = null;
           tempExp = null;
           g2buffer.setColor(Color.WHITE);
    }


     /**
      * Draws every CNV of the chromosome as a column at the x offset binaryPlace gives for its
      * start, with width length / jump. CNVs at or past the last SNP are recorded in outLastCNV
      * only on the first draw of that chromosome.
      */
     private void drawCNV(int currentChromosome,SNP_sample temp,int height,int blockStep){
         boolean firstRun = false;

         if(this.outLastCNV[currentChromosome] == null){
             firstRun = true;
             this.outLastCNV[currentChromosome] = new HashMap<Integer,ArrayList<SNP_cnvListAnnotation>>(300,0.99f);
         }

         
         SNP_cnvListAnnotation [] cnv = SNPExpress.dataSource.getOrderedCNV(currentChromosome);
         HashMap<Integer,Integer> tempCNV = new HashMap<Integer,Integer>(cnv.length + 5,0.99f);

         // jump is base pairs per pixel: chromosome length over the row width (SNP count times
         // block). E.g. 150,000,000 bp over 30,000 SNPs gives 5000.
         double jump = this.visual.getLengthChromosome(currentChromosome)/((temp.chromosome[currentChromosome].items.length)*block);

         for(int i = 0;i<cnv.length;i++){
             boolean lastrun = false;
             
             int number = (int)binaryPlace(temp,cnv[i].location,currentChromosome);
             
             if(cnv[i].location >= temp.chromosome[currentChromosome].items[temp.chromosome[currentChromosome].items.length-1].info.location)
                lastrun = true;

             if(!tempCNV.containsKey(number)){
                    tempCNV.put(number,height);
                    g2buffer.setColor(this.cnvColor);
                    if(lastrun && firstRun){
                        this.outLastCNV[currentChromosome].put(number,new ArrayList<SNP_cnvListAnnotation>());
                        this.outLastCNV[currentChromosome].get(number).add(cnv[i]);
                    }
                }
                else{
                    g2buffer.setColor(this.overlapCNVColor);
                    if(lastrun && firstRun){
                        if(this.outLastCNV[currentChromosome].get(number) == null){
                           this.outLastCNV[currentChromosome].put(number,new ArrayList<SNP_cnvListAnnotation>());
                        }    
                        this.outLastCNV[currentChromosome].get(number).add(cnv[i]);
                    }
                }
                int size = 1;

                if(cnv[i].length/jump > 1)
                    size = (int)(cnv[i].length/jump);

                g2buffer.fillRect(10+number,0+blockStep,size,height);

         }

         cnv = null;
         tempCNV = null;
     }


    /**
     * Overview gene track: each gene spans the pixels binaryPlace gives for its start and end,
     * forward strand in the upper half and reverse in the lower half. MicroRNAs (geneType 1) keep
     * their own colour; normal genes on an already used pixel of the same strand take the overlap
     * colour.
     */
    private void drawGenes(int currentChromosome,SNP_sample temp,int step,int blockStep){

        boolean firstRun = false;
        
        if(outLastGenes[currentChromosome] == null){
            firstRun = true;
            outLastGenes[currentChromosome] = new HashMap<Integer,ArrayList<SNP_geneListAnnotation>>(300,0.99f);
        }


        SNP_geneListAnnotation [] genes = SNPExpress.dataSource.getOrderedGenes(currentChromosome);
        SNPExpress.dataSource.getGeneSearch();
        int lastLocation = this.visual.getLengthChromosome(currentChromosome);

        System.out.println("Length:"+temp.chromosome[currentChromosome].items.length);
        double jump = lastLocation/((temp.chromosome[currentChromosome].items.length)*block);
        
        HashSet<Integer> tempProbRight = new HashSet<Integer>(genes.length+5,0.99f);
        HashSet<Integer> tempProbLeft = new HashSet<Integer>(genes.length+5,0.99f);

        for(int i = 0;i<genes.length;i++){
                boolean lastrun = false;
                // Start and end pixels come from the SNP positions around each end of the gene.
                int start = (int)binaryPlace(temp,genes[i].location,currentChromosome);
                int end = (int)binaryPlace(temp,genes[i].location+genes[i].length,currentChromosome);
                
                for(int j = start;j<=end;j++){

                // lastrun marks genes at or past the last SNP; only those, and only on the
                // chromosome's first draw, go into outLastGenes for tooltips beyond the last SNP.
                if(genes[i].location >= temp.chromosome[currentChromosome].items[temp.chromosome[currentChromosome].items.length-1].info.location)
                    lastrun = true;

                //geneType 0 = normal gene, 1 = microRNA
                if(genes[i].strand == 1 && !tempProbRight.contains(j)){
                    tempProbRight.add(j);
                    if(genes[i].geneType == 0)
                        g2buffer.setColor(this.geneDrawColor);
                    else if(genes[i].geneType == 1)
                        g2buffer.setColor(this.mirColor);
                    
                    if(lastrun && firstRun){
                        outLastGenes[currentChromosome].put(j,new ArrayList<SNP_geneListAnnotation>());
                        outLastGenes[currentChromosome].get(j).add(genes[i]);
                    }
                }
                else if(genes[i].strand == 0 && !tempProbLeft.contains(j)){
                    tempProbLeft.add(j);
                    if(genes[i].geneType == 0)
                        g2buffer.setColor(this.geneDrawColor);
                    else if(genes[i].geneType == 1)
                        g2buffer.setColor(this.mirColor);
                    if(lastrun && firstRun){
                        outLastGenes[currentChromosome].put(j,new ArrayList<SNP_geneListAnnotation>());
                        outLastGenes[currentChromosome].get(j).add(genes[i]);
                    }
                }
                else{
                    if(genes[i].geneType == 0)
                        g2buffer.setColor(this.overlapprobeColor);
                    else if(genes[i].geneType == 1)
                        g2buffer.setColor(this.mirColor);
                    
                    if(lastrun && firstRun){
                        if(outLastGenes[currentChromosome].get(j) == null){
                            outLastGenes[currentChromosome].put(j,new ArrayList<SNP_geneListAnnotation>());
                        }
                        outLastGenes[currentChromosome].get(j).add(genes[i]);
                    }
                }
          
            if(genes[i].strand == 1){
                g2buffer.fillRect(10+j,blockStep+1+15,1,15); 
                if(j == start){
                     g2buffer.setColor(Color.white);
                     g2buffer.fillRect(10+j,blockStep+1+10,1,5);
                     g2buffer.fillRect(10+j+1,blockStep+1+10,4,1);
                     g2buffer.fillRect(10+j+3,blockStep+1+9,1,1);
                     g2buffer.fillRect(10+j+2,blockStep+1+8,1,1);
                     g2buffer.fillRect(10+j+3,blockStep+1+11,1,1);
                     g2buffer.fillRect(10+j+2,blockStep+1+12,1,1);
                }
            }
            else{
                g2buffer.fillRect(10+j,blockStep+1+sampleSpace/2+15,1,15);
                 if(j == end){
                     g2buffer.setColor(Color.white);
                     g2buffer.fillRect(10+j,blockStep+1+sampleSpace/2+15+15,1,5);
                     g2buffer.fillRect(10+j-4,blockStep+1+sampleSpace/2+15+19,4,1);
                     g2buffer.fillRect(10+j-3,blockStep+1+sampleSpace/2+15+18,1,1);
                     g2buffer.fillRect(10+j-2,blockStep+1+sampleSpace/2+15+17,1,1);
                     g2buffer.fillRect(10+j-3,blockStep+1+sampleSpace/2+15+20,1,1);
                     g2buffer.fillRect(10+j-2,blockStep+1+sampleSpace/2+15+21,1,1);
                 }

                
            }

         }

        }

        tempProbRight = null;
        tempProbLeft = null;
        genes = null;
    }
   

    /**
     * Overview expression track: one bar per probe that has a value for this sample, placed by
     * binaryPlace, widened by probe length over base pairs per pixel, and scaled as in
     * drawZoomedProbes.
     */
    private void drawProbes(int s,SNP_sample temp,int currentChromosome){

        boolean firstRun = false;
        // firstRun holds only the first time any sample draws this chromosome, so outLastProbes
        // keeps the entries of that first draw.
        if(this.outLastProbes[currentChromosome] == null){
            this.outLastProbes[currentChromosome] = new HashMap<Integer,ArrayList<SNP_probeListAnnotation>>(300,0.99f);
            firstRun = true;
        }

        
        float tmpMaxExpression = SNPExpress.dataSource.getMaxExpression(currentChromosome); //find maximum expression in allSample
        float tmpExpressionScale = this.scale;

        if( tmpMaxExpression < this.scale) //compare with input Expression Threshold;
       	   tmpExpressionScale = tmpMaxExpression;// set the maximum expression as a scale

        int height = sampleSpace - 2;

        double scaleExpression = height/tmpExpressionScale;

        SNP_probeListAnnotation [] probes = SNPExpress.dataSource.getOrderedProbes(currentChromosome);
        HashMap<String,SNP_probeListAnnotation> probeSearch = SNPExpress.dataSource.getProbeSearch();
        int lastLocation = this.visual.getLengthChromosome(currentChromosome);

        System.out.println("Length:"+temp.chromosome[currentChromosome].items.length);
        
        double jump = lastLocation/((temp.chromosome[currentChromosome].items.length)*block);

        HashMap<Integer,Float> tempProb = new HashMap<Integer,Float>(probes.length+5,0.99f);

        int notPred = 0;
        Float float1 = null;
        for(int i = 0;i<probes.length;i++){
            boolean lastrun = false;
            float1 = probeSearch.get(probes[i].probeset).getExpression(temp.sample);
            
            // Probes without a value for this sample are skipped entirely, including their tooltip
            // entry.
            if(float1 == null)
                continue;
            
            int number = (int)binaryPlace(temp,probes[i].location,currentChromosome);
            
            if(probes[i].location >= temp.chromosome[currentChromosome].items[temp.chromosome[currentChromosome].items.length-1].info.location)
                lastrun = true;
            
            // The first probe at a pixel stores its value; later ones draw in the overlap colour
            // at the larger value.
            if(!tempProb.containsKey(number)){
                tempProb.put(number,float1);
                if(float1 > 0.0f)
                    g2buffer.setColor(probeColor);
                else
                    g2buffer.setColor(negProbeColor);

                if(lastrun && firstRun){
                    outLastProbes[currentChromosome].put(number,new ArrayList<SNP_probeListAnnotation>());
                    outLastProbes[currentChromosome].get(number).add(probes[i]);
                }
            }
            else{
                g2buffer.setColor(overlapprobeColor);
                float tmpValue = tempProb.get(number);
                if(tmpValue > float1)
                    float1 = tmpValue;
                if(lastrun && firstRun){
                     if(outLastProbes[currentChromosome].get(number) == null){
                        outLastProbes[currentChromosome].put(number,new ArrayList<SNP_probeListAnnotation>());
                     }
                     outLastProbes[currentChromosome].get(number).add(probes[i]);
                }
            }
            int size = 1;

            if(probes[i].length/jump > 1)
                size = (int)(probes[i].length/jump);

            notPred = (int)(Math.abs(float1)*scaleExpression+1);

            if(notPred <= 1){
                g2buffer.fillRect(10+number,s+1+(sampleSpace - 2),size,2);
            }
            else{
                if(Math.abs(float1)>tmpExpressionScale)
                    g2buffer.fillRect(10+number,(int)(s+1+(sampleSpace - (tmpExpressionScale*scaleExpression))),size,(int)((tmpExpressionScale*scaleExpression)+1));
                else
                    g2buffer.fillRect(10+number,(int)(s+1+(sampleSpace - (Math.abs(float1)*scaleExpression))),size,(int)((Math.abs(float1)*scaleExpression)+1));

            }
            
        }

        float1 = null;
        tempProb = null;
        probes = null;
    }


  
    /**
     * Returns the editable colours in a fixed order; setColorMap reads them back by the same
     * indices 0 to 13. geneDrawColor, copyColor, negProbeColor and mirColor are not in the list.
     */
    public ArrayList<SNP_colorMap> getColorMap(){

        ArrayList<SNP_colorMap> colorMap = new ArrayList<SNP_colorMap>(50);

        colorMap.add(new SNP_colorMap("Homozygous AA call",aaColor));
        colorMap.add(new SNP_colorMap("Heterozygous AB call",abColor));
        colorMap.add(new SNP_colorMap("Homozygous BB call",bbColor));
        colorMap.add(new SNP_colorMap("NoCall",nocallColor));
        colorMap.add(new SNP_colorMap("LOH",lohColor));
        colorMap.add(new SNP_colorMap("Gene identification",geneColor));
        colorMap.add(new SNP_colorMap("Loss identification",lossColor));
        colorMap.add(new SNP_colorMap("Gain identification",gainColor));
        colorMap.add(new SNP_colorMap("Probe",probeColor));
        colorMap.add(new SNP_colorMap("Overlapping probes",overlapprobeColor));
        colorMap.add(new SNP_colorMap("Mark boundary color",markingColor));
        colorMap.add(new SNP_colorMap("Copy number variation",cnvColor));
        colorMap.add(new SNP_colorMap("Overlapping CNV's",overlapCNVColor));
        colorMap.add(new SNP_colorMap("HMM copy number",hmmCopyColor));

        return colorMap;
                
    }


     /**
      * Expects at least 14 entries in getColorMap's order, then redraws the current view with the
      * new colours.
      */
     public void setColorMap(ArrayList<SNP_colorMap> colorMap){

        this.aaColor = colorMap.get(0).currentColor;
        this.abColor = colorMap.get(1).currentColor;
        this.bbColor = colorMap.get(2).currentColor;
        this.nocallColor = colorMap.get(3).currentColor;
        this.lohColor = colorMap.get(4).currentColor;
        this.geneColor = colorMap.get(5).currentColor;
        this.lossColor = colorMap.get(6).currentColor;
        this.gainColor = colorMap.get(7).currentColor;
        this.probeColor = colorMap.get(8).currentColor;
        this.overlapprobeColor = colorMap.get(9).currentColor;
        this.markingColor = colorMap.get(10).currentColor;
        this.cnvColor = colorMap.get(11).currentColor;
        this.overlapCNVColor = colorMap.get(12).currentColor;
        this.hmmCopyColor = colorMap.get(13).currentColor;
        
        System.out.println(hmmCopyColor.getRed());
        System.out.println(hmmCopyColor.getGreen());
        System.out.println(hmmCopyColor.getBlue());

        if(!wholeSample){
            drawChromosome(currentChromosome,virtualSamples);
        }
        else{
            drawSample(virtualSamples[0]);
        }


    }


    /**
     * Tooltip switches in a fixed order of eight; setMouseControls reads them back by the same
     * indices.
     */
    public ArrayList<SNP_mouse> getMouseControls(){
        ArrayList<SNP_mouse> controls = new ArrayList<SNP_mouse>(20);

        controls.add(new SNP_mouse("Show sample ID",showSampleID));
        controls.add(new SNP_mouse("Show probeset ID",showSNPProbeset));
        controls.add(new SNP_mouse("Show SNP call",showSNPCall));
        controls.add(new SNP_mouse("Show associated gene",showAsoGene));
        controls.add(new SNP_mouse("Show copy number",showCopyNr));
        controls.add(new SNP_mouse("Show cytoband",showCytoBand));
        controls.add(new SNP_mouse("Show probeset information(Gene expression profiling)",showProbeGEP));
        controls.add(new SNP_mouse("Show chromosome number",showChromosome));

        return controls;
        
    }

    /**
     * Expects at least eight entries in getMouseControls' order; the next tooltip uses the new
     * switches, with no redraw.
     */
    public void setMouseControls(ArrayList<SNP_mouse> controls){
        
        showSampleID = controls.get(0).activated;
        showSNPProbeset = controls.get(1).activated;
        showSNPCall = controls.get(2).activated;
        showAsoGene = controls.get(3).activated;
        showCopyNr = controls.get(4).activated;
        showCytoBand = controls.get(5).activated;
        showProbeGEP = controls.get(6).activated;
        showChromosome = controls.get(7).activated;
    }
    

    /**
     * Map a base pair location to an x offset in the drawing
     * @param sampleTemp
     * @param loc2
     * @param chrom
     * @return
     */
    private long binaryPlace(SNP_sample sampleTemp, long loc2, int chrom){
		// Maps a base pair location to an x offset from the left margin: an exact SNP location
		// gives index * block, a location between SNPs falls inside the gap's block columns, and a
		// location past the last SNP extends by the chromosome's average spacing.
		long num = -1;
		long num2 = -1;
		boolean check = false;

		SNP_sampleInfo [] items = sampleTemp.chromosome[chrom].items;

		int start = 0;//left index
		int end = items.length-1;//right index

		// Binary search over SNP locations, which must be ascending.
		if(loc2 <= items[end].info.location){

			while (start <= end){

				int middle = (end-start)/2 + start;

				if(items[middle].info.location == loc2){
					num = middle;
					check = true;
					break;
				}
				else if (loc2 < items[middle].info.location)
					end = middle - 1;
				else if (loc2 > items[middle].info.location)
					start = middle + 1;
			}

			if(end < 0)
				end = 0;

			if (!check)
			{

				// end moves to the first SNP above loc2 and leftMiddle to the one before it; the
				// offset inside the gap is (loc2 - left) / ((right - left) / block). E.g. SNPs at
				// 1000 (index 5) and 3000 with block 2 and loc2 2500 give convert 1000, pointer2
				// 1, result 11.
				if(end != 0)
					end++;

				int leftMiddle = -1;
				if(end-1 <= -1)
					leftMiddle = 0;
				else
					leftMiddle = end-1;

				long leftLocation = items[leftMiddle].info.location;

				double convert = (items[end].info.location - leftLocation)/block;
				double prelim = (double)(loc2 - leftLocation);

                int pointer2 = 0;

                // A zero gap leaves the in-gap offset at 0.
                if(convert!=0)
                    pointer2 = (int)(prelim/convert);

                num2 = leftMiddle*block + pointer2;

				return num2;
			}
			else
			{
				num2 = num*block;
				return num2;
			}

		}
		else
		{

			// Past the last SNP, base pairs per pixel is the chromosome length over end * block
			// and the extra distance is divided by it. E.g. 150,000,000 bp with end 29,999 and
			// block 1 gives about 5000 bp per pixel.
			double convert = (double)visual.getLengthChromosome(chrom)/ (end * block);

			int splitFinal = (int)((loc2-items[end].info.location)/convert);
			int final1 =(end)* block + splitFinal;

			return final1;
		}

	}

    
    public boolean getInit(){
        return this.init;
    }


    /**
     * Builds the tooltip for the pointer position, choosing the builder for the current view.
     */
    public void mouseMoved(MouseEvent e) {
       
    	// viewer is fetched lazily on the first move after a render.
    	if(this.viewer == null && this.init==true){
            this.viewer = this.scroller.getViewport();
        }
       
        //If mouse not over axis.
        double posY=-1;
        
        if(this.virtualSamples== null)
        	return;
       
        // posY is the pointer's y within the viewport; within 8 px of the viewport bottom no
        // tooltip is shown.
        posY = e.getY() - this.scroller.getViewport().getViewPosition().getY();
     
        if((posY >= this.viewer.getHeight()-8 )){
           	this.setToolTipText(null);
            return;
        }
         
        // Buffer coordinates are event coordinates divided by zoom. Whole-sample zoomed views get
        // no tooltip.
        if(!wholeSample){
              
        	if(init && showInfo && !zoomed){                  
                    this.generateInfo((int)(e.getX()/this.zoom),(int)(e.getY()/this.zoom));
               
             }
             else if (init && zoomed && showInfo){
                 this.generateZoomedInfo((int)(e.getX()/this.zoom),(int)(e.getY()/this.zoom));
             }
        }
        else{
            if(init && showInfo && !zoomed)
                this.generateSampleInfo((int)(e.getX()/this.zoom),(int)(e.getY()/this.zoom));
            else
                this.setToolTipText(null);
        }

    }

    /**
     * Returns the visible SNP range as a Dimension: width is the base pair span from the first to
     * the last visible SNP of the first sample, height is the first one's location. Indices come
     * from the view position and extent divided by zoom and block, minus the 10 px margin, clamped
     * to the array.
     */
    public Dimension findDimension(){
        this.viewer = this.scroller.getViewport();
        Dimension temp = this.viewer.getExtentSize();

        double x = this.viewer.getViewPosition().getX();

        x=x/this.zoom;
        x=x-10;
        double z = block*this.zoom;

        // Number of SNP columns in the visible width. E.g. view x 410 at zoom 2 with block 1 gives
        // first index 205 - 10 = 195.
        int length = (int)(temp.getWidth()/z);

        int start = (int)(x/block);
        int end = start+length;

        SNP_sample temp1 = SNPExpress.dataSource.getCachedSample(virtualSamples[0]);

        if(start<0)
            start = 0;
        if(end > temp1.chromosome[currentChromosome].items.length-1)
            end = temp1.chromosome[currentChromosome].items.length-1;
        if(start > temp1.chromosome[currentChromosome].items.length-1)
            start = temp1.chromosome[currentChromosome].items.length-2;

        SNP_sampleInfo start1 = temp1.chromosome[currentChromosome].items[start];
        SNP_sampleInfo end1 = temp1.chromosome[currentChromosome].items[end];

        Dimension dim = new Dimension(end1.info.location-start1.info.location,start1.info.location);

        return dim;

    }

    /**
     * tooltip information in the zoomed view
     * @param a x position
     * @param b y position
     */
    private void generateZoomedInfo(int a,int b){

          // Tooltip for the zoomed view at buffer position (a, b).
          ArrayList<SNP_probeListAnnotation> tempList = null;

          String temp = "";

          ArrayList<SNP_geneListAnnotation> tempList3 = null;

          HashMap<String,SNP_probeListAnnotation> probeSearch = SNPExpress.dataSource.getProbeSearch();

          // Row from y, clamped to the last sample. SNPs under the pointer come from findSNP;
          // probes and genes come from the per-pixel maps built by the zoomed draw, keyed by x
          // minus the margin.
          int which = (b-10)/step;
          int [] snpIndex = findSNP(a);
          if(which > virtualSamples.length-1)
              which = virtualSamples.length-1;
          SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[which]);
          
          if (temp2.geneDraw)
              tempList = this.zoomedProbes.get(a - 10);//draw tool tip of probes
          
          if (showGene)
              tempList3 = this.zoomedGenes.get(a - 10);//draw tooltip of genes

          // Nothing under the pointer clears the tooltip.
          if(snpIndex.length <= 0 && tempList == null && tempList3 == null){
               this.setToolTipText(null);
               return;
          }

          temp += "<html>";


          if (showSampleID)
              temp +=("Sample: "+virtualSamples[which]+"<br>");

          for(int i = 0;i<snpIndex.length;i++){

              SNP_sampleInfo sampTemp = temp2.chromosome[currentChromosome].items[snpIndex[i]];
              // The cytoband char array is joined into a string.
              StringBuffer build = new StringBuffer();
              for (int k = 0; k < sampTemp.info.cyto.length; k++){
              	build.append(sampTemp.info.cyto[k]);
              }

              if (showSNPProbeset)
                  temp+=("Probeset: "+this.toString(sampTemp.info.probeset)+"<br>");
              
              if (showSNPCall){
              	  temp+=("SNPcall: "+this.snpCalls[(int)sampTemp.snpcall]);
                  if (showAsoGene)
                      temp+=(" - Associated Gene: "+this.toString(sampTemp.info.gene)+"<br>");
                  else
              	      temp+="<br>";
              }
              else if (showAsoGene)
              		temp+=("Associated Gene: "+this.toString(sampTemp.info.gene)+"<br>");
              
              if (showCopyNr)
                  temp+=("Copy no.: "+sampTemp.copy+"<br>");
              
              if (showCytoBand)
              	 temp+=("Cytoband: "+build.toString()+"<br>");
          }

          if(temp2.geneDraw){
                if (showProbeGEP)
                    if(tempList != null){
                        for(int h = 0;h<tempList.size();h++){
                        	temp += ("Probe: "+tempList.get(h).probeset+": "+probeSearch.get(tempList.get(h).probeset).getExpression(temp2.sample)+" - Gene: "+tempList.get(h).gene+"<br>");
                        }
                    }
          }

          if(showGene){
              if(tempList3 != null){
                        for(int h = 0;h<tempList3.size();h++){
                        	temp += ("Localized gene: "+tempList3.get(h).gene+"<br>");
                        }
                    }
          }

          this.setToolTipText(temp+"</html>");
          
     }

    /**
     * find the indices of the SNPs under an x position in the zoomed view
     * @param x
     */
     private int [] findSNP(int x){
       
        // Returns indices of the SNPs under zoomed x position x, searching only zoomStruct's
        // range; empty when none lies near.
        SNP_sampleInfo [] items = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]).chromosome[currentChromosome].items;
        int [] snpArray = new int[0];

        int sBegin = zoomStruct.SNPstart;
        int sEnd2 = zoomStruct.SNPend;

        // clicker is the base pair under the pointer: (x - 10) * divider + startPlace. E.g. x 110,
        // divider 2500 and startPlace 1,000,000 give 1,250,000.
        long clicker = (x-10)*zoomStruct.divider + zoomStruct.startPlace;

        boolean check = false;
        boolean check2 = false;

        // Binary search within the zoomed range; on a miss sEnd2 ends at the last SNP below
        // clicker.
        while(sBegin <= sEnd2){

            int middle = (sEnd2-sBegin)/2 + sBegin;

            if(clicker == items[middle].info.location){
                check = true;
                sEnd2 = middle;
                break;
            }
            else if (clicker < items[middle].info.location)
                sEnd2 = middle - 1;
            else if (clicker > items[middle].info.location)
                sBegin = middle + 1;
        }

        int upper;
        int lower;

        // Without an exact hit, the nearest SNP at or below clicker whose location lies in [lo,
        // hi) seeds the range; if none does, an empty array is returned.
        if(!check){

            long hi = clicker+zoomStruct.divider;
            long lo = clicker-(zoomStruct.divider*block-1);
            upper = 0;
            lower = 0;

            // Walks down from the last SNP below clicker while locations stay at or above lo.
            while((sEnd2>-1) && (items[sEnd2].info.location >= lo)){
                if(items[sEnd2].info.location < hi){
                    check2 = true;
                    upper = sEnd2;
                    lower = sEnd2;
                    break;
                }
                sEnd2--;
            }
            if(!check2){
                return snpArray;
            }
            while((upper+1 < items.length) && (items[upper+1].info.location < hi))upper++;
            while(((lower-1) > -1) && (items[lower-1].info.location >= lo)) lower--;
        }
        else{

            // An exact hit is widened to every neighbour whose location lies in [lo, hi), so all
            // SNPs drawn at that pixel are returned.
            upper = sEnd2;
            lower = sEnd2;

            long hi = clicker+zoomStruct.divider;
            long lo = clicker - (zoomStruct.divider*(block-1));

            while((upper+1 < items.length) && (items[upper + 1].info.location < hi))upper++;
            while(((lower-1) > -1) && (items[lower-1].info.location >= lo))lower--;
        }
        
        // Indices lower to upper inclusive.
        int length = (upper-lower)+1;
        snpArray = new int[length];

        for(int i = 0;i<length;i++)
            snpArray[i] = lower+i;

        return snpArray;
    }


    /**
     * find the genes under an x position
     * @param start
     * @param chromosome
     * @return
     */
    private Integer [] findGeneInfo(int start,int chromosome){
        // Returns indices into the ordered gene list of genes under an overview x position, or
        // null left of the margin or at the last SNP.
        int spot = -1;
        
        // x becomes the SNP gap it falls in (spot) and the column inside that gap, then a base
        // pair window [lo, hi] one column wide, using the gap size over block. With block 1 the
        // window is the whole gap from SNP spot to SNP spot + 1.
        start = start - 10;
        spot = start/block;
        SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]);
        if(start < 0){
            return null;
        }
        else{
            if(spot + 1 >= temp2.chromosome[chromosome].items.length)
                return null;
            int startSpot = 0;

            ArrayList<Integer> genArray = null;
            SNP_geneListAnnotation [] tempOrdered = SNPExpress.dataSource.getOrderedGenes(chromosome);
            int loc = start - block*spot;
            double jumper = (double)(temp2.chromosome[chromosome].items[spot + 1].info.location-temp2.chromosome[chromosome].items[spot].info.location)/block;

            long hi = temp2.chromosome[chromosome].items[spot].info.location + (long)(jumper*(loc+1));
            long lo = temp2.chromosome[chromosome].items[spot].info.location + (long)(jumper*(loc));

            genArray = new ArrayList<Integer>(10000);
            int k = startSpot;

            // Genes are scanned from the start of the list up to hi, taking any that start in the
            // window, end in it, or span it.
            while(k < tempOrdered.length && tempOrdered[k].location < hi){

                if(tempOrdered[k].location >= lo && tempOrdered[k].location <= hi){
                    genArray.add(k++);
                    continue;
                }


                if((tempOrdered[k].location + tempOrdered[k].length >= lo) && (tempOrdered[k].location + tempOrdered[k].length <= hi)){
                    genArray.add(k++);
                    continue;
                }

                if(tempOrdered[k].location <= lo && (tempOrdered[k].location + tempOrdered[k].length >= hi)){
                    genArray.add(k++);
                    continue;
                }

                k++;
            }



            Integer [] numberGenes = new Integer[genArray.size()];
            genArray.toArray(numberGenes);

            return numberGenes;

        }

    }

    /**
     * find the probes under an x position
     * @param start
     * @param chromosome
     * @return
     */
    private int [] findProbeInfo(int start,int chromosome){
        // Returns indices into the ordered probe list of probes whose location lies in the
        // one-column window under x, built as in findGeneInfo; null left of the margin or at the
        // last SNP.
        int spot = -1;
        start = start - 10;
        spot = start/block;
        SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]);
        
        if(start < 0){
            return null;
        }
        else{
            if(spot+1 >= temp2.chromosome[chromosome].items.length)
            return null;

            int startSpot = 0;
            int endSpot = SNPExpress.dataSource.getOrderedProbes(chromosome).length-1;

            SNP_probeListAnnotation [] tempOrdered = SNPExpress.dataSource.getOrderedProbes(chromosome);
            int loc = start - block*spot;
            double jumper = (double)(temp2.chromosome[chromosome].items[spot + 1].info.location-temp2.chromosome[chromosome].items[spot].info.location)/block;

            long hi = temp2.chromosome[chromosome].items[spot].info.location + (long)(jumper*(loc+1));
            long lo = temp2.chromosome[chromosome].items[spot].info.location + (long)(jumper*(loc));

            while((startSpot < tempOrdered.length) && (tempOrdered[startSpot].location < lo))startSpot++;
            while(((endSpot>-1) && (tempOrdered[endSpot].location > hi)))endSpot--;

            // Probes from the first at or above lo to the last at or below hi; with none in the
            // window the count is 0 and the array is empty.
            int number = endSpot - startSpot + 1;

            int [] array = new int[number];
            for(int k = 0;k<array.length;k++)
                array[k] = startSpot+k;

            return array;

        }
    }


    /**
     * Builds a String with the same characters as the array.
     */
    private String toString(char [] source){
        StringBuffer sb = new StringBuffer(source.length+5);
        for (int i = 0;i<source.length;i++)
            sb.append(source[i]);

        return sb.toString();

    }

     /**
     * information displayed at the mouse position.
     * @param a 
     * @param b 
     */
    private void generateSampleInfo(int a,int b){

        // Tooltip for the whole-sample view, where rows are chromosomes of the one sample.
        String temp = "";
        //select chromosome row
        int which = (b-10)/step;
        //position of SNP
        int start = (a-10)/block;
     
        if(start < 0){ //if pos < 0 go to zero;
            start = 0; 
        }

        temp += "<html>";

     // The row is used as the chromosome index, clamped to the 23 entries of outLastProbes.
     if(which >= this.outLastProbes.length)
            which = this.outLastProbes.length - 1;
        
        SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]);

        HashMap<String,SNP_probeListAnnotation> probeSearch = SNPExpress.dataSource.getProbeSearch();

        // Within the SNP range the tooltip describes the SNP under the pointer; beyond it only the
        // outLast maps apply.
        if(start < temp2.chromosome[which].items.length){
            if (this.showChromosome)
                if(which + 1 == 23){
                    temp += "Chromosome: "+"X"+"<br>";
                }
                else{
                	temp += "Chromosome: "+Integer.toString(which+1)+"<br>";
                }
                
            
            if (this.showSampleID)
            	temp +=("Sample: "+temp2.sample+"<br>");

            SNP_sampleInfo sampTemp = temp2.chromosome[which].items[start];

            if(this.showSNPProbeset){
                  temp +=("SNP ID: "+this.toString(sampTemp.info.probeset));
                  if (this.showAsoGene)
                      temp +=(" - Associated gene: "+this.toString(sampTemp.info.gene)+"<br>");
                  else
                	  temp+="<br>";
            }
            else if (this.showAsoGene)
                    temp+=("Associated gene: "+this.toString(sampTemp.info.gene)+"<br>");
            
            if (this.showCytoBand)
            	temp+=("Cytoband: "+this.toString(sampTemp.info.cyto)+" <br>");
            
            if (this.showSNPCall)
            	temp+=("SNPcall: "+this.snpCalls[(int)sampTemp.snpcall]+"<br>");
            
            if (this.showCopyNr)
            	temp+=("Copy no.: "+sampTemp.copy+"<br>");
            
            if (temp2.geneDraw && this.showProbeGEP){

                int [] location = findProbeInfo(a,which);         // location

                SNP_probeListAnnotation [] tempOrdered = SNPExpress.dataSource.getOrderedProbes(which);


                // On the last SNP column, probes recorded past the last SNP for this pixel are
                // listed too.
                if(start == temp2.chromosome[which].items.length - 1){
                    ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[which].get(a-10);
                    if(outLast != null){
                        for(int h = 0;h<outLast.size();h++){
                            temp += ("Probe: "+outLast.get(h).probeset+": "+probeSearch.get(outLast.get(h).probeset).getExpression(temp2.sample)+
                                            " - Gene: "+outLast.get(h).gene+"<br>");
                        }
                    }
                }

                if(location != null){
                    for(int h = 0;h<location.length;h++)
                        temp += ("Probe: "+tempOrdered[location[h]].probeset+": "+probeSearch.get(tempOrdered[location[h]].probeset).getExpression(temp2.sample)+
                                " - Gene: "+tempOrdered[location[h]].gene+"<br>");
                }
                else{
                    temp += "<br>";
                }
            }


            if(this.showGene){
                Integer [] location2 = findGeneInfo(a,which);          // find genes at the same location
                SNP_geneListAnnotation [] tempOrdered2 = SNPExpress.dataSource.getOrderedGenes(which);

                if(start == temp2.chromosome[which].items.length - 1){
                    ArrayList<SNP_geneListAnnotation> outLast = outLastGenes[which].get(a-10);
                    if(outLast != null){
                        for(int h = 0;h<outLast.size();h++){
                            temp += ("Localized gene: "+outLast.get(h).gene+"<br>");
                        }
                    }
                }

                if(location2 != null){
                    for(int i = 0;i < location2.length;i++){
                    	temp += ("Localized gene: "+tempOrdered2[location2[i]].gene+"<br>");
                    }
                }
                else{
                	temp += "<br>";
                }
            }

            this.setToolTipText(temp+"</html>");
        }
        else{                                                           // Mouse at the end of the axis.
            // Past the last SNP, probe entries are listed first and gene entries appended; check
            // keeps the gene branch from clearing a probe tooltip that was just set.
            boolean check = false;
            
            if(outLastProbes[which] != null){
                ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[which].get(a-10);
                if(outLast != null){
                    if (temp2.geneDraw){
                        if (showSampleID)
                        	temp+=("Sample: "+temp2.sample+"<br>");

                        if(this.showProbeGEP){
                            for(int h = 0;h<outLast.size();h++){
                                temp += ("Probe: "+outLast.get(h).probeset+": "+probeSearch.get(outLast.get(h).probeset).getExpression(temp2.sample)+
                                            " - Gene: "+outLast.get(h).gene+"<br>");
                            }
                        }

                        temp+="</html>";
                        this.setToolTipText(temp);
                        check = true;
                    }
                }
                else{

                    this.setToolTipText(null);
                }
            }


            if(outLastGenes[which] != null){
                ArrayList<SNP_geneListAnnotation> outLast = outLastGenes[which].get(a-10);
                if(outLast != null){
                    if (showGene){
                        if (showSampleID)
                        	temp+=("Sample: "+temp2.sample+"<br>");

                        for(int h = 0;h<outLast.size();h++){
                        	temp += ("Localized gene: "+outLast.get(h).gene+"<br>");
                        }

                        temp+="</html>";
                        this.setToolTipText(temp);
                    }
                }
                else{
                    if(!check){
                        this.setToolTipText(null);
                    }
                }
            }

        }

    }

    /**
     * information about the tooltip.
     * @param a 
     * @param b 
     */
    private void generateInfo(int a,int b){  

        // Tooltip for the per-chromosome view, where rows are samples.
        HashMap<String,SNP_probeListAnnotation> probeSearch = SNPExpress.dataSource.getProbeSearch();
        SNPExpress.dataSource.getGeneSearch();
               
        String temp = "";
        // Row from y and SNP from x, both after the 10 px margin; negative x clamps to 0 and rows
        // past the last sample to the last sample. E.g. y 215 with step 100 gives row 2; x 57 with
        // block 1 gives SNP 47.
        int which = (b-10)/step;
        //a is x pos, b is y pos
        int start = (a-10)/block; //index for items[start]
        if(start < 0)
            start = 0;

        temp += "<html>";

        if(which > virtualSamples.length - 1)
            which = virtualSamples.length - 1;

        SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[which]);

        if(start < temp2.chromosome[currentChromosome].items.length){ 
            if (showSampleID)
            	temp +=("Sample: "+virtualSamples[which]+"<br>");
           
            SNP_sampleInfo sampTemp = temp2.chromosome[currentChromosome].items[start];

            if(showSNPProbeset){
                  temp += ("SNP ID: "+this.toString(sampTemp.info.probeset));
                  if (showAsoGene)
                      temp += (" - Associated gene: "+this.toString(sampTemp.info.gene)+"<br>");
                  else
                	  temp += "<br>";
            }
            else if (showAsoGene)
                    temp += ("Associated gene: "+this.toString(sampTemp.info.gene)+"<br>");
            
            if (showCytoBand)
            	temp += ("Cytoband: "+this.toString(sampTemp.info.cyto)+" <br>");
            
            if (showSNPCall)
            	temp += ("SNPcall: "+this.snpCalls[(int)sampTemp.snpcall]+"<br>");
            
            if (showCopyNr)
            	temp += ("Copy no.: "+sampTemp.copy+"<br>");
            
            // Location is always shown, not governed by a switch.
            temp += ("Location: "+sampTemp.info.location+"<br>");
                       
            if (temp2.geneDraw && showProbeGEP){

                int [] location = findProbeInfo(a,currentChromosome);         // location
                
                SNP_probeListAnnotation [] tempOrdered = SNPExpress.dataSource.getOrderedProbes(currentChromosome);

                if(start == temp2.chromosome[currentChromosome].items.length -  1){
                    ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[currentChromosome].get(a-10);
                    if(outLast != null){
                        for(int h = 0;h<outLast.size();h++){
                            // Probes without a value for this sample are left out.
                            if(probeSearch.get(outLast.get(h).probeset).getExpression(temp2.sample) != null)
                                temp += ("Probe: "+outLast.get(h).probeset+": "+probeSearch.get(outLast.get(h).probeset).getExpression(temp2.sample)+
                                        " - Gene: "+outLast.get(h).gene+"<br>");
                        }
                    }
                }


                if(location != null){
                    for(int h = 0;h<location.length;h++){
                        if(probeSearch.get(tempOrdered[location[h]].probeset).getExpression(temp2.sample) != null)
                            temp += ("Probe: "+tempOrdered[location[h]].probeset+": "+probeSearch.get(tempOrdered[location[h]].probeset).getExpression(temp2.sample)+
                                " - Gene: "+tempOrdered[location[h]].gene+"<br>");
                    }
                }
                else{
                	temp += "<br>";
                }
            }
            
            
            if(showGene){
                Integer [] location2 = findGeneInfo(a,currentChromosome);          // find genes at the same location
                SNP_geneListAnnotation [] tempOrdered2 = SNPExpress.dataSource.getOrderedGenes(currentChromosome);

                if(start == temp2.chromosome[currentChromosome].items.length -  1){
                    ArrayList<SNP_geneListAnnotation> outLast = outLastGenes[currentChromosome].get(a-10);
                    if(outLast != null){
                        for(int h = 0;h<outLast.size();h++){
                        	temp += ("Localized gene: "+outLast.get(h).gene+"<br>");
                        }
                    }
                }
                
                if(location2 != null){
                    for(int i = 0;i < location2.length;i++){
                    	temp += ("Localized gene: "+tempOrdered2[location2[i]].gene+"<br>");
                    }
                }
                else{
                	temp += "<br>";
                }
            }

            this.setToolTipText(temp+"</html>");
        }

        else{ //start >= length	
            boolean check = false;

            if(outLastProbes[currentChromosome] != null){
                ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[currentChromosome].get(a-10);
                if(outLast != null){
                    if (temp2.geneDraw){
                        if (showSampleID)
                        	temp+=("Sample: "+virtualSamples[which]+"<br>");

                        if(showProbeGEP){
                            for(int h = 0;h<outLast.size();h++){
                                if(probeSearch.get(outLast.get(h).probeset).getExpression(temp2.sample) != null)
                                    temp += ("Probe: "+outLast.get(h).probeset+": "+probeSearch.get(outLast.get(h).probeset).getExpression(temp2.sample)+
                                            " - Gene: "+outLast.get(h).gene+"<br>");
                            }
                        }

                        temp+="</html>";
                        this.setToolTipText(temp);
                        check = true;
                    }
                }
                else{

                    this.setToolTipText(null);
                }
            }


            if(outLastGenes[currentChromosome] != null){
                ArrayList<SNP_geneListAnnotation> outLast = outLastGenes[currentChromosome].get(a-10);
                if(outLast != null){
                    if (showGene){
                        if (showSampleID)
                        	temp+=("Sample: "+temp2.sample+"<br>");

                        for(int h = 0;h<outLast.size();h++){
                        	temp += ("Localized gene: "+outLast.get(h).gene+"<br>");
                        }

                        temp+="</html>";
                        this.setToolTipText(temp);
                    }
                }
                else{
                    if(!check){
                        this.setToolTipText(null);
                    }
                }
            }

        }

    }

    /**
     * Taking focus lets the key listener receive events.
     */
    public void mouseClicked(MouseEvent e) {
        this.requestFocus();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Presses either zoom, start a region selection, or, with control held, collect identifiers
     * for the choose panel; nothing happens before the first render except selections.
     */
    public void mousePressed(MouseEvent e) {
        this.requestFocus();


        // Control-press sends the identifiers under the pointer to the choose panel instead of
        // zooming or selecting.
        if(!e.isControlDown()){
            if((init == true) && !zoomSelect && !exportData){
                Point temp = new Point(e.getX(),e.getY());
                // Modifiers must equal one button mask exactly, so any held key prevents zooming:
                // 4 is the right-button mask and 16 the left-button mask; other values do nothing.
                switch(e.getModifiers()){
                    case 4://right mouse button
                        zoomOut(temp);
                        break;
                    case 16://left mouse button
                        zoomIn(temp);
                        break;
                    default:
                        break;
                }
            }
            else if(zoomSelect){
                // Region selection starts here, empty at the press. mouseDragged sizes the overlay
                // and mouseReleased acts on it.
                begin.setLocation(e.getX(),e.getX());
                end.setLocation(e.getX(),e.getX());
                anchorPoint.x = e.getX();
                anchorPoint.y = e.getY();
                sizeRect.setLocation(e.getX(),e.getY());
                sizeRect.setVisible(true);
            }
            else if(exportData){
                // Export selection starts the same way as a zoom selection.
                begin.setLocation(e.getX(),e.getX());
                end.setLocation(e.getX(),e.getX());
                anchorPoint.x = e.getX();
                anchorPoint.y = e.getY();
                sizeRect.setLocation(e.getX(),e.getY());
                sizeRect.setVisible(true);
            }
        }
        else{
            this.generateUrl((int)(e.getX()/this.zoom),(int)(e.getY()/this.zoom));
        }
    }

    /**
     * The overlay spans the full panel height between the anchor and the pointer, whichever is to
     * the left; begin always gets the smaller x and end the larger.
     */
    public void mouseDragged(MouseEvent e) {
        this.requestFocus();

        if(zoomSelect || exportData){
            Dimension dim = this.getSize();
            if(e.getX() > anchorPoint.x){
                this.sizeRect.setBounds(anchorPoint.x,0,e.getX()-anchorPoint.x,(int)dim.getHeight());
                begin.setLocation(anchorPoint.x,anchorPoint.x);
                end.setLocation(e.getX(),e.getX());
            }
            else{
                this.sizeRect.setBounds(e.getX(),0,anchorPoint.x-e.getX(),(int)dim.getHeight());
                begin.setLocation(e.getX(),e.getX());
                end.setLocation(anchorPoint.x,anchorPoint.x);
            }

            repaint();
        }

    }

    /**
     * Ends a selection by converting its panel x range to buffer coordinates, then zooming or
     * exporting; the choose panel's button is released afterwards so the mode is one-shot.
     */
    public void mouseReleased(MouseEvent e) {
        this.requestFocus();

        if(zoomSelect){
            this.sizeRect.setVisible(false);
            zoomSelect = false;
            this.zoomWindow((int)(begin.getX()/this.zoom),(int)(end.getX()/this.zoom));
            this.cp.releaseButton();
            repaint();
        }
        else if(exportData){
            this.sizeRect.setVisible(false);
            exportData = false;
            this.exportWindow((int)(begin.getX()/this.zoom),(int)(end.getX()/this.zoom));
            this.cp.releaseExport();
            repaint();
        }
    }


    /**
     * collect the SNP and probe identifiers under the mouse for the url list
     * @param a
     * @param b
     */
    private void generateUrl(int a,int b){

        // Four lists go to the choose panel: SNP probesets, their associated genes, expression
        // probesets, and expression genes, the last deduplicated through tempIsPresent.
        ArrayList<String> tempArraySNPProbeset = new ArrayList<String>(20);
        ArrayList<String> tempArraySNPGene = new ArrayList<String>(20);
        ArrayList<String> tempArrayProbeset = new ArrayList<String>(20);
        ArrayList<String> tempArrayGene = new ArrayList<String>();
        HashMap<String,Character> tempIsPresent = new HashMap<String,Character>(20);
        
        // Same pointer mapping as the tooltip builders for each view; a press in a whole-sample
        // zoomed view collects nothing.
        if(!this.wholeSample){
            if(init == true && !zoomed){
                int which = (b-10)/step;
                int start = (a-10)/block;
                if(start < 0)
                    start = 0;
                if(which > virtualSamples.length - 1)
                    which = virtualSamples.length - 1;

                SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[which]);

                if(start < temp2.chromosome[currentChromosome].items.length){                 
                    SNP_sampleInfo sampTemp = temp2.chromosome[currentChromosome].items[start];
                    tempArraySNPProbeset.add(this.toString(sampTemp.info.probeset));
                  
                    tempArraySNPGene.add(this.toString(sampTemp.info.gene));

                    int [] location = findProbeInfo(a,currentChromosome);         // location
                    
                    SNP_probeListAnnotation [] tempOrdered = SNPExpress.dataSource.getOrderedProbes(currentChromosome);

                    if(start == temp2.chromosome[currentChromosome].items.length - 1){
                        ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[currentChromosome].get(a-10);
                        if(outLast != null){
                            for(int h = 0;h<outLast.size();h++){
                                tempArrayProbeset.add(outLast.get(h).probeset);
                                if(!tempIsPresent.containsKey(outLast.get(h).gene)){
                                    tempArrayGene.add(outLast.get(h).gene);
                                    tempIsPresent.put(outLast.get(h).gene,'b');
                                }
                            }
                        }
                    }
                    
                    if(location != null){
                        for(int h = 0;h<location.length;h++){
                            tempArrayProbeset.add(tempOrdered[location[h]].probeset);
                            if(!tempIsPresent.containsKey(tempOrdered[location[h]].gene)){
                                tempArrayGene.add(tempOrdered[location[h]].gene);
                                tempIsPresent.put(tempOrdered[location[h]].gene,'b');
                            }
                        }
                    }
                }
                else{
                    if(outLastProbes[currentChromosome] != null){
                        ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[currentChromosome].get(a-10);
                        if(outLast != null){
                            for(int h = 0;h<outLast.size();h++){
                                tempArrayProbeset.add(outLast.get(h).probeset);
                                if(!tempIsPresent.containsKey(outLast.get(h).gene)){
                                    tempArrayGene.add(outLast.get(h).gene);
                                    tempIsPresent.put(outLast.get(h).gene,'b');
                                }
                            }
                        }
                    }
                }
            }
            else if(init == true && zoomed){

                int which = (b-10)/step;

                int [] tempLoc = findSNP(a);
                if(which > virtualSamples.length-1)
                    which = virtualSamples.length-1;
                SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[which]);
                ArrayList<SNP_probeListAnnotation> tempList = null;

                // Zoomed probes come from the per-pixel map of the last zoomed draw.
                tempList = this.zoomedProbes.get(a-10);

                if(tempLoc.length > 0 || tempList != null){


                    for(int i = 0;i<tempLoc.length;i++){
                        SNP_sampleInfo sampTemp = temp2.chromosome[currentChromosome].items[tempLoc[i]];
                        tempArraySNPProbeset.add(this.toString(sampTemp.info.probeset));
                        tempArraySNPGene.add(this.toString(sampTemp.info.gene));
                    }


                    if(tempList != null){
                        for(int h = 0;h<tempList.size();h++){
                            tempArrayProbeset.add(tempList.get(h).probeset);
                            if(!tempIsPresent.containsKey(tempList.get(h).gene)){
                                tempArrayGene.add(tempList.get(h).gene);
                                tempIsPresent.put(tempList.get(h).gene,'b');
                            }
                        }
                    }
                }
            }
        }
        else{
            if(init == true && !zoomed){
                int which = (b-10)/step;
                int start = (a-10)/block;
                if(start < 0)
                    start = 0;
                if(which >= this.outLastProbes.length)
                    which = this.outLastProbes.length-1;
                SNP_sample temp2 = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]);

                if(start < temp2.chromosome[which].items.length){                 
                    SNP_sampleInfo sampTemp = temp2.chromosome[which].items[start];
                    tempArraySNPProbeset.add(toString(sampTemp.info.probeset));
                    
                    tempArraySNPGene.add(this.toString(sampTemp.info.gene));

                    int [] location = findProbeInfo(a,which);         // location

                    SNP_probeListAnnotation [] tempOrdered = SNPExpress.dataSource.getOrderedProbes(which);

                    if(start == temp2.chromosome[which].items.length - 1){
                        ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[which].get(a-10);
                        if(outLast != null){
                            for(int h = 0;h<outLast.size();h++){
                                tempArrayProbeset.add(outLast.get(h).probeset);
                                if(!tempIsPresent.containsKey(outLast.get(h).gene)){
                                    tempArrayGene.add(outLast.get(h).gene);
                                    tempIsPresent.put(outLast.get(h).gene,'b');
                                }
                            }
                        }
                    }

                    if(location != null){
                        for(int h = 0;h<location.length;h++){
                            tempArrayProbeset.add(tempOrdered[location[h]].probeset);
                            if(!tempIsPresent.containsKey(tempOrdered[location[h]].gene)){
                                tempArrayGene.add(tempOrdered[location[h]].gene);
                                tempIsPresent.put(tempOrdered[location[h]].gene,'b');
                            }
                        }
                    }
                }
                else{
                    if(outLastProbes[which] != null){
                        ArrayList<SNP_probeListAnnotation> outLast = outLastProbes[which].get(a-10);
                        if(outLast != null){
                            for(int h = 0;h<outLast.size();h++){
                                tempArrayProbeset.add(outLast.get(h).probeset);
                                if(!tempIsPresent.containsKey(outLast.get(h).gene)){
                                    tempArrayGene.add(outLast.get(h).gene);
                                    tempIsPresent.put(outLast.get(h).gene,'b');
                                }
                            }
                        }
                    }
                }
            }
        }
        
        cp.setUrlList(tempArraySNPProbeset,tempArraySNPGene,tempArrayProbeset,tempArrayGene);
        
    }

    /**
     * Leaves the zoomed view: block, preferred size and zoom return to overview values and the
     * zoom range is dropped; nothing is redrawn here.
     */
    public void setInitial(){
        block = 1;
        bufferDim = new Dimension(buffer.getWidth(),buffer.getHeight());
        this.setPreferredSize(bufferDim);
        zoom = 1.0f;
        zoomStruct = null;
        zoomed = false;
    }
    
    /**
     * Stores a scroll position that the next non-LOH setSamples replays.
     */
    public void setLocScroll(int x2,int y2){
    	this.finalLocationX = x2;
    	this.finalLocationY = y2;
    }
    
    /**
     * Redraws the current view at once after changing the flag.
     */
    public void setProbeShow(boolean show){
        this.showProbe = show;
        if(!wholeSample){
            if(!zoomed){
                drawChromosome(currentChromosome,virtualSamples);
            }
            else{
                drawZoomedChromosome(currentChromosome,zoomStruct.SNPstart,zoomStruct.SNPend,zoomStruct.startPlace,zoomStruct.endPlace,zoomStruct.pow);
            }
        }
        else{
            drawSample(virtualSamples[0]);
        }
    }


    /**
     * Turning info off also clears any tooltip showing.
     */
    public void setInfoShow(boolean show){
        this.showInfo = show;
        if(!this.showInfo)
            this.setToolTipText(null);

    }

    /**
     * Sets an absolute scale without re-rendering; paintComponent draws the existing buffer at the
     * new scale.
     */
    public void setZoom(float zoom){
        this.zoom = zoom;
        this.setPreferredSize(new Dimension((int)(bufferDim.getWidth()*zoom),(int)(bufferDim.getHeight()*zoom)));
        this.repaint();
        this.revalidate();

        scroller.revalidate();
        this.parent.redrawVisualChromosome();
        this.viewer = this.scroller.getViewport();
    }

    /**
     * One-shot mode: the next press and drag select a region to zoom into.
     */
    public void setZoomSelect(boolean select){
        this.zoomSelect = select;
    }

    public void setExportData(boolean select){
        this.exportData = select;
    }

    /**
     * find the SNP index at a pixel offset of the zoomed view
     * @param sampTemp
     * @param divider base pairs per pixel of the zoomed view
     * @param a pixel offset
     * @param start start location of the zoomed view
     * @return
     */
    private int binarySearch(SNP_sampleInfo [] sampTemp, int divider, int a,long start){
        // Maps pixel offset a of the zoomed view to a base pair, a * divider + start. Returns the
        // SNP index with exactly that location, otherwise the first index above it. Only
        // zoomStruct's range is searched, so the result lies in SNPstart..SNPend+1.
        int sbegin = 0;

        sbegin = zoomStruct.SNPstart;

        int send2 = zoomStruct.SNPend;

        // E.g. a 100, divider 2500 and start 1,000,000 search for 1,250,000.
        long clicked = (a*divider) + start;

        while(sbegin <= send2){
            int middle = (send2-sbegin)/2 + sbegin;
            if(clicked == sampTemp[middle].info.location){
                return middle;
            }
            else if (clicked < sampTemp[middle].info.location)
                send2 = middle - 1;
            else if (clicked > sampTemp[middle].info.location)
                sbegin = middle + 1;
        }
        // After a miss, send2 + 1 is the first SNP above clicked.
        return send2+1;
    }

    /**
     * export the selected region to a text file
     * @param s1
     * @param e1
     */
    public void exportWindow(int s1, int e1){

        // Writes a tab-separated table of the selected SNP range for every shown sample of the
        // current chromosome.
        SNP_sample temp = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]);
        SNP_sampleInfo [] sampleInfoTemp = temp.chromosome[currentChromosome].items;
        SNP_sampleInfo temp2 = null;
        SNP_geneListAnnotation [] geneList = SNPExpress.dataSource.getOrderedGenes(currentChromosome);
        String geneForward = null;
        String geneReverse = null;
        int start = -1;
        int end = -1;

        // Overview selections convert x directly to SNP indices; zoomed ones go through
        // binarySearch, with end stepping back one from its result.
        if(!zoomed){
            start = (s1-10)/block;
            end = (e1-10)/block;
        }
        else{
            start = binarySearch(sampleInfoTemp,this.zoomStruct.divider,s1-10,this.zoomStruct.startPlace);
            end = binarySearch(sampleInfoTemp,this.zoomStruct.divider,e1-10,this.zoomStruct.startPlace);
            end--;
        }
        if(start <0){
            start = 0;
        }
        if(end >=sampleInfoTemp.length){
            end = sampleInfoTemp.length - 1;
        }
        // A selection wholly in the left margin or past the last SNP snaps to the nearest SNP.
        start = Math.min(start,sampleInfoTemp.length - 1);
        end = Math.max(end,0);

        // The save dialog opens before the genes are narrowed; cancelling skips writing.
        JFileChooser fc = new JFileChooser();
        int status = fc.showSaveDialog(new JPanel());

        // Narrows the genes to those ending at or after the first selected SNP and starting at or
        // before the last one. Each sample's copy of searchTemp is pruned further as SNPs advance,
        // which relies on locations ascending.
        int sGene = 0;
        int eGene = geneList.length-1;

        while((sGene < geneList.length) && (geneList[sGene].location + geneList[sGene].length )< sampleInfoTemp[start].info.location) sGene++;
        while((eGene > -1) && geneList[eGene].location > sampleInfoTemp[end].info.location) eGene--;
        ArrayList<SNP_geneListAnnotation> searchTemp = new ArrayList<SNP_geneListAnnotation>(eGene-sGene+100);
        for(int m = sGene;m<=eGene;m++)
            searchTemp.add(geneList[m]);
        SNP_geneListAnnotation temp3 = null;
        boolean check = false;

        if (status == JFileChooser.APPROVE_OPTION) {
            String name = String.valueOf(fc.getSelectedFile());
            File dirName;
            // A name without .txt anywhere in it gets the extension appended.
            if(name.indexOf(".txt") != -1)
                dirName = new File(name);
            else
                dirName = new File(name+".txt");

            try{
                // One line per sample per SNP in the range, under the header columns below.
                Writer out = new BufferedWriter(new FileWriter(dirName));
                String topLine = "Sample\tProbe_set_id\tChromosome\tLocation\tCytoband\tAssociated gene\tGenotype\tCopy number\tInferred LOH\tGene forward\tGene reverse"+'\n';
                out.write(topLine);
                for(int i = 0;i < this.virtualSamples.length;i++){
                    temp = SNPExpress.dataSource.getCachedSample(this.virtualSamples[i]);
                    sampleInfoTemp = temp.chromosome[currentChromosome].items;
                    // each sample prunes its own copy of the narrowed genes
                    ArrayList<SNP_geneListAnnotation> sampleGenes = new ArrayList<SNP_geneListAnnotation>(searchTemp);
                    StringBuffer build = new StringBuffer();
                    int counter = 0;
                    for(int g = start;g <=end;g++){

                        temp2 = sampleInfoTemp[g];

                        geneForward = "";
                        geneReverse = "";
                        boolean geneForwardB = false;
                        boolean geneReverseB = false;

                        for(int m = 0;m < sampleGenes.size();m++){
                            temp3 = sampleGenes.get(m);
                            check = false;

                            // Genes ending before this SNP are removed from the sample's list;
                            // since SNP locations ascend, they cannot cover any later SNP either.
                            if(temp3.location + temp3.length <temp2.info.location){
                                sampleGenes.remove(m);
                                m--;
                                continue;
                            }

                            // A gene covers the SNP when its location lies within [start, start +
                            // length]; covering genes are comma-joined per strand.
                            if((temp2.info.location>= temp3.location) && (temp2.info.location <= (temp3.location + temp3.length))){
                                check = true;
                            }
           
                            if(check){
                                if(temp3.strand == 1){
                                    if(!geneForwardB){
                                        geneForwardB = true;
                                        geneForward += temp3.gene;
                                    }
                                    else{
                                        geneForward+=","+temp3.gene;
                                    }
                                }
                                else if(temp3.strand == 0){
                                    if(!geneReverseB){
                                        geneReverseB = true;
                                        geneReverse += temp3.gene;
                                    }
                                    else{
                                        geneReverse+=","+temp3.gene;
                                    }
                                }
                            }
                        }
                        counter++;
                        build.append(virtualSamples[i]);
                        build.append('\t');
                        build.append(temp2.info.probeset);
                        build.append('\t'+Integer.toString(currentChromosome+1));
                        build.append('\t'+Integer.toString(temp2.info.location));
                        build.append('\t');
                        build.append(temp2.info.cyto);
                        build.append('\t');
                        build.append(temp2.info.gene);
                        // Genotype text uses the same 0/1/2/other mapping as the tooltip labels.
                        build.append('\t'+this.determineGenotypeCall(temp2.snpcall));
                        build.append('\t'+Float.toString(temp2.copy));
                        // Inferred LOH is 1 when the SNP location lies within any cached region's
                        // first and last SNP locations, else 0; a chromosome never rendered has no
                        // cached regions and exports 0.
                        SNP_significant sigTemp = temp.chromosome[currentChromosome].regions;
                        boolean notSig = true;
                        while(sigTemp != null){
                            if(temp2.info.location>= sampleInfoTemp[sigTemp.SNPstart].info.location &&
                                (temp2.info.location <= sampleInfoTemp[sigTemp.SNPend].info.location)){
                                build.append("\t1");
                                notSig = false;
                                break;
                            }
                            sigTemp = sigTemp.next;
                        }
                        if(notSig)
                            build.append("\t0");
                        build.append('\t'+geneForward);
                        build.append('\t'+geneReverse);

                        build.append('\n');
                        // Lines are written in chunks of 1000 to keep the StringBuffer small; the
                        // remainder follows after the SNP loop.
                        if(counter == 1000){
                            counter = 0;
                            out.write(build.toString());
                            out.flush();
                            build = new StringBuffer();
                        }
                    }
                    if(counter > 0){
                        
                        out.write(build.toString());
                        out.flush();
                        build = new StringBuffer();
                    }
                }

                out.flush();
                out.close();
                // Success is reported only after the writer is closed without error.
                JOptionPane.showMessageDialog(parent, "Save Successful");
            }
            catch(IOException e){
                
                e.printStackTrace();
                JOptionPane.showMessageDialog(parent, "Could not save " + dirName + ":\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * zoom into the selected region
     * @param s1
     * @param e1
     */
      public void zoomWindow(int s1, int e1){
            
        // Both scroll bars return to 0 before the zoomed image is drawn.
        JScrollBar hor =scroller.getHorizontalScrollBar();
        JScrollBar ver =scroller.getVerticalScrollBar();
        ver.setValue(0);
        hor.setValue(0);
        scroller.setHorizontalScrollBar(hor);
        scroller.setVerticalScrollBar(ver);

        SNP_sample temp = SNPExpress.dataSource.getCachedSample(this.virtualSamples[0]);
        SNP_sampleInfo [] sampleInfoTemp = temp.chromosome[currentChromosome].items;
        int start = -1;
        int end = -1;

        if(!zoomed){
            start = (s1-10)/block;
            end = (e1-10)/block;
        }
        else{
            start = binarySearch(sampleInfoTemp,this.zoomStruct.divider,s1-10,this.zoomStruct.startPlace);
            end = binarySearch(sampleInfoTemp,this.zoomStruct.divider,e1-10,this.zoomStruct.startPlace);
            end--;
        }
        if(start <0){
            start = 0;
        }
        if(end >=sampleInfoTemp.length){
            end = sampleInfoTemp.length - 1;
        }
        // A selection wholly in the left margin or past the last SNP snaps to the nearest SNP.
        start = Math.min(start,sampleInfoTemp.length - 1);
        end = Math.max(end,0);

        System.out.println("SNPstart: "+sampleInfoTemp[start].snpcall+" - SNPend: "+sampleInfoTemp[end].snpcall+" - from: "+(s1-10)+" - to: "+(e1-10));

        // sloc is the selection span in base pairs; a selection starting at SNP 0 measures from
        // position 0.
        long sloc = -1;
        if(start == 0)
            sloc = sampleInfoTemp[end].info.location;
        else
            sloc = sampleInfoTemp[end].info.location - sampleInfoTemp[start].info.location;

        // pow becomes the tick power: the smallest with span / 10^pow under 10, lowered by one
        // when that quotient is under 2. E.g. 3,086,422 bp gives pow 6 with 3 ticks; 1,500,000 bp
        // gives pow 5.
        boolean found = false;
        int diff = 0;
        int pow = 0;
        int jump = 0;
        while(!found){
            jump = (int)Math.pow(10,pow);
            diff = (int)(sloc/jump);
            if(diff < 10){
                found = true;
                if(diff <2)
                    pow--;
                break;

            }
            pow++;
        }

        // long: a one-SNP region (pow -1) past 214.7 Mb gives a quotient beyond int
        long jumpStart = 0;
        // The range is widened to whole ticks: startPlace rounds the first SNP down to a multiple
        // of 10^pow (0 when the selection starts at SNP 0), endPlace rounds the last SNP down and
        // adds one tick. E.g. SNPs at 12,345,678 and 15,432,100 with pow 6 give 12,000,000 and
        // 16,000,000.
        if(start != 0)
            jumpStart = (long)(sampleInfoTemp[start].info.location / Math.pow(10,pow));
        else
            jumpStart=0;
        
        long startPlace = (long)(jumpStart*Math.pow(10,pow));
        long endPlace = (long)((int)(sampleInfoTemp[end].info.location / Math.pow(10,pow))*Math.pow(10,pow)+Math.pow(10,pow));

            // SNPs inside the widened range are pulled in on both sides so the first and last
            // ticks have data.
            int size = sampleInfoTemp.length;

            while((start>0)&&(sampleInfoTemp[start-1].info.location > startPlace))start--;
            while(((end+1<size))&&(sampleInfoTemp[end+1].info.location < endPlace))end++;

            // Fewer than two SNPs shows an error and leaves the current view and zoom state
            // unchanged.
            if(start == end || start > end){
                JOptionPane.showMessageDialog(null, "Please select a region with at least two SNP's","Error",JOptionPane.ERROR_MESSAGE);
            }
            else{       
            	System.out.println("SNPstart: "+start+" - SNPend: "+end);
                
                zoomStruct = new SNP_zoom();
                zoomed = true;

                zoomStruct.SNPstart = start;
                zoomStruct.SNPend = end;
                zoomStruct.startPlace = startPlace;
                zoomStruct.endPlace = endPlace;
                zoomStruct.pow = pow;
                // The parent gets the base pair range for its chromosome overview.
                this.parent.setZoomedVirtual(true,(int)startPlace,(int)endPlace);

                this.drawZoomedChromosome(currentChromosome,start,end,startPlace,endPlace,pow);

                this.repaint();
            }

    }

    public void keyPressed(KeyEvent e) {
    }


    public void keyTyped(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {

    }

    /**
     * Clears the data source and drops the sample list; mouseMoved returns early while
     * virtualSamples is null.
     */
    public void resetData(){
        if(SNPExpress.dataSource != null)
            SNPExpress.dataSource.clearData();
        
        this.virtualSamples = null;

    }

    /**
     * Codes 0, 1 and 2 map to AA, AB and BB; every other code becomes NoCall.
     */
    private String determineGenotypeCall(byte b){
        String temp = null;

        switch(b){
            case 0:
                temp = "AA";
                break;
            case 1:
                temp = "AB";
                break;
            case 2:
                temp = "BB";
                break;
            default:
                temp = "NoCall";
                break;
        }

        return temp;
    }

}
