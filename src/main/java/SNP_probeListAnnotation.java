/*
 * Doubly linked node for one probe set: location, gene, chromosome, and expression values per
 * sample kept in two parallel lists tied together by index.
 */
import java.util.ArrayList;

class SNP_probeListAnnotation{

	String probeset;
	int length;
	long location;
	int pixelLocation = -1;
	String gene;
	byte chromosome = -1;
	ArrayList<Float> expression = new ArrayList<Float>(10);
	ArrayList<String> samples = new ArrayList<String>(10);
	SNP_probeListAnnotation next;
	SNP_probeListAnnotation last;

	public void addSample(String sample, Float expr){
		expression.add(expr);
		samples.add(sample);
	}

	/**
	 * Scans the sample names in order and returns the value at the first match, or null when the
	 * sample was never added.
	 */
	public Float getExpression(String sample){
		int i=0;
		Float returnValue = null;

		for(String samp : samples){
			if(samp.equals(sample)){
				returnValue = expression.get(i);
				break;
			}

			i++;
		}

		return returnValue;
	}
}
