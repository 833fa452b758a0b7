/*
 * Panel that renders one patient-data field for every sample into an off-screen image and paints
 * that image. draw makes two passes over the linked SNP_patientInfo list. The first pass sorts
 * items into numbers, tracking the largest, and text, where each distinct text becomes an
 * SNP_group with its own color. The second pass paints one row per sample. A text item gets a
 * full-width bar in its group's color, and a numeric item gets a gray bar scaled to the maximum.
 * With more than 20 groups, the rows show the raw text instead. paintComponent shows nothing until
 * draw has run once.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class SNP_selectDraw extends JPanel{

	/**
	 * Until draw runs, this 200x200 image only sets the preferred size.
	 */
	private BufferedImage buffer = new BufferedImage(200,200, BufferedImage.TYPE_INT_RGB);
	private Graphics2D g2buffer;
	private boolean init = false;
	/**
	 * Layout units in pixels: block is the row height, space the margin, textspace the offset of
	 * bars from names, and bar*block (70) the full bar width.
	 */
	private short block = 7;
	private short space = 10;
	private short bar = 10;
	private short textspace = 40;
	private SNP_group groups;
	private SNP_group last;
	private Color[] allcolor = {new Color(26,7,248),new Color(255,196,85),new Color(94,94,247),new Color(47,200,208),
								new Color(186,69,72),new Color(244,249,91),new Color(61,52,52),new Color(111,2,84),
								new Color(12,101,63),new Color(40,61,72),new Color(125,162,183),new Color(200,113,108),
								new Color(69,239,120), new Color(50,50,50), new Color(100,100,100), new Color(150,150,150),
								new Color(200,200,200), new Color(250,250,250), new Color(150,255,50),new Color(100,200,255)};

	public SNP_selectDraw(){

		super();
		setPreferredSize(new Dimension(buffer.getWidth(),buffer.getHeight()));
	}

	public void draw(String name){

		SNP_patientInfo info = SNPExpress.dataSource.getPatientInfo(name);

		// The height grows with the row count: 30 samples give 10 + 30*7 = 220 pixels.
		buffer = new BufferedImage(300,space+info.length*block, BufferedImage.TYPE_INT_RGB);
		g2buffer = buffer.createGraphics();
		Font font = new Font("SansSerif", Font.PLAIN, block+2);
		g2buffer.setFont(font);

		setPreferredSize(new Dimension(buffer.getWidth(),buffer.getHeight()));

		// Clears the groups of any earlier call so colors are rebuilt for this field.
		groups = null;
		last = null;

		double max = -1;
		short color =0;
		short row = 0;
		for(SNP_patientInfo data = info;data != null;data = data.next){

			//first check if we are dealing with doubles or strings
			boolean number = true;
			// checkDouble lets "" or "1.2.3" through, and the parse then throws, so these count as
			// text. "" then becomes a black group.
			try{
				number = checkDouble(data.item);
				if(number) Double.parseDouble(data.item);
			}catch(Exception e){

				number = false;
			}

			if(!number){

				if(groups != null){
					SNP_group check = groups;
					boolean in = false;
					while(check != null){
						// A text already seen reuses its group, so each distinct text gets one
						// color.
						if(check.identity.equals(data.item)){
							in = true;
							break;
						}
						check = check.next;
					}

					if(!in){
						SNP_group add = new SNP_group();
						if(data.item.toLowerCase().equals("pos")) add.color = Color.red;
						else{
							if(data.item.toLowerCase().equals("neg")) add.color = Color.green;
							else{
								if(data.item.equals("")) add.color = Color.black;
								else add.color = allcolor[color++ % allcolor.length];
							}
						}
						add.identity = data.item;
						last.next = add;
						last = add;

						// Only the head node's length is incremented, so groups.length is the
						// distinct-text count.
						groups.length++;
					}
				}
				else{
					SNP_group add = new SNP_group();
					if(data.item.toLowerCase().equals("pos")) add.color = Color.red;
					else{
						if(data.item.toLowerCase().equals("neg")) add.color = Color.green;
						else{
							if(data.item.equals("")) add.color = Color.black;
							else add.color = allcolor[color++];
						}
					}
					add.identity = data.item;
					groups = add;
					last = add;

					groups.length++;
				}

			}
			else{
				double value = Double.parseDouble(data.item);
				if(value > max) max = value;
			}


		}

		// More than 20 distinct texts would repeat colors, so rows fall back to printing the
		// sample and its text side by side.
		if(groups != null && groups.length>20){

			for(SNP_patientInfo data = info;data != null;data = data.next){
				g2buffer.setColor(Color.white);
				g2buffer.drawString(data.sample,space,space+row*block);
				g2buffer.drawString(data.item,space+textspace,space+row*block);

				row++;
			}

		}
		else{

			//scale bars
			double scale = (bar*block)/max;

			// scale is 70/max; with max 35, a value of 10 gives a 20-pixel bar. If every item is
			// text, max stays -1, but no numeric bar then uses it.
			for(SNP_patientInfo data = info;data != null;data = data.next){
				g2buffer.setColor(Color.WHITE);
				g2buffer.drawString(data.sample,space,space+row*block+block);

				boolean number = true;
				try{
					number = checkDouble(data.item);
					if(number) Double.parseDouble(data.item);
				}catch(Exception e){

					number = false;
				}

				if(!number){
					// Picks the color of the group made for this text in the first pass.
					SNP_group check = groups;
					while(check != null){
						if(check.identity.equals(data.item)){
							g2buffer.setColor(check.color);
							break;
						}
						check = check.next;
					}

					g2buffer.fill(new Rectangle2D.Double(space+textspace,space+row*block,bar*block,block));
				}
				else{
					g2buffer.setColor(new Color(57,54,58));
					// The bar width is truncated to whole pixels.
					g2buffer.fill(new Rectangle2D.Double(space+textspace,space+row*block,(int)(Double.parseDouble(data.item)*scale),block));
				}

				row++;
			}
		}

		// init allows paintComponent to draw, and revalidate lets an enclosing scroll pane take
		// the new preferred size.
		init = true;
		repaint();
		revalidate();
	}

	/**
	 * Parses each character on its own and accepts only digits and '.'. So "12.5" passes, while
	 * "-3" and "1e3" fail and count as text.
	 */
	private boolean checkDouble(String data){

		boolean check = true;

		for(int i=0; i<data.length(); i++){
			String letter = Character.toString(data.charAt(i));
			try{
				Double.parseDouble(letter);
			}catch(Exception e){
				if(!letter.equals(".")){
					check = false;
					break;
				}
			}
		}

		return check;
	}

	public void paintComponent(Graphics g){
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;

		if(init){
			g2.drawImage(buffer,0,0,buffer.getWidth(),buffer.getHeight(),this);
		}
	}

}
