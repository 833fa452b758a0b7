/**
 * One detail of the mouse-over tooltip: its label and whether it is shown.
 */
class SNP_mouse{

	String label;
	boolean activated;

	public SNP_mouse(String label, boolean activated){
		this.label = label;
		this.activated = activated;
	}
}
