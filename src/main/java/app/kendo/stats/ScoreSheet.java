package app.kendo.stats;

import java.io.Serializable;
import java.util.Map;

public class ScoreSheet implements Serializable{
	public String label = "";
	public ScoreState state = new ScoreState();

	public ScoreSheet() {
		new CourtSides();
	}

	public String describe() {
		return this.state.toString();
	}

	public Map<String, Object> toMap() {
		return state.toMap();
	}

	public int getPointCount() {
		return state.getPointCount();
	}

	public boolean hasUnearned() {
		return state.hasUnearned();
	}

	public String getDisplayText() {
		String blank = "";
		String text = this.state.getSequenceText();
		// Only the first character is wrapped, and only when the first point has firstAttack set.
		// For example, "AB" becomes "(A)B".
		for (int i = 0; i < text.length(); i++) {
			String p = String.valueOf(text.charAt(i));
			if (i == 0 && this.state.firstPoint.firstAttack) {
				blank += "(" + p +")";
			} else {
				blank += p;
			}
		}
		return blank;
	}

	//
	// 記録
	//
	public void setLabelAndRecord(String label, String record) {
		// The label is replaced, but the record is added to the existing state, which is not
		// reset.
		this.label = label;
		this.state.appendSequence(record);
	}

}
