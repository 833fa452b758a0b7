/**
 * Wraps an array of SNP_cnvListAnnotation entries with no behaviour.
 */
class SNP_cnvList{
	
	SNP_cnvListAnnotation[] list;
	
}
