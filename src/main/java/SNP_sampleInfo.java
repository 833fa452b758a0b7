/**
 * Singly linked per-probe record of a call and two copy values, both starting at 2.
 */
class SNP_sampleInfo{

	byte snpcall;
	float copy = 2;
	float hmmCopy = 2;
	SNP_sampleInfo next;
	SNP_probeInfo info;
}
