// a linked list of annotation
class SNP_annotation
{
	/**
	 * Here next and last link to other entries, and first starts this gene's probe annotation
	 * list.
	 */
	String gene;
	SNP_probeListAnnotation first;
	SNP_annotation next;
	SNP_annotation last;
}
