import java.util.NoSuchElementException;

/**
 * Splits a line into the fields between delimiters. Empty fields are kept, so "a\t\tb" gives a, an
 * empty field and b. nextToken(n) returns the field n places on from the one read last; a distance
 * below 1 still moves on by one field.
 */
class SNP_simpleTokenizer{

	private String text;
	private String delimiter;
	// start of the next field in text, or -1 when every field has been read
	private int position;

	public SNP_simpleTokenizer(String text, String delimiter){
		this.delimiter = delimiter;
		setText(text);
	}

	/**
	 * Starts over on a new line, before its first field.
	 */
	public void setText(String text){
		this.text = text;
		position = 0;
	}

	public boolean hasMoreTokens(){
		return position != -1;
	}

	public String nextToken(){
		if(position == -1) throw new NoSuchElementException();
		String token;
		int end = text.indexOf(delimiter, position);
		if(end == -1){
			token = text.substring(position);
			position = -1;
		}
		else{
			token = text.substring(position, end);
			position = end + delimiter.length();
		}
		return token;
	}

	public String nextToken(int distance){
		for(int i = 1; i < distance; i++) nextToken();
		return nextToken();
	}
}
