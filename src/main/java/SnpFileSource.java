/*
 * Reads SNP genotype calls for requested samples, joins them with optional copy-number, HMM
 * copy-number and expression values, and builds per-chromosome annotation tables for probes, genes
 * and CNVs; the constructor's binary flag picks once between tab-separated text and a fixed-layout
 * binary format. getSample finds each requested sample's column or row and sorts those positions
 * so every file is read in one forward pass. It looks each probe up in the inherited
 * snpAnnotationMap and links the annotated calls into per-sample, per-chromosome lists, which
 * convertLinkedList turns into the returned samples. Sorted slots go back to request order through
 * a column-to-name map and a name-to-position map, and recalibrateCopyNumber does the same for
 * copy-number maps. The read*Annotation methods must run before getOrdered* or the expression
 * readers, which use probeSearch; max and geneMax only ever grow.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JOptionPane;

public class SnpFileSource extends SnpDataSource {

	/**
	 * Only genotypeFile must be non-null. A null copy-number, HMM or expression file turns off the
	 * matching reads, and a null annotation file makes the readers fall back to a resource bundled
	 * with the class.
	 */
	private File genotypeFile, copyNumberFile, expressionFile, hmmFile;
	private File probesetAnnotationFile, snpAnnotationFile;
	/**
	 * Slots 0..21 hold chromosomes 1..22 and slot 22 holds X, as the annotation readers map them.
	 * Y and unplaced entries get no slot. Each element stays null until its read*Annotation method
	 * has run.
	 */
	private SNP_probeList[] orderedProbeList=new SNP_probeList[23];
	private SNP_geneList[] orderedGeneList=new SNP_geneList[23];
	private SNP_cnvList[] orderedCNVList=new SNP_cnvList[23];
	/**
	 * The largest per-chromosome count of annotated probes seen by any getSample call. It is only
	 * raised and never reset, so it covers every load since construction.
	 */
	private int max=0;
	/**
	 * Per chromosome slot, the largest absolute expression value added by readExpression or
	 * readExpressionBinary. Like max, it only grows.
	 */
	private float[] geneMax=new float[23];
	private float sampleMax=0.0f;
	private boolean binary=false;
	/**
	 * Set by getSampleBinary. Entry i belongs to probe i of the binary genotype file and is null
	 * when that probe has no SNP annotation.
	 */
	private SNP_probeInfo[] probes=null;
	/**
	 * Filled by readProbeAnnotation and keyed by the probeset name exactly as it appears in the
	 * file. Both expression readers lowercase probe names before looking them up, so they only
	 * find entries whose stored name is already lowercase.
	 */
	private HashMap<String, SNP_probeListAnnotation> probeSearch=null;
	private HashMap<String, SNP_geneListAnnotation> geneSearch=null;
	private HashMap<String, SNP_cnvListAnnotation> cnvSearch=null;

	/**
	 * Stores the files and, in text mode only, runs checkFileFormats, so a bad first data row
	 * fails construction with an Exception. Binary files are not checked here; format problems
	 * there surface later in the read methods.
	 */
	public SnpFileSource(File genotypeFile, File copyNumberFile, File expressionFile, File hmmFile, File probesetAnnotationFile, File snpAnnotationFile, boolean binary) throws Exception {
		this.binary=binary;
		probes=null;
		if (genotypeFile==null)
			throw new IllegalArgumentException("Genotype file is required!");
		this.genotypeFile=genotypeFile;
		this.copyNumberFile=copyNumberFile;
		this.expressionFile=expressionFile;
		this.probesetAnnotationFile=probesetAnnotationFile;
		this.snpAnnotationFile=snpAnnotationFile;
		this.hmmFile=hmmFile;
		if (!this.binary)
			checkFileFormats();
	}
	
	/**
	 * Empties only the inherited sample cache. Annotation arrays, search maps, max and geneMax
	 * keep their contents.
	 */
	public void clearData() {
		sampleCacheMap.clear();
	}
	
	public boolean hasExpressionFile() {
		if (expressionFile==null)
			return false;
		return true;
	}
	
	public boolean hasHMMFile() {
		if (hmmFile==null)
			return false;
		return true;
	}
	
	public boolean getBinaryActivated() {
		return binary;
	}
	
	
	public HashMap<String, SNP_probeListAnnotation> getProbeSearch() {
		return probeSearch;
	}
	
	public HashMap<String, SNP_geneListAnnotation> getGeneSearch() {
		return geneSearch;
	}

	/**
	 * Samples each file by its first data row only: the first readLine skips the header and the
	 * second line is checked. A file with fewer than two lines makes readLine return null, so
	 * split throws a NullPointerException out of the constructor. Column 0 is treated as the probe
	 * name and is never checked.
	 */
	private void checkFileFormats() throws Exception {
		boolean ok;
		String temp[];
		BufferedReader reader=new BufferedReader(new FileReader(genotypeFile));
		reader.readLine();
		temp=reader.readLine().split("\t");
		ok=true;
		for (int j=1;j<temp.length;j++) {
			String s=temp[j];
			// The comparison ignores case, so a row such as "SNP_1\tAA\tnocall\tBb" passes, while
			// "A/B" or an empty cell stops the loop and fails the check.
			if (!s.equalsIgnoreCase("AA") && !s.equalsIgnoreCase("AB") && !s.equalsIgnoreCase("BB") && !s.equalsIgnoreCase("NoCall")) {
				ok=false;
				break;
			}
		}
		reader.close();
		if (!ok)
			throw new Exception("Invalid genotype file - SNP call not found!");
		if (copyNumberFile!=null) {
			reader=new BufferedReader(new FileReader(copyNumberFile));
			reader.readLine();
			temp=reader.readLine().split("\t");
			ok=true;
			for (int j=1;j<temp.length;j++) {
				try {
					// Any non-number fails the check, and so does a value above 10. For example,
					// 2.1 and 10.0 pass but 12 fails.
					float f=Float.parseFloat(temp[j]);
					if (f>10.0f) {
						ok=false;
						break;
					}
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
					ok=false;
					break;
				}
			}
			reader.close();
			if (!ok)
				throw new Exception("Invalid copynumber file - non-number on second line (excl. first column) or value too large (> 10)!");
		}
		if (expressionFile!=null) {
			reader=new BufferedReader(new FileReader(expressionFile));
			reader.readLine();
			temp=reader.readLine().split("\t");
			ok=true;
			for (int j=1;j<temp.length;j++) {
				try {
					// Expression values only have to parse as floats; no range is enforced, so
					// negative values pass.
					Float.parseFloat(temp[j]);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
					ok=false;
					break;
				}
			}
			reader.close();
			if (!ok)
				throw new Exception("Invalid copynumber file - non-number on second line (excl. first column)!");
		}
		// The probeset annotation check only requires that the first data row has at least two
		// tab-separated fields.
		if (probesetAnnotationFile!=null)
			reader=new BufferedReader(new FileReader(probesetAnnotationFile));
		else
			reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("HGU133_annotation_2.csv")));
		reader.readLine();
		temp=reader.readLine().split("\t");
		reader.close();
		if (temp.length<2)
			throw new Exception("Invalid probeset annotation file!");
		if (snpAnnotationFile!=null)
			reader=new BufferedReader(new FileReader(snpAnnotationFile));
		else
			reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("SNPannotation.txt")));
		reader.readLine();
		temp=reader.readLine().split("\t");
		reader.close();
		ok=true;
		// The second column must be an int and the third a long. If either fails to parse, the row
		// is still accepted when either of those two cells is "---". For example, "rs1\t---\tx"
		// passes and "rs1\tQ\t12" fails. A row with fewer than three fields throws
		// ArrayIndexOutOfBoundsException, which is not caught here.
		try {
			Integer.parseInt(temp[1]);
			Long.parseLong(temp[2]);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			if (!temp[1].equals("---") && !temp[2].equals("---"))
				ok=false;
		}
		if (!ok)
			throw new Exception("Invalid SNP annotation file - column 2 and 3 no number or '---'!");
	}

	/**
	 * Returns a new one-element array on each call, whatever files are loaded.
	 */
	public String[] getPatientData() {
		System.out.println("getPatientData called");
		String result[]={"Patient ID"};
		return result;
	}

	/**
	 * Returns the stored value and resets it to 0, so a second call in a row returns 0.
	 */
	public float getSampleMax() {
		float temp=sampleMax;
		sampleMax=0.0f;
		return temp;
	}

	/**
	 * Accepts any name, including ones absent from every file.
	 */
	public boolean isSample(String patientsample) {
		return true;
	}

	/**
	 * Text-mode loader. It reads the genotype header to find each requested sample's column, loads
	 * the copy-number and HMM maps if those files are set, and then streams the rows once. For
	 * each annotated row it appends a decoded call to the sample's list for that chromosome. It
	 * returns samples in the order of the samples argument, or null after showing a dialog on any
	 * failure.
	 */
	public SNP_sample[] getSampleTab(String[] samples) {
		System.out.println("Tab");
		long beginTime=System.currentTimeMillis();
		SNP_sample result[];
		String line;
		BufferedReader reader;
		String[] temp;
		SNP_probeInfo info;
		String probeName = null;
		HashMap<String, Float> copyNumbers[]=null, hmmCopyNumbers[]=null;

		result=new SNP_sample[samples.length];
		// A capacity of length+5 with load factor 0.99 avoids rehashing for this many names. If a
		// name is requested twice, only its later position is kept.
		HashMap<String, Integer> samplePositions=new HashMap<String, Integer>(samples.length+5, (float)0.99);
		for (int i=0;i<samples.length;i++) {
			samplePositions.put(samples[i], i);
			result[i]=new SNP_sample();
			result[i].sample=samples[i];
		}

		try {
			temp=null;
			reader=new BufferedReader(new FileReader(genotypeFile));
			// Every header cell is compared, including column 0. When a name appears in several
			// header columns, the last matching column wins.
			temp=reader.readLine().split("\t", 0);
			int sampleColumns[]=new int[samples.length];
			int lastColumn=-1;
			HashMap<Integer, String> columnSamples=new HashMap<Integer, String>(samples.length+5, (float)0.99);
			for (int i=0;i<sampleColumns.length;i++) {
				sampleColumns[i]=-1;
				for (int i2=0;i2<temp.length;i2++) {
					if (temp[i2].equals(samples[i])) {
						sampleColumns[i]=i2;
						if (i2>lastColumn)
							lastColumn=i2;
					}
				}
				// This exception is caught by the generic handler below, which turns it into a
				// dialog and a null result.
				if (sampleColumns[i]==-1)
					throw new Exception("Patient " + samples[i] + " doesn't exist in genotype file!");
				columnSamples.put(sampleColumns[i], samples[i]);
			}
			// After sorting, sampleColumns[k] no longer lines up with samples[k]. columnSamples
			// (column to name) and samplePositions (name to requested position) are what put each
			// result back in place. Sorting lets each row be read left to right in one pass.
			Arrays.sort(sampleColumns);
			// Both copy-number arrays come back indexed by request position, which is why the
			// lookups below translate a column to a name and the name to a position.
			if (copyNumberFile!=null) {
				copyNumbers=readCopyNumberInfo(samples);
			}
			if (hmmFile!=null) {
				hmmCopyNumbers=readHMMCopyNumberInfo(samples);
			}
			
			// One list head and tail per sample slot and per chromosome slot. Slot order here is
			// the sorted column order, not request order.
			SNP_sampleInfo[][] heads=new SNP_sampleInfo[samples.length][23];
			SNP_sampleInfo[][] tails=new SNP_sampleInfo[samples.length][23];
			int[] probeCounts=new int[23];
			probeName=null;
			int notFound=0, found=0;
			// The tokenizer is made once and given each line through setText, so no tokenizer is
			// created per row.
			SNP_simpleTokenizer token=new SNP_simpleTokenizer("temp","\t");
			while ((line=reader.readLine())!=null) {
				token.setText(line);
				boolean annotated=false;
				SNP_sampleInfo[] info2=new SNP_sampleInfo[samples.length];
				probeName=token.nextToken();
				int sampleIndex=0;
				int i=1;
				// Rows whose probe name is missing from the inherited annotation map are counted
				// in notFound. Their calls get no annotation and are linked into no chromosome
				// list.
				info=snpAnnotationMap.get(probeName);
				if (info!=null) {
					annotated=true;
					found++;
				}
				else
					notFound++;
				String text=null;
				boolean uncounted=true;
				int last=0;
				while (token.hasMoreTokens() && i<=lastColumn) {
					// The argument is the distance from the previously read requested column, so
					// this depends on sampleColumns being sorted ascending.
					text=token.nextToken(sampleColumns[sampleIndex]-last);
					last=sampleColumns[sampleIndex];
					i=sampleColumns[sampleIndex];
					info2[sampleIndex]=new SNP_sampleInfo();
					// Calls are matched with exact case: AA gives 0, AB gives 1, BB gives 2, and
					// anything else (NoCall, lowercase, an empty cell) gives 3.
					if (text.equals("AA"))
						info2[sampleIndex].snpcall=0;
					else if (text.equals("BB"))
						info2[sampleIndex].snpcall=2;
					else if (text.equals("AB"))
						info2[sampleIndex].snpcall=1;
					else
						info2[sampleIndex].snpcall=3;
					if (copyNumberFile!=null)
						info2[sampleIndex].copy=copyNumbers[samplePositions.get(columnSamples.get(i)).intValue()].get(probeName);
					if (hmmFile!=null)
						info2[sampleIndex].hmmCopy=hmmCopyNumbers[samplePositions.get(columnSamples.get(i)).intValue()].get(probeName);
					if (annotated) {
						info2[sampleIndex].info=info;
						// heads holds the head and tails the tail of each sample's per-chromosome
						// list. Appending at the tail keeps probes in file order.
						if (heads[sampleIndex][info2[sampleIndex].info.chromosome]==null) {
							heads[sampleIndex][info2[sampleIndex].info.chromosome]=info2[sampleIndex];
							tails[sampleIndex][info2[sampleIndex].info.chromosome]=info2[sampleIndex];
							// uncounted makes each line count once, so probeCounts[c] is the number
							// of annotated probes on chromosome c, not probes times samples.
							if (uncounted) {
								probeCounts[info2[sampleIndex].info.chromosome]++;
								uncounted=false;
							}
						} else {
							tails[sampleIndex][info2[sampleIndex].info.chromosome].next=info2[sampleIndex];
							tails[sampleIndex][info2[sampleIndex].info.chromosome]=info2[sampleIndex];
							if (uncounted) {
								probeCounts[info2[sampleIndex].info.chromosome]++;
								uncounted=false;
							}
						}
						sampleIndex++;
					}
					text=null;
					i++;
				}
			}
			reader.close();
			System.out.println("SNP probe sets not found: " + notFound);
			System.out.println("SNP probe sets found: " + found);
			// max takes the largest per-chromosome count from this load only if it beats every
			// earlier load.
			for (int i=0;i<probeCounts.length;i++)
				if (probeCounts[i]>max)
					max=probeCounts[i];
			// Example: header "Probe S1 S2" with samples {"S2","S1"} gives columns [2,1], sorted
			// to [1,2]. Slot 0 is column 1, which is S1, so its lists go to result[1]; slot 1 goes
			// to result[0].
			for (int i=0;i<heads.length;i++)
				result[samplePositions.get(columnSamples.get(sampleColumns[i])).intValue()].chromosome=convertLinkedList(heads[i],probeCounts);
		}
		catch (IOException e) {
			// probeName still holds the row being read when the failure happened, which helps find
			// the bad line in the log.
			System.out.println(probeName);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Failed to read genotype file or copnumber file!", "I/O Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		catch (Exception e) {
			System.out.println(probeName);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error parsing genotype file or copnumber file!\nProbably wrong data format", "Parsing Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		info=null;
		temp=null;
		reader=null;
		System.out.println("Tab took:" + (System.currentTimeMillis()-beginTime));
		return result;
	}

	/**
	 * Dispatches on the flag fixed at construction. Both paths return samples in request order, or
	 * null on failure.
	 */
	public SNP_sample[] getSample(String[] samples) {
		if (binary==false)
			return getSampleTab(samples);
		return getSampleBinary(samples);
	}
	
	/**
	 * Copies the characters one by one into a String of the same content. The annotation fields
	 * are char arrays, and this turns them into map keys and comparable names.
	 */
	private String toString(char c[]) {
		StringBuffer buf=new StringBuffer(c.length + 5);
		for (int i=0;i<c.length;i++)
			buf.append(c[i]);
		return buf.toString();
	}
	
	/**
	 * Binary layout, as this method reads it: four big-endian ints (sample count, probe count,
	 * sample name width, probe name width), then the fixed-width sample names, then the
	 * fixed-width probe names, then one row per sample holding one call byte per probe. Only the
	 * rows of requested samples are read, in ascending row order, and the results come back in
	 * request order.
	 */
	public SNP_sample[] getSampleBinary(String[] samples) {
		System.out.println("Binary");
		long beginTime=System.currentTimeMillis();
		SNP_sample[] result = new SNP_sample[samples.length];
		HashMap<String, Float> copyNumbers[]=null, hmmCopyNumbers[]=null;
		HashMap<String, Integer> samplePositions=new HashMap<String, Integer>(samples.length+5, (float)0.99);
		for (int i = 0; i < samples.length; i++) {
			samplePositions.put(samples[i], i);
			result[i]=new SNP_sample();
			result[i].sample=samples[i];
		}
		
		try {
			// The stream is not buffered, but the names and rows are pulled in through whole-array
			// reads rather than byte by byte.
			FileInputStream fis=new FileInputStream(genotypeFile);
			DataInputStream dis=new DataInputStream(fis);
			// header: sample count, probe count, sample name length, probe name length
			int sampleCount=dis.readInt();
			int probeCount=dis.readInt();
			int sampleNameLength=dis.readInt();
			int probeNameLength=dis.readInt();
			
			// Names are fixed-width fields of sampleNameLength bytes; trim strips the padding
			// around each one.
			byte[] sampleNameBytes=new byte[sampleCount*sampleNameLength];
			dis.read(sampleNameBytes);
			
			byte[] fieldBytes=new byte[sampleNameLength];
			int index=0;
			String[] genoSamples=new String[sampleCount];
			for (int j=0;j<sampleCount;j++) {
				System.arraycopy(sampleNameBytes, index, fieldBytes, 0, sampleNameLength);
				index+=sampleNameLength;
				genoSamples[j]=new String(fieldBytes).trim();
			}
			
			byte[] probeNameBytes=new byte[probeCount*probeNameLength];
			dis.read(probeNameBytes);
			
			fieldBytes=new byte[probeNameLength];
			index=0;
			probes=new SNP_probeInfo[probeCount];
			String[] genoProbes=new String[probeCount];
			for (int j=0;j<probeCount;j++) {
				System.arraycopy(probeNameBytes, index, fieldBytes, 0, probeNameLength);
				index+=probeNameLength;
				String temp2=new String(fieldBytes).trim();
				// A null entry marks a probe without annotation; its column is skipped in every
				// row below.
				probes[j] = snpAnnotationMap.get(temp2);
				genoProbes[j]=temp2;
			}
			
			// Here a sample's "column" is its row index in the file, counted from 0. No probe-name
			// column comes first as in the text format.
			int[] sampleColumns=new int[samples.length];
			HashMap<Integer, String> columnSamples=new HashMap<Integer, String>(samples.length+5, (float)0.99);
			for (int i=0;i<sampleColumns.length;i++) {
				sampleColumns[i]=-1;
				for (int i2=0;i2<genoSamples.length;i2++) {
					if (genoSamples[i2].equals(samples[i]))
						sampleColumns[i]=i2;
				}
				if (sampleColumns[i]==-1)
					throw new Exception("Patient " + samples[i] + " doesn't exist in genotype file!");
				columnSamples.put(sampleColumns[i], samples[i]);
			}
			Arrays.sort(sampleColumns);
			
			if (copyNumberFile!=null)
				copyNumbers=readCopyNumberInfoBinary(samples);
			if (hmmFile!=null)
				hmmCopyNumbers=readHMMCopyNumberInfoBinary(samples);
			
			// firstSample limits probe counting to the first row read. Every row covers the same
			// probes with the same annotations, so each later row would give the same counts.
			// Example: 500 annotated probes on chromosome 1 give probeCounts[0]=500 whether one or
			// ten samples are requested.
			SNP_sampleInfo[][] heads=new SNP_sampleInfo[samples.length][23];
			SNP_sampleInfo[][] tails=new SNP_sampleInfo[samples.length][23];
			int[] probeCounts=new int[23];
			int nextRow=0;
			boolean firstSample=true;
			for (int j=0;j<samples.length;j++) {
				byte[] row=new byte[probeCount];
				// Genotype rows are stored one sample after another, probeCount bytes each, and
				// nextRow is the next unread row. Only the rows between requested samples are
				// skipped. Example: probeCount=1000 with rows 1 and 4 requested: skip 1000, read row
				// 1, nextRow=2, then skip 2000 and read row 4.
				dis.skipBytes((sampleColumns[j]-nextRow)*probeCount);
				// A new row buffer is made for each sample because the linked nodes keep no
				// reference to it; each call byte is copied into its node.
				dis.read(row);
				for (int i=0;i<row.length;i++) {
					if (probes[i]!=null) {
						SNP_sampleInfo tempst=new SNP_sampleInfo();
						// The call byte is stored as it is, with no decoding like the text path's
						// AA/AB/BB mapping, so the file's byte values must already use that
						// coding.
						tempst.snpcall=row[i];
						tempst.info=probes[i];
						// Copy-number maps are keyed by the untrimmed-then-trimmed probe name from
						// the copy-number file, so values are only found when both binary files
						// use the same probe names.
						if (copyNumberFile!=null)
							tempst.copy=copyNumbers[samplePositions.get(columnSamples.get(sampleColumns[j])).intValue()].get(genoProbes[i]);
						if (hmmFile!=null)
							tempst.hmmCopy=hmmCopyNumbers[samplePositions.get(columnSamples.get(sampleColumns[j])).intValue()].get(genoProbes[i]);
						if (heads[j][tempst.info.chromosome]==null) {
							heads[j][tempst.info.chromosome]=tempst;
							tails[j][tempst.info.chromosome]=tempst;
							if (firstSample)
								probeCounts[tempst.info.chromosome]++;
						} else {
							tails[j][tempst.info.chromosome].next=tempst;
							tails[j][tempst.info.chromosome]=tempst;
							if (firstSample)
								probeCounts[tempst.info.chromosome]++;
						}
				    }
			    }
				// Records the row just past the one read, so the next skip counts only the rows in
				// between.
				nextRow=sampleColumns[j]+1;
				firstSample=false;
		    }
			dis.close();
			for (int i=0;i<probeCounts.length;i++)
				if (probeCounts[i]>max)
					max=probeCounts[i];
			// heads is indexed by sorted row slot; the two maps place each slot at its request
			// position, as in the text path.
			for (int i=0;i<heads.length;i++)
				result[samplePositions.get(columnSamples.get(sampleColumns[i])).intValue()].chromosome=convertLinkedList(heads[i],probeCounts);

		}
		catch (Exception e) {
			// as with text files: the user is told, and no samples are returned
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error reading binary genotype file or copynumber file!\n" + e.getMessage(), "I/O Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		System.out.println("Binary took:" + (System.currentTimeMillis()-beginTime));
		return result;
	}
	
	

	/**
	 * Reads the binary copy-number file, which has the same header and name layout as the binary
	 * genotype file but 4-byte floats per probe. It returns one probe-to-value map per requested
	 * sample in request order. Read failures are printed and rethrown to getSampleBinary, which
	 * shows the dialog.
	 */
	private HashMap<String, Float>[] readCopyNumberInfoBinary(String[] samples) throws IOException, Exception {
		System.out.println("Binary");
		// The samples argument is walked here to fill samplePositions and to build a comma-joined
		// name list for the progress message.
		SNP_sample result[]=new SNP_sample[samples.length];
		HashMap<String, Integer> samplePositions=new HashMap<String, Integer>(samples.length+5, (float)0.99);
		boolean firstSample=true;
		String sample=null;
		for (int i = 0; i < samples.length; i++) {
			samplePositions.put(samples[i], i);
			result[i]=new SNP_sample();
			result[i].sample=samples[i];
			if (firstSample) {
				sample=samples[i];
				firstSample=false;
			} else {
				sample+=("," + samples[i]);
			}
		}
		
		System.out.print("Reading copynumber info for sample " + sample + "... ");
		HashMap<String, Float>[] copyNumbers=null;
		int[] sampleColumns = null;
		HashMap<Integer,String> columnSamples=null;
		
		try {
			FileInputStream fis=new FileInputStream(copyNumberFile);
			DataInputStream dis=new DataInputStream(fis);
			int sampleCount=dis.readInt();
			int probeCount=dis.readInt();
			int sampleNameLength=dis.readInt();
			int probeNameLength=dis.readInt();
			
			byte[] sampleNameBytes=new byte[sampleCount*sampleNameLength];
			dis.read(sampleNameBytes);
			
			byte[] fieldBytes=new byte[sampleNameLength];
			int index=0;
			String[] genoSamples=new String[sampleCount];
			for (int j=0;j<sampleCount;j++) {
				System.arraycopy(sampleNameBytes, index, fieldBytes, 0, sampleNameLength);
				index+=sampleNameLength;
				genoSamples[j]=new String(fieldBytes).trim();
			}
			
			byte[] probeNameBytes=new byte[probeCount*probeNameLength];
			dis.read(probeNameBytes);
			
			fieldBytes=new byte[probeNameLength];
			index=0;
			String[] genoProbes=new String[probeCount];
			for (int j=0;j<probeCount;j++) {
				System.arraycopy(probeNameBytes, index, fieldBytes, 0, probeNameLength);
				index+=probeNameLength;
				genoProbes[j]=new String(fieldBytes).trim();
			}
			
			sampleColumns=new int[samples.length];
			columnSamples=new HashMap<Integer, String>(samples.length+5, (float)0.99);
			for (int i=0;i<sampleColumns.length;i++) {
				sampleColumns[i]=-1;
				for (int i2=0;i2<genoSamples.length;i2++) {
					if (genoSamples[i2].equals(samples[i]))
						sampleColumns[i]=i2;
				}
				if (sampleColumns[i]==-1)
					throw new Exception("Patient " + samples[i] + " doesn't exist in genotype file!");
				columnSamples.put(sampleColumns[i], samples[i]);
			}
			Arrays.sort(sampleColumns);
			
			// A capacity of probeCount*1.15 with load factor 0.95 keeps the resize threshold above
			// probeCount (1.15*0.95 is about 1.09), so filling a map never triggers a resize.
			copyNumbers=new HashMap[samples.length];
			for (int i=0;i<copyNumbers.length;i++)
				copyNumbers[i]=new HashMap<String, Float>((int)(probeCount*1.15), (float)0.95);
			int nextRow=0;
			float f=-1.0f;
			// copyNumbers[j] belongs to the j-th sorted row, not to samples[j]; the final
			// recalibration moves it into place.
			for (int j=0;j<samples.length;j++) {
				byte[] row=new byte[probeCount*4];
				// Same row layout as the binary genotype file, but 4 bytes per probe (one
				// big-endian float each). Example: probeCount=1000, reading row 3 after row 0 skips
				// (3-1)*4000=8000 bytes.
				dis.skipBytes((sampleColumns[j]-nextRow)*probeCount*4);
				dis.read(row);
				ByteArrayInputStream bais=new ByteArrayInputStream(row);
				DataInputStream dis2=new DataInputStream(bais);
				for (int i=0;i<genoProbes.length;i++) {
					// readFloat decodes four big-endian bytes as an IEEE float, so each row buffer
					// yields exactly probeCount values.
					f=dis2.readFloat();
					copyNumbers[j].put(genoProbes[i], new Float(f));
				}
				nextRow=sampleColumns[j]+1;
			}
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		// The returned array replaces sorted-row order with request order, matching what
		// getSampleBinary expects when it indexes by samplePositions.
		return recalibrateCopyNumber(sampleColumns, columnSamples, samplePositions, copyNumbers);
	}
	
	/**
	 * The same binary reading and reordering as readCopyNumberInfoBinary, but from hmmFile. The
	 * values end up in hmmCopy rather than copy, and failures are printed and rethrown in the same
	 * way.
	 */
	private HashMap<String, Float>[] readHMMCopyNumberInfoBinary(String[] samples) throws IOException, Exception {
		SNP_sample result[]=new SNP_sample[samples.length];
		HashMap<String, Integer> samplePositions=new HashMap<String, Integer>(samples.length+5, (float)0.99);
		boolean firstSample=true;
		String sample=null;
		for (int i = 0; i < samples.length; i++) {
			samplePositions.put(samples[i], i);
			result[i]=new SNP_sample();
			result[i].sample=samples[i];
			if (firstSample) {
				sample=samples[i];
				firstSample=false;
			} else {
				sample+=("," + samples[i]);
			}
		}
		
		System.out.print("Reading copynumber info for sample " + sample + "... ");
		HashMap<String, Float>[] hmmCopyNumbers=null;
		int[] sampleColumns = null;
		HashMap<Integer,String> columnSamples=null;
		
		try {
			FileInputStream fis=new FileInputStream(hmmFile);
			DataInputStream dis=new DataInputStream(fis);
			int sampleCount=dis.readInt();
			int probeCount=dis.readInt();
			int sampleNameLength=dis.readInt();
			int probeNameLength=dis.readInt();
			
			byte[] sampleNameBytes=new byte[sampleCount*sampleNameLength];
			dis.read(sampleNameBytes);
			
			byte[] fieldBytes=new byte[sampleNameLength];
			int index=0;
			String[] genoSamples=new String[sampleCount];
			for (int j=0;j<sampleCount;j++) {
				System.arraycopy(sampleNameBytes, index, fieldBytes, 0, sampleNameLength);
				index+=sampleNameLength;
				genoSamples[j]=new String(fieldBytes).trim();
			}
			
			byte[] probeNameBytes=new byte[probeCount*probeNameLength];
			dis.read(probeNameBytes);
			
			fieldBytes=new byte[probeNameLength];
			index=0;
			String[] genoProbes=new String[probeCount];
			for (int j=0;j<probeCount;j++) {
				System.arraycopy(probeNameBytes, index, fieldBytes, 0, probeNameLength);
				index+=probeNameLength;
				genoProbes[j]=new String(fieldBytes).trim();
			}
			
			sampleColumns=new int[samples.length];
			columnSamples=new HashMap<Integer, String>(samples.length+5, (float)0.99);
			for (int i=0;i<sampleColumns.length;i++) {
				sampleColumns[i]=-1;
				for (int i2=0;i2<genoSamples.length;i2++) {
					if (genoSamples[i2].equals(samples[i]))
						sampleColumns[i]=i2;
				}
				if (sampleColumns[i]==-1)
					throw new Exception("Patient " + samples[i] + " doesn't exist in genotype file!");
				columnSamples.put(sampleColumns[i], samples[i]);
			}
			Arrays.sort(sampleColumns);
			
			hmmCopyNumbers=new HashMap[samples.length];
			for (int i=0;i<hmmCopyNumbers.length;i++)
				hmmCopyNumbers[i]=new HashMap<String, Float>((int)(probeCount*1.15), (float)0.95);
			int nextRow=0;
			float f=-1.0f;
			for (int j=0;j<samples.length;j++) {
				byte[] row=new byte[probeCount*4];
				dis.skipBytes((sampleColumns[j]-nextRow)*probeCount*4);
				dis.read(row);
				ByteArrayInputStream bais=new ByteArrayInputStream(row);
				DataInputStream dis2=new DataInputStream(bais);
				for (int i=0;i<genoProbes.length;i++) {
					f=dis2.readFloat();
					hmmCopyNumbers[j].put(genoProbes[i], new Float(f));
				}
				nextRow=sampleColumns[j]+1;
			}
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return recalibrateCopyNumber(sampleColumns, columnSamples, samplePositions, hmmCopyNumbers);
	}
	
	/**
	 * Text copy-number reader. The first pass finds the requested columns and counts data lines so
	 * the maps can be sized up front, and the second pass fills one probe-to-value map per sorted
	 * column. The result is reordered into request order. A missing sample or an unparsable cell
	 * throws to getSampleTab.
	 */
	private HashMap<String, Float>[] readCopyNumberInfo(String[] samples) throws IOException, Exception {
		boolean firstSample=true;
		String sample="";
		HashMap<String, Integer> samplePositions=new HashMap<String, Integer>(samples.length+5, (float)0.99);
		for (int i = 0; i < samples.length; i++) {
			samplePositions.put(samples[i], i);
			if (firstSample) {
				sample=samples[i];
				firstSample=false;
			} else {
				sample+=("," + samples[i]);
			}
		}
		System.out.print("Reading copynumber info for sample " + sample + "... ");
		String[] temp;
		HashMap<String, Float>[] copyNumbers=null;
		HashMap<Integer,String> columnSamples;
		int[] sampleColumns;
		int column;
		// The file is opened twice: once for the header and line count, and again after closing to
		// read the values from the start.
		ColumnSpecificBufferedReader reader=new ColumnSpecificBufferedReader(new FileReader(copyNumberFile));
		temp=reader.readLine().split("\t");
		columnSamples=new HashMap<Integer,String>(samples.length+5, (float)0.99);
		sampleColumns=new int[samples.length];
		int lastColumn=-1;
		int foundCount=0;
		for (int i=0;i<samples.length;i++) {
			column=-1;
			for (int i2=0;i2<temp.length;i2++) {
				if (temp[i2].equals(samples[i])) {
					sampleColumns[foundCount++]=i2;
					column=i2;
					if (i2>lastColumn)
						lastColumn=i2;
				}
			}
			// A sample name absent from the copy-number header fails the whole load, even when the
			// genotype file has it.
			if (column==-1)
				throw new Exception("Sample not in copynumber file!");
			else {
				columnSamples.put(new Integer(column), samples[i]);
			}
		}
		Arrays.sort(sampleColumns);
		// lineCount counts data rows only, since the header was already consumed; it is used
		// solely to size the maps.
		int lineCount=0;
		while (reader.readLine()!=null)
			lineCount++;
		reader.close();
		copyNumbers=new HashMap[samples.length];
		for (int i=0;i<copyNumbers.length;i++)
			copyNumbers[i]=new HashMap<String, Float>((int)(lineCount*1.15), (float)0.95);
		reader=new ColumnSpecificBufferedReader(new FileReader(copyNumberFile));
		String text;
		String probeName=null;
		String headerLine=reader.readLine();
		try {
			// The header is passed as initial text only to construct the tokenizer; setText
			// replaces it with each data row.
			SNP_simpleTokenizer token=new SNP_simpleTokenizer(headerLine,"\t");
			while ((text=reader.readLine())!=null) {
				token.setText(text);
				int sampleIndex=0;
				int i=1;
				probeName=token.nextToken();
				text=null;
				int last=0;
				// After each read, i moves one past the column just read, so the loop ends once
				// the last requested column is consumed. Example: sampleColumns [2,5] and
				// lastColumn 5: read at distance 2, i=3; read at distance 3, i=6, and the loop
				// stops without scanning further cells.
				while (token.hasMoreTokens() && i<=lastColumn) {
					text=token.nextToken(sampleColumns[sampleIndex]-last);
					last=sampleColumns[sampleIndex];
					// an empty cell counts as the normal copy number
					if ("".equals(text))
						text="2.0";
					i=sampleColumns[sampleIndex]+1;
					// Values are stored by sorted slot, so copyNumbers[0] holds the leftmost
					// requested column's sample until recalibration.
					copyNumbers[sampleIndex++].put(probeName, Float.valueOf(text));
				}
			}
		}
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			// a cell that is no number ends the load, as getSampleTab reports
			reader.close();
			throw e;
		}
		reader.close();
		System.out.println("Done");
		// Sorted-column maps are moved to request positions before getSampleTab indexes them.
		return recalibrateCopyNumber(sampleColumns, columnSamples, samplePositions, copyNumbers);
	}
	
	/**
	 * The same two-pass text reading as readCopyNumberInfo, but from hmmFile. Empty cells become
	 * 2.0 here too, and a sample missing from this file's header fails the load.
	 */
	private HashMap<String, Float>[] readHMMCopyNumberInfo(String[] samples) throws IOException, Exception {
		HashMap<String, Integer> samplePositions=new HashMap<String, Integer>(samples.length+5, (float)0.99);
		String sample="";
		boolean firstSample=true;
		for (int i = 0; i < samples.length; i++) {
			samplePositions.put(samples[i], i);
			if (firstSample) {
				sample=samples[i];
				firstSample=false;
			} else {
				sample+=("," + samples[i]);
			}
		}
		System.out.print("Reading HMM copynumber info for sample " + sample + "... ");
		String[] temp;
		HashMap<String, Float>[] hmmCopyNumbers=null;
		HashMap<Integer,String> columnSamples;
		int[] sampleColumns;
		int column;
		ColumnSpecificBufferedReader reader=new ColumnSpecificBufferedReader(new FileReader(hmmFile));
		temp=reader.readLine().split("\t");
		columnSamples=new HashMap<Integer,String>(samples.length+5, (float)0.99);
		sampleColumns=new int[samples.length];
		int lastColumn=-1;
		int foundCount=0;
		for (int i=0;i<samples.length;i++) {
			column=-1;
			for (int i2=0;i2<temp.length;i2++) {
				if (temp[i2].equals(samples[i])) {
					sampleColumns[foundCount++]=i2;
					column=i2;
					if (i2>lastColumn)
						lastColumn=i2;
				}
			}
			if (column==-1)
				throw new Exception("Sample not in copynumber file!");
			else {
				columnSamples.put(new Integer(column), samples[i]);
			}
		}
		Arrays.sort(sampleColumns);
		int lineCount=0;
		while (reader.readLine()!=null)
			lineCount++;
		reader.close();
		hmmCopyNumbers=new HashMap[samples.length];
		for (int i=0;i<hmmCopyNumbers.length;i++)
			hmmCopyNumbers[i]=new HashMap<String, Float>((int)(lineCount*1.15), (float)0.95);
		reader=new ColumnSpecificBufferedReader(new FileReader(hmmFile));
		String text;
		String probeName=null;
		String headerLine=reader.readLine();
		try {
			SNP_simpleTokenizer token=new SNP_simpleTokenizer(headerLine,"\t");
			while ((text=reader.readLine())!=null) {
				token.setText(text);
				int sampleIndex=0;
				int i=1;
				probeName=token.nextToken();
				text=null;
				int last=0;
				while (token.hasMoreTokens() && i<=lastColumn) {
					text=token.nextToken(sampleColumns[sampleIndex]-last);
					last=sampleColumns[sampleIndex];
					// an empty cell counts as the normal copy number
					if ("".equals(text))
						text="2.0";
					i=sampleColumns[sampleIndex]+1;
					hmmCopyNumbers[sampleIndex++].put(probeName, Float.valueOf(text));
				}
			}
		}
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			// a cell that is no number ends the load, as getSampleTab reports
			reader.close();
			throw e;
		}
		reader.close();
		System.out.println("Done");
		return recalibrateCopyNumber(sampleColumns, columnSamples, samplePositions, hmmCopyNumbers);
	}
	
	/**
	 * Moves each map from its sorted-column slot to the caller's request position. Example:
	 * columnArray [1,2], where column 1 is "S1" at position 1 and column 2 is "S2" at position 0,
	 * gives moved[1]=file[0] and moved[0]=file[1]. If the same name was requested twice, one
	 * position stays null.
	 */
	private HashMap[] recalibrateCopyNumber(int[] columnArray, HashMap<Integer, String> sampleArray, HashMap<String, Integer> samplePositions, HashMap[] file) {
		HashMap[] moved=new HashMap[file.length];
		for (int i=0;i<columnArray.length;i++) {
			moved[samplePositions.get(sampleArray.get(columnArray[i])).intValue()]=file[i];
		}
		return moved;
	}

	/**
	 * Gives the largest per-chromosome annotated probe count across all sample loads so far, or 0
	 * before any load.
	 */
	public int getMaximum() {
		return max;
	}

	/**
	 * Dispatches on the construction-time flag to one of the two header checks below.
	 */
	public boolean getGeneDraw(String s) {
		if (binary==false)
			return getGeneDrawTab(s);
		return getGeneDrawBinary(s);
	}
	
	/**
	 * Reads only the expression file's header and sample names, and reports whether s is one of
	 * those names. A missing file or any read error is printed and gives false.
	 */
	private boolean getGeneDrawBinary(String s) {
		boolean found=false;
		try {
			if (expressionFile==null)
				return false;
			
			FileInputStream fis=new FileInputStream(expressionFile);
			DataInputStream dis=new DataInputStream(fis);
			int sampleCount=dis.readInt();
			dis.readInt();
			int sampleNameLength=dis.readInt();
			dis.readInt();
			
			byte[] sampleNameBytes=new byte[sampleCount*sampleNameLength];
			dis.read(sampleNameBytes);
			
			byte[] fieldBytes=new byte[sampleNameLength];
			int index=0;
			String[] genoSamples=new String[sampleCount];
			for (int j=0;j<sampleCount;j++) {
				System.arraycopy(sampleNameBytes, index, fieldBytes, 0, sampleNameLength);
				index+=sampleNameLength;
				genoSamples[j]=new String(fieldBytes).trim();
			}
			
			dis.close();
			for (String sample : genoSamples)
				if (sample.equals(s))
					return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return found;
	}
	
	/**
	 * Checks s against every genotype header cell, column 0 included. Whatever the result, it
	 * gives false when no expression file was set. Read and parse errors show a dialog and give
	 * false.
	 */
	private boolean getGeneDrawTab(String s) {
		System.out.println("getGeneDraw called");
		String temp[];
		boolean found=false;
		BufferedReader reader;
		try {
			reader=new BufferedReader(new FileReader(genotypeFile));
			temp=reader.readLine().split("\t", 0);
			for (String chip : temp)
				if (chip.equals(s)) {
					found=true;
					break;
				}
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Failed to read " + genotypeFile.getName() + "!", "I/O Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error parsing " + genotypeFile.getName() + "!\nProbably wrong data format", "Parsing Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (expressionFile==null)
			return false;
		
		return found;
	}

	public SNP_patientInfo getPatientInfo(String samplePatientID) {
		System.out.println("getPatientInfo called");
		SNP_patientInfo result=null;
		return result;
	}

	/**
	 * Lists the sample names from the genotype file, sorted in natural String order
	 * (case-sensitive, so uppercase sorts first). Text mode drops header column 0. A failure shows
	 * a dialog and gives an empty array.
	 */
	public String[] getSamples() {
		System.out.println("getSamples called");
		String[] result=null;
		BufferedReader reader;
		String[] temp;
		try {
			temp=null;
			if (binary==false) {
				reader=new BufferedReader(new FileReader(genotypeFile));
				temp=reader.readLine().split("\t", 0);
				result=new String[temp.length-1];
				for (int i=1;i<temp.length;i++) {
					result[i-1]=temp[i];
				}
				reader.close();
			} else {
				FileInputStream fis=new FileInputStream(genotypeFile);
				DataInputStream dis=new DataInputStream(fis);
				int sampleCount=dis.readInt();
				// These skips pass over the probe count and the probe-name width, neither of which
				// is needed to list the names.
				dis.skipBytes(4);
				int len=dis.readInt();
				dis.skipBytes(4);
				byte[] samp=new byte[sampleCount*len];
				dis.read(samp);
				byte[] fieldBytes=new byte[len];
				int index=0;
				result=new String[sampleCount];
				for (int i=0;i<sampleCount;i++) {
					System.arraycopy(samp, index, fieldBytes, 0, len);
					index+=len;
					result[i]=new String(fieldBytes).trim();
				}
				dis.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Failed to read genotype file!", "I/O Error", JOptionPane.ERROR_MESSAGE);
			return new String[0];
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error parsing genotype file!\nProbably wrong data format", "Parsing Error", JOptionPane.ERROR_MESSAGE);
			return new String[0];
		}
		Arrays.sort(result);
		return result;
	}
	
	/**
	 * Does a case-insensitive linear scan over every annotation entry and returns a new object
	 * with only chromosome copied from the first match. Which match is first follows the map's
	 * iteration order. It returns null when nothing matches, and a null geneName throws
	 * NullPointerException.
	 */
	public SNP_probeInfo findGene(String geneName) {
		System.out.println("findGene called for '" + geneName + "'");
		SNP_probeInfo result = null;
        geneName = geneName.toUpperCase();
		
		for (SNP_probeInfo info : snpAnnotationMap.values()) {
			String gene = toString(info.gene).toUpperCase();
			if (gene.equals(geneName)) {
				result=new SNP_probeInfo();
				result.chromosome=info.chromosome;
				return result;
			}
		}
		
		return null;
	}

	/**
	 * Reads the binary expression file for the requested samples in sorted row order and adds each
	 * value to the probeSearch entry found by the lowercased probe name, tagged with the sample
	 * name. readProbeAnnotation must have filled probeSearch first. Any exception, including a
	 * missing sample, is only printed, so values loaded before the failure stay added.
	 */
	public void readExpressionBinary(String[] samples) {
		System.out.println("readExpression binary");
		
		try {
			FileInputStream fis=new FileInputStream(expressionFile);
			DataInputStream dis=new DataInputStream(fis);
			int sampleCount=dis.readInt();
			int probeCount=dis.readInt();
			int sampleNameLength=dis.readInt();
			int probeNameLength=dis.readInt();
			
			byte[] sampleNameBytes=new byte[sampleCount*sampleNameLength];
			dis.read(sampleNameBytes);
			
			byte[] fieldBytes=new byte[sampleNameLength];
			int index=0;
			String[] genoSamples=new String[sampleCount];
			for (int j=0;j<sampleCount;j++) {
				System.arraycopy(sampleNameBytes, index, fieldBytes, 0, sampleNameLength);
				index+=sampleNameLength;
				genoSamples[j]=new String(fieldBytes).trim();
			}
			
			byte[] probeNameBytes=new byte[probeCount*probeNameLength];
			dis.read(probeNameBytes);
			
			fieldBytes=new byte[probeNameLength];
			index=0;
			String[] genoProbes=new String[probeCount];
			for (int j=0;j<probeCount;j++) {
				System.arraycopy(probeNameBytes, index, fieldBytes, 0, probeNameLength);
				index+=probeNameLength;
				// Lowercasing here is what the probeSearch lookup below is keyed against.
				genoProbes[j]=new String(fieldBytes).trim().toLowerCase();
			}
			
			int[] sampleColumns=new int[samples.length];
			HashMap<Integer, String> columnSamples=new HashMap<Integer, String>(sampleColumns.length+5, (float)0.99);
			for (int i=0;i<sampleColumns.length;i++) {
				sampleColumns[i]=-1;
				for (int i2=0;i2<genoSamples.length;i2++) {
					if (genoSamples[i2].equals(samples[i]))
						sampleColumns[i]=i2;
				}
				if (sampleColumns[i]==-1)
					throw new Exception("Patient " + samples[i] + " doesn't exist in genotype file!");
				columnSamples.put(sampleColumns[i], samples[i]);
			}
			Arrays.sort(sampleColumns);
			
			int nextRow=0;
			float f=-1.0f;
			for (int j=0;j<sampleColumns.length;j++) {
				byte[] row=new byte[probeCount*4];
				// Rows are 4 bytes per probe; sampleColumns is sorted, so skips are always forward.
				dis.skipBytes((sampleColumns[j]-nextRow)*probeCount*4);
				dis.read(row);
				ByteArrayInputStream bais=new ByteArrayInputStream(row);
				DataInputStream dis2=new DataInputStream(bais);
				for (int i=0;i<genoProbes.length;i++) {
					f=dis2.readFloat();
				
			    	SNP_probeListAnnotation gene=probeSearch.get(genoProbes[i]);
			    	if (gene!=null) {
			    		gene.addSample(columnSamples.get(sampleColumns[j]), f);
			    		// Entries with chromosome -1 (Y or unplaced) still get the sample value
			    		// but never raise geneMax. Example: values 3.5 and -4.2 on slot 0 leave
			    		// geneMax[0]=4.2.
			    		if (gene.chromosome!=-1)
			    			if (Math.abs(f)>geneMax[gene.chromosome])
			    				geneMax[gene.chromosome]=Math.abs(f);
			    	}
				}
				nextRow=sampleColumns[j]+1;
			}
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one patient's column from the text expression file into the matching probeSearch
	 * entries and then marks that patient's cached entry as loaded. Every line is split in full.
	 * Any exception is only printed, and the loaded flag is then not set.
	 */
	public void readExpression(String patientID) {
		System.out.println("readExpression tab");
		
		String[] temp;
		Float expression=null;
		BufferedReader reader;
		
		int column = -1;
		
		try {
			temp=null;
			reader=new BufferedReader(new FileReader(expressionFile));
			String header=reader.readLine();
			temp = header.split("\t", 0);
			// When the patient name appears in several header columns, the last one wins.
			for (int i=0;i<temp.length;i++) {
				if (temp[i].equals(patientID))
					column=i;
			}
			if (column==-1)
				throw new Exception("Patient " + patientID + " doesn't exist in expression file!");
			expression=null;
			temp=null;
			String line=null;
			
			int i=0;
			while ((line=reader.readLine())!=null) {
				temp=line.split("\t", 0);
				String gene=temp[0].toLowerCase();
				// A non-numeric cell or a short row throws here and ends the whole load at that
				// line, keeping the values added so far.
				expression=Float.parseFloat(temp[column]);
				SNP_probeListAnnotation probe=probeSearch.get(gene);
				if (probe!=null) {
					probe.addSample(patientID, expression);
					if (probe.chromosome!=-1)
						if (Math.abs(expression.floatValue())>geneMax[probe.chromosome])
							geneMax[probe.chromosome]=Math.abs(expression.floatValue());
			    }
				i++;
				if (i%100000==0)
					System.out.println("Reached: " + i + " - " + gene + " - " + expression);
			}
			reader.close();
			// This runs only after every row has parsed, so a partial load is never flagged as
			// loaded.
			SNPExpress.dataSource.getCachedSample(patientID).loaded=true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a slot from 0 to 22; -1 (Y or unplaced) or 23 throws ArrayIndexOutOfBoundsException.
	 */
	public float getMaxExpression(int chromosome) {
		return geneMax[chromosome];
	}

	/**
	 * Builds the CNV tables from the bundled var.txt in two passes. The first counts rows per
	 * chromosome slot so each array can be sized exactly, and the second creates the entries,
	 * files placed ones into their slot and puts all of them into cnvSearch by name. The file has
	 * no header line, unlike genes.txt.
	 */
	protected void readCNVAnnotation() throws Exception {
		System.out.println("readCNVAnnotation called");
		String line;
		SNP_cnvListAnnotation info;
		BufferedReader reader;
		int perChromosome[]=new int[23];
		try {
			reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("var.txt")));
			int lineCount=0;
			SNP_simpleTokenizer token=new SNP_simpleTokenizer("temp","\t");
			while ((line=reader.readLine())!=null) {
				token.setText(line);
				String buf=token.nextToken(2);
				// X goes to slot 22 and a number n to slot n-1, so "7" counts toward slot 6. Y and
				// "-" rows are not counted, and any other text makes parseInt throw.
				if (buf.equals("X"))
					perChromosome[22]++;
				else if (buf.equals("Y") || buf.equals("-")) {}
				else
					perChromosome[Integer.parseInt(buf)-1]++;
				lineCount++;
			}
			reader.close();

			// Sized from the full line count, because unplaced rows are also stored in cnvSearch.
			cnvSearch=new HashMap<String, SNP_cnvListAnnotation>((int)(lineCount*1.1), (float)0.99);
			for (int i=0;i<perChromosome.length;i++) {
				if (orderedCNVList[i]==null)
					orderedCNVList[i]=new SNP_cnvList();
				orderedCNVList[i].list=new SNP_cnvListAnnotation[perChromosome[i]];
			}
			reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("var.txt")));
			int[] value=new int[23];
			while ((line=reader.readLine())!=null) {
				token.setText(line);
				String name = token.nextToken();
				int chromosome = 0;
				String c = token.nextToken();
				if (c.equals("X"))
					chromosome=22;
				else if (c.equals("Y") || c.equals("-"))
					chromosome=-1;
				else
					chromosome=Integer.parseInt(c)-1;
				
				info=new SNP_cnvListAnnotation();
				info.cnv=name;
				// Only placed rows read length and location; Y and "-" entries keep their defaults
				// and chromosome becomes -1 as a byte.
				if (chromosome!=-1) {
					info.length=Integer.parseInt(token.nextToken());
					info.location=Long.parseLong(token.nextToken());
					// value[c] is the next free index in slot c. Both passes use the same
					// chromosome rule, so it ends exactly at the size counted in the first pass.
					orderedCNVList[chromosome].list[value[chromosome]++]=info;
				}
				info.chromosome=(byte)chromosome;
				cnvSearch.put(name, info);
			}
			
			// Each slot's array goes through setCNVConvert and is then replaced by quicksortCNV's
			// result over the full range 0..length-1. For an empty slot that range is 0..-1.
			for (int i=0;i<orderedCNVList.length;i++) {
				SNP_cnvListAnnotation temp2[]=orderedCNVList[i].list;
				setCNVConvert(temp2);
				orderedCNVList[i].list=quicksortCNV(0,temp2.length-1);
			}
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new Exception("Failed to read DNA probeset to gene mapping file!", e);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Error parsing DNA probeset to gene mapping file! - Probably wrong data format", e);
		}
	}

	/**
	 * Builds the gene tables from the bundled genes.txt in two passes like the CNV reader, but
	 * with a header line and split on tabs. The columns used are name, chromosome, strand,
	 * location, length and gene type. Any failure is rethrown wrapped as a parse error.
	 */
	protected void readGeneAnnotation() throws Exception {
		System.out.println("readGeneAnnotation called");
		String line;
		SNP_geneListAnnotation info;
		BufferedReader reader;
		int perChromosome[]=new int[23];
		String temp[];
		try {
			reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("genes.txt")));
			reader.readLine();
			int lineCount=0;
			while ((line=reader.readLine())!=null) {
				temp=line.split("\t");
				// Only "X" gets special handling here; Y or "-" would make parseInt throw and
				// abort the whole read.
				if (temp[1].equals("X"))
					perChromosome[22]++;
				else
					perChromosome[Integer.parseInt(temp[1])-1]++;
				lineCount++;
			}
			reader.close();
			// The map size is printed next so the capacity can be checked in the log.
			geneSearch=new HashMap<String, SNP_geneListAnnotation>((int)(lineCount*1.1), (float)0.99);
			System.out.println("Genesize: " + (int)(lineCount*1.1));
			for (int i=0;i<perChromosome.length;i++) {
				if (orderedGeneList[i]==null)
					orderedGeneList[i]=new SNP_geneList();
				orderedGeneList[i].list=new SNP_geneListAnnotation[perChromosome[i]];
			}
			reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("genes.txt")));
			reader.readLine();
			int[] value=new int[23];
			while ((line=reader.readLine())!=null) {
				temp=line.split("\t");
				int chromosome=0;
				if (temp[1].equals("X"))
					chromosome=22;
				else
					chromosome=Integer.parseInt(temp[1])-1;
				info=new SNP_geneListAnnotation();
				info.gene=temp[0];
				info.chromosome=(byte)chromosome;
				// "+" is stored as strand 1, and every other value, including "-" or an empty
				// cell, as 0.
				if (temp[2].equals("+"))
					info.strand=1;
				else
					info.strand=0;
				// Column 3 is read as location and column 4 as length.
				if (chromosome!=-1) {
					info.length=Integer.parseInt(temp[4]);
					info.location=Integer.parseInt(temp[3]);
					info.geneType=Byte.parseByte(temp[5]);
					orderedGeneList[chromosome].list[value[chromosome]++]=info;
				}
				geneSearch.put(info.gene, info);
			}
			
			for (int i=0;i<orderedGeneList.length;i++) {
				SNP_geneListAnnotation temp2[]=orderedGeneList[i].list;
				setGeneConvert(temp2);
				orderedGeneList[i].list=quicksortGenes(0,temp2.length-1);
			}
			reader.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Error parsing gene file! - Probably wrong data format", e);
		}
	}

	/**
	 * Builds the probeset tables from the given annotation file, or the bundled one, in two
	 * passes. The columns used are name, gene, chromosome, length and location. Rows on Y, "-" or
	 * "---" go into probeSearch with chromosome -1 but into no slot. A failure prints the current
	 * line and is rethrown wrapped.
	 */
	protected void readProbeAnnotation() throws Exception {
		System.out.println("readProbeAnnotation called");
		String line=null;
		SNP_probeListAnnotation info;
		BufferedReader reader;
		int perChromosome[]=new int[23];
		try {
			// The file is opened twice because the first pass only counts rows per slot to size
			// the arrays.
			if (probesetAnnotationFile!=null)
				reader=new BufferedReader(new FileReader(probesetAnnotationFile));
			else
				reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("HGU133_annotation_2.csv")));
			line=reader.readLine();
			int lineCount=0;
			SNP_simpleTokenizer token=new SNP_simpleTokenizer("temp","\t");
			while ((line=reader.readLine())!=null) {
				token.setText(line);
				// The same chromosome rule as the second pass below, so the per-slot counts and
				// the fill indexes agree.
				String buf=token.nextToken(3);
				if (buf.equals("X"))
					perChromosome[22]++;
				else if (buf.equals("Y") || buf.equals("-") || buf.equals("---")) {}
				else
					perChromosome[Integer.parseInt(buf)-1]++;
				lineCount++;
			}
			reader.close();
			probeSearch=new HashMap<String, SNP_probeListAnnotation>((int)(lineCount*1.1), (float)0.99);
			System.out.println("Probesize: " + (int)(lineCount*1.1));
			for (int i=0;i<perChromosome.length;i++) {
				if (orderedProbeList[i]==null)
					orderedProbeList[i]=new SNP_probeList();
				orderedProbeList[i].list=new SNP_probeListAnnotation[perChromosome[i]];
			}
			if (probesetAnnotationFile!=null)
				reader=new BufferedReader(new FileReader(probesetAnnotationFile));
			else
				reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("HGU133_annotation_2.csv")));
			line=reader.readLine();
			int[] value=new int[23];
			while ((line=reader.readLine())!=null) {
				token.setText(line);
				String name = token.nextToken();
				String gene = token.nextToken();
				int chromosome = -1;
				String c = token.nextToken();
				if (c.equals("X"))
					chromosome=22;
				else if (c.equals("Y") || c.equals("-") || c.equals("---"))
					chromosome=-1;
				else
					chromosome=Integer.parseInt(c)-1;
				
				info=new SNP_probeListAnnotation();
				info.probeset=name;
				// Length and location are read only for placed probes; an unplaced row may end
				// after its chromosome field.
				if (chromosome!=-1) {
					info.length=Integer.parseInt(token.nextToken());
					info.location=Long.parseLong(token.nextToken());
					orderedProbeList[chromosome].list[value[chromosome]++]=info;
				}
				info.chromosome=(byte)chromosome;
				info.gene=gene;
				probeSearch.put(info.probeset, info);
			}
			
			// As with CNVs, each slot goes through setProbeConvert and is replaced by
			// quicksortProbes's result over its full index range.
			for (int i=0;i<orderedProbeList.length;i++) {
				SNP_probeListAnnotation temp2[]=orderedProbeList[i].list;
				setProbeConvert(temp2);
				orderedProbeList[i].list=quicksortProbes(0,temp2.length-1);
			}
			reader.close();
		}
		catch (IOException e) {
			System.out.println(line);
			e.printStackTrace();
			throw new Exception("Failed to read DNA probeset to gene mapping file!", e);
		}
		catch (Exception e) {
			System.out.println(line);
			e.printStackTrace();
			throw new Exception("Error parsing DNA probeset to gene mapping file! - Probably wrong data format", e);
		}
	}

	/**
	 * Reads SNPannotation.dat from the working directory. After a count that is read but not used
	 * here come the SNP count and the widths of the probeset, cytoband and gene fields. The data
	 * follows field by field rather than record by record: all names, then one chromosome byte
	 * each, 4-byte locations, cytobands, genes and float emissions.
	 */
	protected Map<String, SNP_probeInfo> readSNPAnnotationBinary() throws Exception {
		Hashtable<String, SNP_probeInfo> hashSnp=null;
		try {
			FileInputStream fis=new FileInputStream("SNPannotation.dat");
			DataInputStream dis=new DataInputStream(fis);
			int lineCount=dis.readInt();
			int snpCount=dis.readInt();
			SNP_probeInfo[] result=new SNP_probeInfo[snpCount];
			hashSnp=new Hashtable<String, SNP_probeInfo>((int)(snpCount*1.25),(float)0.99);
			int probesetLen=dis.readInt();
			System.out.println(probesetLen);
			int cytoLen=dis.readInt();
			System.out.println(cytoLen);
			int geneLen=dis.readInt();

			// The names block is snpCount times the probeset width. Each name is cut out and
			// trimmed of its padding in the loop below.
			byte[] pro=new byte[snpCount*probesetLen];
			dis.read(pro);
			
			byte[] fieldBytes=new byte[probesetLen];
			int index=0;
			for (int j=0;j<snpCount;j++) {
				System.arraycopy(pro, index, fieldBytes, 0, probesetLen);
				index+=probesetLen;
				result[j]=new SNP_probeInfo();
				result[j].probeset=(new String(fieldBytes)).trim().toCharArray();
			}
			
			// Chromosome bytes are stored as read, with no X or 1-based conversion like the text
			// reader's.
			byte[] chromosome=new byte[snpCount];
			dis.read(chromosome);
			
			for (int j=0;j<snpCount;j++)
				result[j].chromosome=chromosome[j];
			
			byte[] loca=new byte[snpCount*4];
			dis.read(loca);
			
			ByteArrayInputStream bais=new ByteArrayInputStream(loca);
			DataInputStream dis2=new DataInputStream(bais);
			for (int j=0;j<snpCount;j++)
				result[j].location=dis2.readInt();
			
			byte[] cyto=new byte[snpCount*cytoLen];
			dis.read(cyto);
			
			fieldBytes=new byte[cytoLen];
			index=0;
			for (int j=0;j<snpCount;j++) {
				System.arraycopy(cyto, index, fieldBytes, 0, cytoLen);
				index+=cytoLen;
				result[j].cyto=(new String(fieldBytes)).trim().toCharArray();
			}
			
			byte[] gene=new byte[snpCount*geneLen];
			dis.read(gene);
			
			fieldBytes=new byte[geneLen];
			index=0;
			for (int j=0;j<snpCount;j++) {
				System.arraycopy(gene, index, fieldBytes, 0, geneLen);
				index+=geneLen;
				result[j].gene=(new String(fieldBytes)).trim().toCharArray();
			}
			
			byte[] emi=new byte[snpCount*4];
			dis.read(emi);
			
			ByteArrayInputStream bais2=new ByteArrayInputStream(emi);
			dis2=new DataInputStream(bais2);
			for (int j=0;j<snpCount;j++)
				result[j].emission=dis2.readFloat();
			
			// Entries are keyed only after every block is read, so an error partway through leaves
			// an empty table, while a missing file leaves hashSnp null. Either way the exception
			// is only printed.
			for (int j=0;j<snpCount;j++)
				hashSnp.put(toString(result[j].probeset), result[j]);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return hashSnp;
	}

	/**
	 * Reads the SNP annotation text file, or the bundled one, in two passes: a line count to size
	 * the map, then one entry per placed row keyed by its probeset name. The columns are probeset,
	 * chromosome, location and optionally cytoband, gene and emission. Failures are rethrown
	 * wrapped as read or parse errors.
	 */
	protected Map<String, SNP_probeInfo> readSNPAnnotation() throws Exception {
		System.out.println("readSNPAnnotation called");
		long beginTime=System.currentTimeMillis();
		Map<String, SNP_probeInfo> map=null;
		BufferedReader reader;
		try {
			if (snpAnnotationFile!=null)
				reader=new BufferedReader(new FileReader(snpAnnotationFile));
			else
				reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("SNPannotation.txt")));
			reader.readLine();
			int lineCount=0;
			while ((reader.readLine())!=null)
				lineCount++;
			reader.close();
			System.out.println("count: " + lineCount);
			// A capacity of 1.25 times the line count with load factor 0.99 leaves room for every
			// row without a resize.
			map=new HashMap<String, SNP_probeInfo>((int)(lineCount*1.25),(float)0.99);
			if (snpAnnotationFile!=null)
				reader=new BufferedReader(new FileReader(snpAnnotationFile));
			else
				reader=new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("SNPannotation.txt")));
			reader.readLine();
			String temp2 = null;
			SNP_simpleTokenizer token=new SNP_simpleTokenizer("test","\t");
			while ((temp2=reader.readLine())!=null) {
				token.setText(temp2);
				SNP_probeInfo info=new SNP_probeInfo();
				char[] gene;
				char[] cyto;
				char[] probeset=token.nextToken().toCharArray();
				byte chromosome;
				int location;
				double emi=0.0;
				String temp3=token.nextToken();
				// Rows on "---" or Y are dropped entirely and never reach the map, unlike the
				// probe and CNV readers, which keep them with chromosome -1.
				if (temp3.equals("---") || temp3.equals("Y")) {}
				else {
					// X is matched here in any case, so "x" also maps to slot 22; numbers map n to
					// n-1.
					if (temp3.toUpperCase().equals("X"))
						chromosome=(byte)22;
					else
						chromosome=(byte)(Integer.parseInt(temp3)-1);
					location=Integer.parseInt(token.nextToken());
					// Only the presence of a fourth field is tested. A three-field row gets "-"
					// for cytoband and gene and 0.0 emission.
					if (token.hasMoreTokens()) {
						cyto=token.nextToken().toCharArray();
						gene=token.nextToken().toCharArray();
						emi=Double.parseDouble(token.nextToken());
					} else {
						cyto=new char[1];
						cyto[0]='-';
						gene=new char[1];
						gene[0]='-';
						emi=0.0;
					}
					info.probeset=probeset;
					info.gene=gene;
					info.chromosome=chromosome;
					info.cyto=cyto;
					info.location=location;
					info.emission=emi;
					// A repeated probeset name replaces the earlier entry, so the last row wins.
					map.put(toString(probeset),info);
				}
			}
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new Exception("Failed to read SNP annotation file!", e);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Error parsing SNP annotation file!\nProbably wrong data format", e);
		}
		System.out.println("Took snpannotation:" + (System.currentTimeMillis()-beginTime));
		return map;
	}

	/**
	 * Takes a slot from 0 to 22. Calling it before readProbeAnnotation throws NullPointerException
	 * because the slot object does not exist yet.
	 */
	public SNP_probeListAnnotation[] getOrderedProbes(int chromosome) {
		return orderedProbeList[chromosome].list;
	}

	/**
	 * Same slot range as getOrderedProbes; it needs readGeneAnnotation to have run first.
	 */
	public SNP_geneListAnnotation[] getOrderedGenes(int chromosome) {
		return orderedGeneList[chromosome].list;
	}

	/**
	 * Same slot range; it needs readCNVAnnotation to have run first.
	 */
	public SNP_cnvListAnnotation[] getOrderedCNV(int chromosome) {
		return orderedCNVList[chromosome].list;
	}
	
	public boolean hasCopyFile() {
		if (copyNumberFile!=null)
			return true;
		return false;
	}
	
	public File getGenoFileLocation() {
		return genotypeFile;
	}
	
	public File getCopyFileLocation() {
		return copyNumberFile;
	}
	
	public File getExpressionFileLocation() {
		return expressionFile;
	}
	
	public File getHMMFileLocation() {
		return hmmFile;
	}

}
