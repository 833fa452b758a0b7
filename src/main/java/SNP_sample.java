/**
 * Doubly linked node for one sample, with chromosomes, load and draw flags, and peak expression.
 */
class SNP_sample{

	String sample;
	float maxExpression = -1;
	boolean geneDraw = false;
	boolean loaded = false;
	SNP_chromosome[] chromosome;
	SNP_sample next;
	SNP_sample last;
}
