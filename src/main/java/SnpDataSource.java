/*
 * Abstract base for sample data sources that supplies annotation loading order, location sorting,
 * and a sample cache on top of subclass readers. initDataSource calls the subclass's probe, CNV
 * and gene readers before loading SNP annotation into snpAnnotationMap. Four shared scratch arrays
 * are sorted in place by location: a caller stores the array with the matching setter, then calls
 * the quicksort variant with 0 and length - 1 and gets that same array back, so two sorts of one
 * kind must not interleave. cacheSample keeps sampleCacheMap matched to the currently requested
 * sample names, fetching missing ones through getSample.
 */
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class SnpDataSource {
	// Annotation of each probe, keyed by probe name
	protected Map<String, SNP_probeInfo> snpAnnotationMap;
	/**
	 * Cached samples keyed by sample name; cacheSample adds and evicts entries and getCachedSample
	 * reads them.
	 */
	protected Map<String, SNP_sample> sampleCacheMap = new HashMap<String, SNP_sample>(
			90);

	/**
	 * Scratch array for quicksort, set per chromosome by convertLinkedList.
	 */
	private SNP_sampleInfo[] conv = new SNP_sampleInfo[0];

	private SNP_probeListAnnotation probeConv[] = new SNP_probeListAnnotation[0];

	private SNP_geneListAnnotation geneConv[] = new SNP_geneListAnnotation[0];

	private SNP_cnvListAnnotation cnvConv[] = new SNP_cnvListAnnotation[0];

	public void initDataSource() throws Exception {

		readProbeAnnotation();
		readCNVAnnotation();
		readGeneAnnotation();
		snpAnnotationMap = readSNPAnnotation();
	}

	/**
	 * Recursive in-place sort by info.location, using partition's pivot slot as the split point.
	 */
	private SNP_sampleInfo[] quicksort(int low, int high) {
		if (low < high) {
			int mid = partition(low, high);
			quicksort(low, mid - 1);
			quicksort(mid + 1, high);
		}
		return conv;
	}

	/**
	 * Moves the middle element to the front as pivot, gathers smaller locations behind it, then
	 * swaps the pivot into place; for locations [5,3,8,1] pivot 3 leads to [1,3,8,5] and returns
	 * 1, with equal locations staying right of the pivot.
	 */
	private int partition(int i, int j) {
		SNP_sampleInfo temp;
		int mid = (i + j) / 2;
		long pivot = conv[mid].info.location;
		temp = conv[mid];
		conv[mid] = conv[i];
		conv[i] = temp;
		int t = i;

		for (int k = i + 1; k <= j; k++) {
			if (conv[k].info.location < pivot) {
				t++;
				temp = conv[t];
				conv[t] = conv[k];
				conv[k] = temp;
			}
		}
		temp = conv[i];
		conv[i] = conv[t];
		conv[t] = temp;
		return t;
	}

	/**
	 * Same scheme as quicksort, applied to cnvConv by location.
	 */
	public SNP_cnvListAnnotation[] quicksortCNV(int low, int high) {
		if (low < high) {
			int mid = partitionCNV(low, high);
			quicksortCNV(low, mid - 1);
			quicksortCNV(mid + 1, high);
		}
		return cnvConv;
	}

	private int partitionCNV(int i, int j) {
		SNP_cnvListAnnotation temp;
		int mid = (i + j) / 2;
		long pivot = cnvConv[mid].location;
		temp = cnvConv[mid];
		cnvConv[mid] = cnvConv[i];
		cnvConv[i] = temp;
		int t = i;

		for (int k = i + 1; k <= j; k++) {
			if (cnvConv[k].location < pivot) {
				t++;
				temp = cnvConv[t];
				cnvConv[t] = cnvConv[k];
				cnvConv[k] = temp;
			}
		}
		temp = cnvConv[i];
		cnvConv[i] = cnvConv[t];
		cnvConv[t] = temp;
		return t;
	}

	/**
	 * Same scheme as quicksort, applied to geneConv by location.
	 */
	public SNP_geneListAnnotation[] quicksortGenes(int low, int high) {
		if (low < high) {
			int mid = partitionGene(low, high);
			quicksortGenes(low, mid - 1);
			quicksortGenes(mid + 1, high);
		}
		return geneConv;
	}

	private int partitionGene(int i, int j) {
		SNP_geneListAnnotation temp;
		int mid = (i + j) / 2;
		long pivot = geneConv[mid].location;
		temp = geneConv[mid];
		geneConv[mid] = geneConv[i];
		geneConv[i] = temp;
		int t = i;

		for (int k = i + 1; k <= j; k++) {
			if (geneConv[k].location < pivot) {
				t++;
				temp = geneConv[t];
				geneConv[t] = geneConv[k];
				geneConv[k] = temp;
			}
		}
		temp = geneConv[i];
		geneConv[i] = geneConv[t];
		geneConv[t] = temp;
		return t;
	}

	/**
	 * Same scheme as quicksort, applied to probeConv by location.
	 */
	public SNP_probeListAnnotation[] quicksortProbes(int low, int high) {
		if (low < high) {
			int mid = partitionProbe(low, high);
			quicksortProbes(low, mid - 1);
			quicksortProbes(mid + 1, high);
		}
		return probeConv;
	}

	private int partitionProbe(int i, int j) {
		SNP_probeListAnnotation temp;
		int mid = (i + j) / 2;
		long pivot = probeConv[mid].location;
		temp = probeConv[mid];
		probeConv[mid] = probeConv[i];
		probeConv[i] = temp;
		int t = i;

		for (int k = i + 1; k <= j; k++) {
			if (probeConv[k].location < pivot) {
				t++;
				temp = probeConv[t];
				probeConv[t] = probeConv[k];
				probeConv[k] = temp;
			}
		}
		temp = probeConv[i];
		probeConv[i] = probeConv[t];
		probeConv[t] = temp;
		return t;
	}

	/**
	 * Takes one linked-list head per chromosome and each list's length, copies each list into an
	 * array, sorts it by location and wraps it; the result has 23 slots, so more than 23 heads
	 * throw and fewer leave trailing nulls.
	 */
	protected SNP_chromosome[] convertLinkedList(SNP_sampleInfo[] array,
			int[] len) {
		SNP_chromosome[] chr = new SNP_chromosome[23];
		for (int x = 0; x < array.length; x++) {
			setConvert(convArray(array[x], len[x]));
			// len[x] must equal the list length: a longer list overflows convArray and a shorter
			// one leaves nulls that the sort dereferences.
			SNP_sampleInfo[] sample = quicksort(0, len[x] - 1);
			chr[x] = new SNP_chromosome();
			chr[x].items = sample;
		}
		return chr;
	}

	/**
	 * A null head gives an array of the requested length filled with nulls.
	 */
	private SNP_sampleInfo[] convArray(SNP_sampleInfo info, int length) {
		SNP_sampleInfo[] x = new SNP_sampleInfo[length];
		SNP_sampleInfo temp = info;
		int sampleCount = 0;
		while (temp != null) {
			x[sampleCount++] = temp;
			temp = temp.next;
		}
		return x;
	}

	private void setConvert(SNP_sampleInfo[] value) {
		conv = value;
	}

	public void setGeneConvert(SNP_geneListAnnotation[] value) {
		geneConv = value;
	}

	public void setProbeConvert(SNP_probeListAnnotation[] value) {
		probeConv = value;
	}

	public void setCNVConvert(SNP_cnvListAnnotation[] value) {
		cnvConv = value;
	}

	/**
	 * For example with {A,B} cached and {B,C} requested, C is fetched and A is evicted, leaving
	 * {B,C}; a missing name listed twice is fetched twice.
	 */
	public final void cacheSample(final String[] samples) {
		String[] cacheSamples = new String[samples.length];
		int active = 0;
		for (int x = 0; x < samples.length; x++) {

			if (!sampleCacheMap.containsKey(samples[x])) {
				System.out.println("Does not contain:" + samples[x]);
				cacheSamples[active++] = samples[x];

			}
		}
		// Compacts the missing names so getSample receives no null entries.
		String[] samps = new String[active];
		for (int x = 0; x < active; x++) {
			samps[x] = cacheSamples[x];
		}

		try {
			if (samps.length > 0) {

				SNP_sample[] sam = getSample(samps);
				for (int x = 0; x < sam.length; x++) {

					// Pairs sam[x] with samps[x], so getSample must return samples in request
					// order, and each is cached under its own sample field.
					if (getGeneDraw(samps[x])) {

						sam[x].geneDraw = true;
					}
					System.out.println("Putting:" + sam[x].sample);

					sampleCacheMap.put(sam[x].sample, sam[x]);

				}

			}
			// Remove cached samples that are no longer requested

			Iterator<String> iter = sampleCacheMap.keySet().iterator();
			// Keys are collected first and removed afterwards because removing during the keySet
			// iteration would throw ConcurrentModificationException.
			String[] removing = new String[sampleCacheMap.keySet().size()];

			int count = 0;

			while (iter.hasNext()) {
				String key = iter.next();

				boolean remove = true;
				for (int x = 0; x < samples.length; x++) {

					if (samples[x].equals(key)) {
						remove = false;
						break;
					}

				}
				if (remove) {
					removing[count++] = key;
				}
			}

			for (int x = 0; x < count; x++) {
				sampleCacheMap.remove(removing[x]);
			}

		} catch (Exception e) {
			// Any failure is printed, leaving samples already added in the cache and skipping
			// eviction if it had not yet run.
			e.printStackTrace();
		}

	}

	/**
	 * Returns null for a sample that is not currently cached.
	 */
	public final SNP_sample getCachedSample(String sample) {

		return sampleCacheMap.get(sample);
	}

	/**
	 * Builds new SNP_gene objects carrying only gene and link, keyed by gene; later items with the
	 * same gene replace earlier ones, and an item that is not an SNP_gene throws
	 * ClassCastException.
	 */
	protected Map<String, SNP_gene> getCloneMap(final Collection items) {
		Map<String, SNP_gene> geneMap = new HashMap<String, SNP_gene>(5000);

		for (Iterator iter = items.iterator(); iter.hasNext();) {
			SNP_gene info = new SNP_gene();
			SNP_gene original = (SNP_gene) iter.next();

			info.gene = original.gene;
			info.link = original.link;

			geneMap.put(info.gene, info);

		}

		return geneMap;
	}

	public abstract boolean hasExpressionFile();

	public abstract boolean hasCopyFile();

	public abstract boolean hasHMMFile();

	public abstract File getGenoFileLocation();

	public abstract File getCopyFileLocation();

	public abstract File getExpressionFileLocation();

	public abstract File getHMMFileLocation();

	public abstract boolean getBinaryActivated();

	public abstract void readExpressionBinary(String[] sample);

	public abstract String[] getPatientData();

	public abstract String[] getSamples();

	public abstract void clearData();

	public abstract float getSampleMax();

	public abstract float getMaxExpression(int index);

	public abstract boolean isSample(String sample);

	public abstract boolean getGeneDraw(String sample);

	public abstract int getMaximum();

	public abstract SNP_sample[] getSample(String[] samples);

	public abstract void readExpression(String sample);

	public abstract SNP_patientInfo getPatientInfo(String patient);

	public abstract SNP_probeInfo findGene(String geneName);

	public abstract SNP_probeListAnnotation[] getOrderedProbes(int currentChr);

	public abstract SNP_geneListAnnotation[] getOrderedGenes(int currentChr);

	public abstract SNP_cnvListAnnotation[] getOrderedCNV(int currentChr);

	public abstract HashMap<String, SNP_probeListAnnotation> getProbeSearch();

	public abstract HashMap<String, SNP_geneListAnnotation> getGeneSearch();

	protected abstract void readProbeAnnotation() throws Exception;

	protected abstract void readGeneAnnotation() throws Exception;

	protected abstract void readCNVAnnotation() throws Exception;

	protected abstract Map<String, SNP_probeInfo> readSNPAnnotationBinary()
			throws Exception;

	protected abstract Map<String, SNP_probeInfo> readSNPAnnotation()
			throws Exception;

}
