/**
 * Holds the gene annotations of one chromosome, ordered by location.
 */
class SNP_geneList{

	SNP_geneListAnnotation[] list;
}
