/**
 * regions is null until assigned. items holds the included samples.
 */
class SNP_chromosome{

	//significant regions
	SNP_significant regions = null;
	
	//samples included in this list
	SNP_sampleInfo[] items;
	
}
