import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * A BufferedReader that returns each line split into columns. It can optionally honour quoted text
 * and keep only chosen column indexes.
 */
public class ColumnSpecificBufferedReader extends BufferedReader {

	private String delimiter;
	private String quoteStart;
	private String quoteEnd;

	private List<Integer> columns;

	public ColumnSpecificBufferedReader(Reader text) {
		this(text, "\t");
	}

	public ColumnSpecificBufferedReader(Reader text, String delim) {
		this(text, delim, null);
	}

	public ColumnSpecificBufferedReader(Reader text, String delim, String quote) {
		this(text, delim, quote, quote);
	}

	public ColumnSpecificBufferedReader(Reader text, String delim, String start,
			String end) {
		super(text);
		delimiter = delim;
		quoteStart = start;
		quoteEnd = end;
		columns = new ArrayList<Integer>();
	}

	/**
	 * Read columns from given reader up to row delimiter.
	 * 
	 * @return array of Strings for each column in row or null if end of file
	 * @throws IOException
	 */
	public String[] readColumns() throws IOException {
		// read the next line of text
		String row = readLine();
		// if we are at the end of file, return null
		if (row == null) {
			return null;
		}
		// read all columns from row
		if (columns.size() > 0) {
			// use the designated columns
			String[] cols = new String[columns.size()];
			ArrayList<String> splitRow = split(row);
			int i = 0;
			for (int col : columns) {
				// Indexes past the end of the row are skipped, leaving nulls at the end. Columns
				// [0, 5] on a 3-column row give {first, null}.
				if (col < splitRow.size()) {
					cols[i++] = splitRow.get(col);
				}
			}
			return cols;
		} else {
			// use all the columns in the file
			ArrayList<String> splitRow = split(row);
			return splitRow.toArray(new String[] {});
		}
	}

	/**
	 * Helper to parse out columns in a given row
	 * 
	 * @param row
	 *            - row to parse out
	 * @return the columns of the row
	 */
	private ArrayList<String> split(String row) {
		ArrayList<String> splitRow = new ArrayList<String>();
		String col = "";
		String quotedText = "";
		// the start of the row counts as a delimiter, so a leading one yields an empty first column
		boolean lastWasDelimiter = true;
		// if there are quotes in the data
		// choose whether or not to account for them in reading columns
		if (quoteStart != null && quoteEnd != null) {
			// handle the quotes
			StringTokenizer st = new StringTokenizer(row, delimiter, true);
			while (st.hasMoreTokens()) {
				col = st.nextToken();
				if (col.equals(delimiter)) {
					// Two delimiters in a row, or one at the start or end, yield an empty column:
					// a,,b gives a, empty, b and ,a, gives empty, a, empty.
					if (lastWasDelimiter) {
						splitRow.add("");
					}
					if (!st.hasMoreTokens()) {
						splitRow.add("");
					}
					lastWasDelimiter = true;
				} else {
					lastWasDelimiter = false;
					// check if the column has a starting quote
					if (col.startsWith(quoteStart)) {
						// add column, next tokens are part of the column with
						// embedded delimiters
						quotedText = col;
						// keep adding to the column text until a quote end is
						// found after the quote start
						while ((quotedText.length() < quoteStart.length() + quoteEnd.length()
								|| !quotedText.endsWith(quoteEnd)) && st.hasMoreTokens()) {
							col = st.nextToken();
							quotedText += col;
						}
						col = quotedText.substring(quoteStart.length(),
								quotedText.length() - quoteEnd.length());
					}
					splitRow.add(col);
				}
			}

		} else {
			// don't account for quotes in columns
			// the delimiter is literal text, not a regular expression
			String[] cols = row.split(Pattern.quote(delimiter), -1);
			// no quotes in data, just add columns normally
			for (String s : cols) {
				splitRow.add(s);
			}
		}
		return splitRow;
	}

	public int[] getColumnsToRead() {
		int[] cs = new int[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			cs[i] = columns.get(i);
		}
		return cs;
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @return the quoteStart
	 */
	public String getQuoteStart() {
		return quoteStart;
	}

	/**
	 * @return the quoteEnd
	 */
	public String getQuoteEnd() {
		return quoteEnd;
	}

	public String getQuoteMark() {
		// Only a single shared quote mark is reported, and quoteStart must not be null.
		if (quoteStart.equals(quoteEnd)) {
			return quoteStart;
		}
		return null;
	}

	public void setColumnsToRead(List<Integer> columnsToRead) {
		// The caller's list itself is kept, so later changes to it change which columns are read.
		columns = columnsToRead;
	}

	public void setColumnsToRead(int[] columnsToRead) {
		// make sure we have a new ArrayList to read the columns in
		if (columns.size() > 0) {
			columns = new ArrayList<Integer>();
		}
		for (int col : columnsToRead) {
			columns.add(col);
		}
	}

	/**
	 * @param delimiter
	 *            the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * @param quoteEnd
	 *            the quoteEnd to set
	 */
	public void setQuoteEnd(String quoteEnd) {
		this.quoteEnd = quoteEnd;
	}

	/**
	 * @param quoteStart
	 *            the quoteStart to set
	 */
	public void setQuoteStart(String quoteStart) {
		this.quoteStart = quoteStart;
	}
}
