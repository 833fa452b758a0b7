/**
 * Visualizes changes due to copy number and expression along the genome.
 */
public class SNPExpress {
	// -- static global variables --
    public static final String VERSION = "0.55";
    public static SnpDataSource dataSource;
    public static SNP_draw sd;
    
	public static void main(String[] args) {
		// The static reference keeps the main window reachable from anywhere.
		sd = new SNP_draw(); 
	} 
	
	/**
	 * This runs the collector five times, printing total and free heap bytes after each run.
	 */
	public static void collectGarbage(){
		for (int i=0; i<5; ++i) { 
			System.gc(); 
			System.out.println(Runtime.getRuntime().totalMemory() + " - " + Runtime.getRuntime().freeMemory());
		} 
	}
}
