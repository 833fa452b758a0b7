/**
 * Plain data holder with no behavior; fields are accessed directly.
 */
class SNP_zoom {
	int SNPstart;
	int SNPend;
	long startPlace;
	long endPlace;
	int divider;
	int pow;
}
