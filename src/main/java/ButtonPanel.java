/*
 * Lays out buttons in rows across three sections: the west, center and east columns each hold one
 * GridLayout cell per row, and each cell is a FlowLayout panel aligned left, center or right.
 * addButton drops a button into one cell, then updatePanel reapplies the current sizing policy to
 * every button, so a policy set by the constructor or setButtonLayout covers all buttons added so
 * far. Sizing works only through preferred sizes followed by revalidate.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {

	private static final long serialVersionUID = -5067765291165752702L;
	/**
	 * Column codes for addButton; LEFT shares the value 0 with NONE, but the two sets of codes are
	 * read by different methods.
	 */
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	/**
	 * Sizing policies for updatePanel: NONE restores natural widths but keeps current heights,
	 * DEFAULT_SIZE restores natural sizes, and the rest give every button in a section, in a row
	 * or in the whole panel the same size.
	 */
	public static final int NONE = 0;
	public static final int DEFAULT_SIZE = 1;
	public static final int SECTION_SAME_SIZE = 2;
	public static final int ROW_SAME_SIZE = 3;
	public static final int ALL_SAME_SIZE = 4;

	private JPanel westPanel;
	private JPanel centerPanel;
	private JPanel eastPanel;
	/**
	 * Cells are indexed by row; cell r of each array is also component r of the matching column
	 * panel, which addButton relies on.
	 */
	private JPanel[] leftPanels;
	private JPanel[] midPanels;
	private JPanel[] rightPanels;

	private int layout;

	public ButtonPanel() {
		this(1);
	}

	public ButtonPanel(int size) {
		this(size, DEFAULT_SIZE);
	}

	/**
	 * The layout code is not checked; an unknown value makes updatePanel change no sizes.
	 */
	public ButtonPanel(int size, int layout) {
		if (size < 1) {
			throw new IllegalArgumentException(
					"Number of rows cannot be 0 or negative");
		}

		this.layout = layout;

		setLayout(new BorderLayout());

		westPanel = new JPanel();
		westPanel.setLayout(new GridLayout(size, 1));

		centerPanel = new JPanel();
		centerPanel.setLayout(new GridLayout(size, 1));

		eastPanel = new JPanel();
		eastPanel.setLayout(new GridLayout(size, 1));

		leftPanels = new JPanel[size];
		midPanels = new JPanel[size];
		rightPanels = new JPanel[size];
		for (int r = 0; r < size; r++) {
			leftPanels[r] = new JPanel(new FlowLayout(FlowLayout.LEFT));
			midPanels[r] = new JPanel(new FlowLayout(FlowLayout.CENTER));
			rightPanels[r] = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			westPanel.add(leftPanels[r], r);
			centerPanel.add(midPanels[r], r);
			eastPanel.add(rightPanels[r], r);
		}

		add(westPanel, BorderLayout.WEST);
		add(centerPanel, BorderLayout.CENTER);
		add(eastPanel, BorderLayout.EAST);
	}

	public void setButtonLayout(int layout) {
		this.layout = layout;
		updatePanel();
	}

	private void updatePanel() {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		switch (layout) {
		case NONE:
		case DEFAULT_SIZE:
			buttons = getAllButtons();
			resetThe(buttons);
			break;
		case SECTION_SAME_SIZE:
			buttons = getWestButtons();
			resizeThe(buttons);
			buttons = getCenterButtons();
			resizeThe(buttons);
			buttons = getEastButtons();
			resizeThe(buttons);
			break;
		case ROW_SAME_SIZE:
			// Each row is evened out on its own, so two rows can end up with different button
			// sizes.
			for (int i = 0; i < leftPanels.length; i++) {
				buttons = getButtonsByRow(i);
				resizeThe(buttons);
			}
			break;
		case ALL_SAME_SIZE:
			buttons = getAllButtons();
			resizeThe(buttons);
			break;
		}
		revalidate();
	}

	private ArrayList<JButton> getButtonsByRow(int row) {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		// The casts assume the cells hold only JButtons, which is so as long as buttons enter only
		// through addButton.
		for (int i = 0; i < leftPanels[row].getComponentCount(); i++) {
			buttons.add((JButton) leftPanels[row].getComponent(i));
		}
		for (int i = 0; i < midPanels[row].getComponentCount(); i++) {
			buttons.add((JButton) midPanels[row].getComponent(i));
		}
		for (int i = 0; i < rightPanels[row].getComponentCount(); i++) {
			buttons.add((JButton) rightPanels[row].getComponent(i));
		}
		return buttons;
	}

	private ArrayList<JButton> getEastButtons() {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		for (int r = 0; r < rightPanels.length; r++) {
			for (int i = 0; i < rightPanels[r].getComponentCount(); i++) {
				buttons.add((JButton) rightPanels[r].getComponent(i));
			}
		}
		return buttons;
	}

	private ArrayList<JButton> getCenterButtons() {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		for (int r = 0; r < midPanels.length; r++) {
			for (int i = 0; i < midPanels[r].getComponentCount(); i++) {
				buttons.add((JButton) midPanels[r].getComponent(i));
			}
		}
		return buttons;
	}

	private ArrayList<JButton> getWestButtons() {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		for (int r = 0; r < leftPanels.length; r++) {
			for (int i = 0; i < leftPanels[r].getComponentCount(); i++) {
				buttons.add((JButton) leftPanels[r].getComponent(i));
			}
		}
		return buttons;
	}

	private ArrayList<JButton> getAllButtons() {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		buttons.addAll(getWestButtons());
		buttons.addAll(getCenterButtons());
		buttons.addAll(getEastButtons());
		return buttons;
	}

	/**
	 * Takes the widest width and the tallest height separately, so 60x25 and 90x20 both become
	 * 90x25. These become fixed preferred sizes, so later passes measure them and buttons don't
	 * shrink until a reset clears them.
	 */
	private void resizeThe(ArrayList<JButton> buttons) {
		int height = 0;
		int width = 0;
		for (JButton b : buttons) {
			if (b.getPreferredSize().width > width) {
				width = b.getPreferredSize().width;
			}
			if (b.getPreferredSize().height > height) {
				height = b.getPreferredSize().height;
			}
		}
		for (JButton b : buttons) {
			b.setPreferredSize(new Dimension(width, height));
		}
	}

	private void resetThe(ArrayList<JButton> buttons) {
		for (JButton b : buttons) {
			if (layout == NONE) {
				int height = b.getPreferredSize().height;
				// Clearing first makes getPreferredSize compute the natural size, whose width is
				// then paired with the saved height.
				b.setPreferredSize(null);
				b.setPreferredSize(new Dimension(b.getPreferredSize().width,
						height));
			} else if (layout == DEFAULT_SIZE) {
				b.setPreferredSize(null);
				westPanel.revalidate();
				centerPanel.revalidate();
				eastPanel.revalidate();
			}
		}
	}

	/**
	 * row must lie in 0 to size-1 or getComponent throws; a col other than the three codes adds
	 * nothing but still reruns the sizing.
	 */
	public void addButton(JButton b, int row, int col) {
		switch (col) {
		case LEFT:
			((JPanel) westPanel.getComponent(row)).add(b);
			break;
		case CENTER:
			((JPanel) centerPanel.getComponent(row)).add(b);
			break;
		case RIGHT:
			((JPanel) eastPanel.getComponent(row)).add(b);
			break;
		}
		updatePanel();
	}

}
