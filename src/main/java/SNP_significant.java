/**
 * Singly linked node holding a start and end SNP index and a length.
 */
class SNP_significant{

	int SNPstart;
	int SNPend;
	SNP_significant next;
	short length = 0;
}
