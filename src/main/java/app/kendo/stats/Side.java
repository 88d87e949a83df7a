/*
 * Lists bout or match results by side, each with a string label, and gives each a pair of result
 * marks, red's first and white's second. draw and none share the same pair.
 */
package app.kendo.stats;

public enum Side {
	red("red"),
	white("white"),
	draw("draw"),
	none("none");
	
	public String label;
	Side(String label) {
		this.label = label;
	}
	public String[] getSymbols() {
		if (this == red) {
			return new String[] {
				"◯",
				"×",
			};
		} else if (this == white) {
			return new String[] {
				"×",
				"◯",
			};
		} else if (this == draw) {
			return new String[] {
				"△",
				"△",
			};
		}

		return new String[] {
			"△",
			"△",
		};
	}
}
