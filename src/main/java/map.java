/**
 * Plain data holder with no behavior; fields are accessed directly.
 */
class map {
	double prob;
	String[] v_path;
	double v_prob;
	String save;
}
