/**
 * A gene name with its link.
 */
class SNP_gene{

	String gene;
	String link;
}
