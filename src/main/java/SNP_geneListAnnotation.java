/**
 * One gene of the gene table. strand is 1 for '+' and 0 for '-'; geneType is 0 for a gene and 1
 * for a microRNA.
 */
class SNP_geneListAnnotation{
	String gene;
	byte chromosome;
	byte strand;
	long location;
	int length;
	byte geneType;
}
