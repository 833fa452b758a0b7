/*
 * Dialog that edits three numeric settings of a draw panel: the loss threshold, the gain threshold
 * and the expression scaling factor. The text fields are filled from the panel's getters when the
 * dialog is built. On ok, every field must parse as a float, then the gain value must be above the
 * loss value. Only then are the three strings handed to setParameters and the window closed. Any
 * other button only disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class SNP_parameters extends JFrame implements ActionListener{

	private SNP_drawPanel draw;
	private JLabel[] labels = new JLabel[3];
	private JTextField init = new JTextField(3);
	private JTextField sig = new JTextField(3);
	private JTextField scale = new JTextField(5);
	private JButton ok = new JButton("ok");
	private JButton cancel = new JButton("cancel");

	public SNP_parameters(SNP_drawPanel draw){
		this.draw = draw;

		Container base = getContentPane();
		base.setLayout(new BorderLayout(5,5));

		JPanel pane = new JPanel(new GridLayout(6,2,5,5));

		labels[0] = new JLabel("Loss identification threshold:");
		pane.add(labels[0]);
		init.setText(Float.toString(this.draw.getLossIdent()));
		pane.add(init);

		labels[1] = new JLabel("Gain identification threshold:");
		pane.add(labels[1]);
		sig.setText(Float.toString(this.draw.getGainIdent()));
		pane.add(sig);
		
		labels[2] = new JLabel("Scaling factor expression values:");
		pane.add(labels[2]);
		scale.setText(Float.toString(this.draw.getScaleFactor()));
		pane.add(scale);

		JPanel ButtonPane = new JPanel();
		ok.addActionListener(this);
		cancel.addActionListener(this);
		ButtonPane.add(ok);
		ButtonPane.add(cancel);

		base.add(pane,BorderLayout.CENTER);
		base.add(ButtonPane,BorderLayout.SOUTH);
	}

	/**
	 * True only when Float.parseFloat accepts the whole text, so "0.3" passes and "abc" or ""
	 * fails. Forms parseFloat allows, such as "1e3", also pass.
	 */
	private boolean checkValue(String value){
		try{
			Float.parseFloat(value);
			if(!value.equals("")) return true;
			else return false;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Index 0 holds the loss text and index 1 the gain text. This runs only after checkValue has
	 * accepted both, so parsing here cannot throw. Equal values are rejected: loss 0.5 with gain
	 * 0.5 shows the error.
	 */
	private boolean difference(String[] values){
		if(Float.parseFloat(values[1]) <= Float.parseFloat(values[0])){
			JOptionPane.showMessageDialog(null, "The gain threshold should be higher then the loss threshold","Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == ok){
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String[] values = new String[3];
			values[0] = init.getText();
			values[1] = sig.getText();
			values[2] = scale.getText();
			boolean cont = true;

			// Stops at the first field that fails, so one error message is shown however many
			// fields are bad.
			for(int i=0; i<values.length; i++){
				if(!checkValue(values[i])){
					cont = false;
					JOptionPane.showMessageDialog(null, "Only decimals can be set as parameter","Error", JOptionPane.ERROR_MESSAGE);
					break;
				}
			}

			if(cont) cont = difference(values);

			if(cont){
				// The strings go over in the order loss, gain, scale, the same order the fields
				// were read.
				draw.setParameters(values);
				dispose();
			}
			
			// The cursor is reset whether validation passed or failed.
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		else dispose();
	}

}
