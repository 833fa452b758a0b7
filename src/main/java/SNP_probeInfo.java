/**
 * Singly linked node holding one probe's set, gene, cyto, chromosome, location and emission.
 */
class SNP_probeInfo{

	char[] probeset;
	char[] gene;
	int location;
	char[] cyto;
	byte chromosome;
	double emission;
	SNP_probeInfo next;
}
