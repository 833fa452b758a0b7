/**
 * Holds a fixed text label and a first-time flag that starts true and changes only through
 * setFirstTime; the no-argument form uses empty text.
 */
public class SampleListEntry {
	private String text;
	private boolean firstTime;
	
	public SampleListEntry(final String text) {
		this.text=text;
		this.firstTime=true;
	}
	
	public SampleListEntry() {
		super();
		this.text="";
		this.firstTime=true;
	}
	
	public String getText() {
		return this.text;
		
	}
	public boolean isFirstTime() {
		return this.firstTime;
	}

	public void setFirstTime(final boolean ft) {
		this.firstTime=ft;
	}
}
