import java.awt.Color;

/**
 * Pairs a legend label with its colour, which SNP_color rewrites on ok.
 */
public class SNP_colorMap {
	
	//label
	String label;
	
	//current color of label
	Color currentColor;
	
	public SNP_colorMap(String label, Color currentColor){
		this.label = label;
		this.currentColor = currentColor;
	}
	
}
