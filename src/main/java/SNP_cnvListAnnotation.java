/**
 * Data-only cnv entry, linked both ways through next and last.
 */
class SNP_cnvListAnnotation{
	String cnv;
	int length;
	long location;
	int pixelLocation = -1;
	byte chromosome = -1;
	SNP_cnvListAnnotation next;
	SNP_cnvListAnnotation last;
}
