/**
 * Holder for an array of probe annotation nodes.
 */
class SNP_probeList{

	SNP_probeListAnnotation[] list;
}
