import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The palette of SNP_color: hues from left to right, pale at the top, full in the middle and dark
 * at the bottom. Clicking a colour hands it to the dialog.
 */
class SNP_hue extends JPanel{

	private SNP_color parent;

	public SNP_hue(SNP_color parent){
		this.parent = parent;
		addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				SNP_hue.this.parent.setColor(colorAt(e.getX(),e.getY()));
			}
		});
	}

	private Color colorAt(int x, int y){
		float hue = (float)x/getWidth();
		float half = getHeight()/2.0f;
		if(y < half) return Color.getHSBColor(hue,y/half,1.0f);
		return Color.getHSBColor(hue,1.0f,Math.max(0.0f,1.0f-(y-half)/half));
	}

	public void paintComponent(Graphics g){
		super.paintComponent(g);
		for(int x = 0; x < getWidth(); x += 2){
			for(int y = 0; y < getHeight(); y += 2){
				g.setColor(colorAt(x,y));
				g.fillRect(x,y,2,2);
			}
		}
	}
}
