/*
 * Opens an always-on-top colour editor for the draw panel's colour map: a column of labels, one
 * per SNP_colorMap entry and painted in its current colour, beside an SNP_hue panel built with a
 * reference back to this frame. Clicking a label marks it with a thick black border and makes it
 * the target of setColor, which repaints only that label. Colours stay on the labels until OK
 * copies each label background into the matching map entry, in list order, and hands the list back
 * to draw; cancel just closes the frame.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SNP_color extends JFrame implements ActionListener, MouseListener, MouseMotionListener{

	
	private Container contentPane = getContentPane();
	private SNP_drawPanel draw;
	
	private ArrayList<SNP_colorMap> colorMap;
	private SNP_hue hue;
	private JPanel[] panelArray;
	private JButton ok = new JButton("ok");
	private JButton cancel = new JButton("cancel");
	private JLabel[] labelArray;
	private JLabel currentLabel = null;
	private JPanel currentPanel = null;
	private JPanel labelsPanel;
	
	public SNP_color(SNP_drawPanel draw){
		
		setAlwaysOnTop(true);
		
		//get reference to drawPanel
		this.draw = draw;
		
		//construct panel containing the different color options
		hue = new SNP_hue(this);
		
		//set colorMap Reference
		colorMap = this.draw.getColorMap();
		int size = colorMap.size();
		
		//construct layout
		contentPane.setLayout(new BorderLayout(5,5));
		
		// One grid row per entry, so label i always corresponds to colorMap entry i.
		labelsPanel = new JPanel(new GridLayout(size,1,5,5));
		
		//Construct panels and labels and set color
		panelArray = new JPanel[size];
		labelArray = new JLabel[size];
		for (int i = 0; i < size; i++){
			panelArray[i] = new JPanel(new BorderLayout(5,5));
			SNP_colorMap map = colorMap.get(i);
			labelArray[i] = new JLabel(map.label);
			labelArray[i].setBackground(map.currentColor);
			labelArray[i].setOpaque(true);
			panelArray[i].add(labelArray[i],BorderLayout.CENTER);
			labelsPanel.add(panelArray[i]);
		}
		
		JPanel p = new JPanel(new GridLayout(1,2,5,5));
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		p.add(ok);
		p.add(cancel);
		
		contentPane.add(labelsPanel, BorderLayout.WEST);
		contentPane.add(hue, BorderLayout.CENTER);
		contentPane.add(p, BorderLayout.SOUTH);
		
		setSize(550,500);
		setVisible(true);
		setResizable(false);
		addMouseListener(this);
		addMouseMotionListener(this);

	}
	
	/**
	 * Any source other than ok closes without writing back, which discards every colour set
	 * through setColor.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getSource() == ok){
			for (int i = 0; i < colorMap.size(); i++){
				SNP_colorMap map = colorMap.get(i);
				map.currentColor = labelArray[i].getBackground();
			}
			draw.setColorMap(colorMap);
			dispose();
		} else{
			dispose();
		}
	}
	
	/**
	 * Changes no label until one has been clicked; currentPanel is set together with currentLabel,
	 * so it is non-null here.
	 */
	public void setColor(Color b){
		if (currentLabel != null){ 
			currentLabel.setBackground(b);
			currentPanel.repaint();
		}
		repaint();
	}
	
	public void mouseClicked(MouseEvent e){
		// The listener sits on the frame, so the clicked label is found by asking each panel
		// whether the mouse is over it; a click on a gap between rows clears every border but
		// keeps the previous selection.
		if (labelsPanel.getMousePosition() != null){
			for (int i = 0; i < panelArray.length; i++){
				if (panelArray[i].getMousePosition() != null){
					currentLabel = labelArray[i];
					currentPanel = panelArray[i];
					labelArray[i].setBorder(BorderFactory.createLineBorder(Color.black, 5));
					
				}else{
					labelArray[i].setBorder(null);
				}
				panelArray[i].repaint();
			}
			repaint();
		}
	}
	
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseMoved(MouseEvent e){}
	public void mouseDragged(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	
}
