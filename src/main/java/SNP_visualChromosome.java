/*
 * Draws one chromosome's cytoband ideogram into an off-screen indexed image and copies that image
 * onto the panel when painted. The constructor loads band records from the classpath resource
 * "cyto.txt" into one linked list per chromosome and fills a map from stain name to gray shade.
 * drawChromosome creates the buffer on its first call at the panel's size at that moment, so the
 * panel must already have a nonzero size; later resizes do not resize the buffer. setDraw and
 * drawLocation redraw into that buffer and request a repaint, and paintComponent copies the buffer
 * only once it exists.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JPanel;

class SNP_visualChromosome extends JPanel {
	/**
	 * Off-screen image that paintComponent copies; stays null until the first drawChromosome call.
	 */
	BufferedImage buffer = null;
	Graphics2D g2buffer = null;
	/**
	 * Head of each chromosome's band list, indexed by the chromosome number read from the file, so
	 * numbers must lie in 0..23.
	 */
	chromosomeInfo[] info = new chromosomeInfo[24];
	/**
	 * Tail of each band list; readInfo appends after it, and its end value is used as the
	 * chromosome length.
	 */
	chromosomeInfo[] last = new chromosomeInfo[24];
	
	
	private boolean init = false;
	/**
	 * Pixel x of the right edge of the last band drawn, set by drawChromosome and used as the
	 * divisor in drawLocation.
	 */
	private int lastLoc = -1;
	private int currentChromosome = 1;
	/**
	 * When false, setDraw blanks the buffer and drawLocation skips drawing the chromosome.
	 */
	private boolean drawStart = true;
	/**
	 * Maps the stain token (the fifth field of a cyto.txt line) to its fill color.
	 */
	private HashMap<String,Color> map = new HashMap<String,Color>(20,.75f);
	public SNP_visualChromosome(SNP_drawPanel panel) {
		readInfo();
		initiateColor();
		
	}
	
	public HashMap<String,Color> getBandColors() {
		return map;
	}
	
	/**
	 * Reads the arrays at index chr + 1, whereas drawChromosome and drawLocation read them at chr
	 * itself.
	 */
	public chromosomeInfo getChromosomeInfo(int currentChromosome) {
		return info[currentChromosome + 1];
	}
	
	public chromosomeInfo getLastChromosomeInfo(int currentChromosome) {
		return last[currentChromosome + 1];
	}
	
	private void initiateColor() {
		map.put("gneg", new Color(255,255,255));
		map.put("gpos25", new Color(191,191,191));
		map.put("gpos50", new Color(128,128,128));
		map.put("gpos75", new Color(64,64,64));
		map.put("gpos100", new Color(0,0,0));
		map.put("acen", new Color(90,90,90));
		map.put("gvar", new Color(191,191,191));
		map.put("stalk", new Color(90,90,90));
	}
	
	/**
	 * The length is the end coordinate of the chromosome's final band record.
	 */
	public int getLengthChromosome(int chr) {
		return (int)last[chr + 1].end;
	}
	
	/**
	 * g2buffer exists only after drawChromosome has run, so either branch needs that call first.
	 */
	public void setDraw(boolean drawStart) {
		this.drawStart = drawStart;
		if(!this.drawStart) {
			g2buffer.setPaint(Color.yellow);
			g2buffer.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
			repaint();
		} else {
			drawChromosome(currentChromosome);
			repaint();
		}
		
	}

	public void drawLocation(Dimension dim) {
		if(currentChromosome == -1) return;
		if(drawStart) { 
			drawChromosome(currentChromosome);
			// Ratio of chromosome length to drawn pixel width, plus one; lastLoc stays -1 until a
			// chromosome's last band has been drawn.
			int scale = (int)last[currentChromosome].end / lastLoc + 1;
			// The red rectangle's width and x offset are the dimension's width and height divided
			// by scale.
			int w = (int)(dim.getWidth() / scale);
			int x = (int)(dim.getHeight() / scale);
			g2buffer.setColor(Color.red);
			g2buffer.drawRect(x,0,w,getHeight());
		}
		repaint();
	}
	
	/**
	 * Walks the chromosome's band list left to right, advancing curPos by each band's scaled
	 * width: the first band is drawn as a left half-ellipse, the last as a right half-ellipse, an
	 * "acen" band and the band after it as two facing triangles, a "stalk" band as a notched
	 * waist, and every other band as a rectangle.
	 */
	public void drawChromosome(int chr) {
		if(!init) {
			init = true;
			// Sized from the panel once; the init flag keeps later calls from recreating it.
			buffer = new BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_BYTE_INDEXED);
			g2buffer = buffer.createGraphics();
		}
		currentChromosome = chr;
		g2buffer.setPaint(Color.yellow);
		g2buffer.fillRect(0,0,buffer.getWidth(),buffer.getHeight());
		chromosomeInfo info = this.info[chr];
		long length = this.last[chr].end;
		int curPos = 0;
		int cutSize = buffer.getWidth();
		int bandHeight = getHeight() - 10;
		int heightChr = 5;
		// Bases per pixel, e.g. length 248,956,422 over 800 pixels gives 311,195, so a
		// 2,300,000-base band is 7 pixels wide; if the length is smaller than the width this is 0
		// and the band divisions throw ArithmeticException.
		int diff = (int)(length / cutSize);
		boolean first = true;
		int bandWidth = 0;
		while(info != null) {
			if(first) {
				first = false;
				g2buffer.setColor(map.get(info.bandInfo));
				bandWidth = (int)((info.end - info.start) / diff);
				// Arc from 90 to 270 degrees is the left half of an ellipse twice the band width,
				// so the curved end fills curPos to curPos + bandWidth.
				g2buffer.fillArc(curPos,heightChr,bandWidth*2,bandHeight,90,180);
				g2buffer.setPaint(Color.yellow);
				// Paints background over the right half of the ellipse's bounding box.
				g2buffer.fillRect(curPos + bandWidth,heightChr,bandWidth,bandHeight);
				curPos += bandWidth;
			} else {
				if(info.next == null) {
					g2buffer.setColor(map.get(info.bandInfo));
					bandWidth = (int)((info.end - info.start) / diff);
					// The box starts one band width to the left, so the right half-ellipse spans
					// curPos to curPos + bandWidth.
					g2buffer.fillArc(curPos - bandWidth,heightChr,bandWidth*2,bandHeight,270,180);
					lastLoc = curPos + bandWidth;
				} else {
					g2buffer.setColor(map.get(info.bandInfo));
					bandWidth = (int)((info.end - info.start) / diff);
					// The centromere consumes two records: this band's triangle points right and
					// the next band's triangle points left, meeting at the band height's midpoint.
					if(info.bandInfo.equals("acen")) {
						Polygon polygon = new Polygon();
						polygon.addPoint(curPos,heightChr);
						polygon.addPoint(curPos,heightChr + bandHeight);
						polygon.addPoint(curPos + bandWidth,(heightChr + bandHeight) / 2);
						g2buffer.fillPolygon(polygon);
						curPos += bandWidth;
						// Moves to the partner band here; the advances at the bottom of the loop
						// then add its width and skip past it.
						info = info.next;
						g2buffer.setColor(map.get(info.bandInfo));
						bandWidth = (int)((info.end - info.start) / diff);
						Polygon polygon1 = new Polygon();
						polygon1.addPoint(curPos + bandWidth,heightChr);
						polygon1.addPoint(curPos + bandWidth,heightChr + bandHeight);
						polygon1.addPoint(curPos,(heightChr + bandHeight) / 2);
						g2buffer.fillPolygon(polygon1);
					} else if(info.bandInfo.equals("stalk")) {
						// Notches a quarter of the height out of the top and bottom edges across
						// three equal thirds: a triangle, a rectangle, then a mirrored triangle,
						// leaving a narrow waist.
						int smallHeight = bandHeight / 4;
						int w = bandWidth / 3;
						int second = curPos + w;
						int third = second + w;
						g2buffer.fillRect(curPos,heightChr,bandWidth,bandHeight);
						g2buffer.setColor(Color.yellow);
						Polygon polygon = new Polygon();
						polygon.addPoint(curPos,heightChr);
						polygon.addPoint(curPos + w,heightChr);
						polygon.addPoint(curPos + w,heightChr + smallHeight);
						g2buffer.fillPolygon(polygon);
						g2buffer.fillRect(second,heightChr,w,smallHeight);

						Polygon polygon1 = new Polygon();
						polygon1.addPoint(third,heightChr);
						polygon1.addPoint(third,heightChr + smallHeight);
						polygon1.addPoint(third + w,heightChr);
						g2buffer.fillPolygon(polygon1);
						
						Polygon polygon2 = new Polygon();
						polygon2.addPoint(curPos,heightChr + bandHeight);
						polygon2.addPoint(curPos + w,heightChr + bandHeight);
						polygon2.addPoint(curPos + w,heightChr + bandHeight - smallHeight);
						g2buffer.fillPolygon(polygon2);
						g2buffer.fillRect(second,heightChr + bandHeight- smallHeight,w,smallHeight);
						Polygon polygon3 = new Polygon();
						polygon3.addPoint(third,heightChr + bandHeight);
						polygon3.addPoint(third,heightChr + bandHeight - smallHeight);
						polygon3.addPoint(third + w,heightChr + bandHeight);
						g2buffer.fillPolygon(polygon3);
					} else
						g2buffer.fillRect(curPos,heightChr,bandWidth,bandHeight);
					

					curPos += bandWidth;
				}
			}
			// A null next ends the loop, so a single-record chromosome is drawn only as the left
			// half-ellipse and lastLoc is not updated.
			info = info.next;
		}
		repaint();
		
	}
	
	/**
	 * Copies the buffer at its own size, so any panel area beyond the size used at creation shows
	 * only the default background.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_SPEED);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		if(init) {
			g2.drawImage(buffer,0,0,buffer.getWidth(),buffer.getHeight(),this);
		}
	}

	/**
	 * Each line is whitespace-separated: chromosome number, start, end, band name, stain; extra
	 * tokens overwrite the stain, and the chromosome number must parse as an integer.
	 */
	private void readInfo() {
		// Any exception, including a missing resource or a non-numeric chromosome token, is
		// printed and stops reading, keeping the bands loaded so far.
		try {
			BufferedReader data = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("cyto.txt")));
			String line = "";
			while((line = data.readLine()) != null) {
				
				chromosomeInfo info = new chromosomeInfo();
				StringTokenizer st = new StringTokenizer(line);
				int count = 0;
				int chrNumber = 0;
				while(st.hasMoreTokens()) {
					if(count == 0) {
						chrNumber = Integer.parseInt(st.nextToken());
					} else if(count == 1) info.start = Long.parseLong(st.nextToken());
					else if(count == 2) {
						info.end = Long.parseLong(st.nextToken());
					} else if(count == 3) info.bandName = st.nextToken();
					else info.bandInfo = st.nextToken();
					
					count++;
				}
				if(last[chrNumber] == null) {
					this.info[chrNumber] = info;
					// The band count is kept on the list head only, not on each record.
					this.info[chrNumber].length++;
					last[chrNumber] = info;
				} else {
					// Appending at the tail keeps bands in file order, which drawChromosome relies
					// on to lay them out left to right.
					last[chrNumber].next = info;
					this.info[chrNumber].length++;
					last[chrNumber] = info;
				}
			}
			data.close();
		} catch(Exception e) {
			System.out.println(e);	
		}
	}
}
