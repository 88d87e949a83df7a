/*
 * Label subclass that adds a public placeholder string preset to a fixed value.
 */
package app.kendo.stats;

public class PlaceholderRecord extends Label {
	public String placeholder = "xxxx";

	public PlaceholderRecord() {
	}

	public PlaceholderRecord(String s) {
		super(s);
	}

}
