/**
 * One cytoband record and list link; readInfo counts length only on a list's head.
 */
class chromosomeInfo {
	int length = 0;
	long start = 0;
	long end = 0;
	String bandName;
	String bandInfo;
	chromosomeInfo next;
	chromosomeInfo previous;
}
