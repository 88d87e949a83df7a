package app.kendo.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScoreState implements Serializable {
	public Card firstHalf = new Card();
	public Card secondHalf = new Card();
	public boolean hasTriangle = false;

	/**
	 * The keys "0", "1" and "f" must match the ones loadFromMap reads.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("0", firstHalf.toMap());
		map.put("1", secondHalf.toMap());
		map.put("f", hasTriangle);
		return map;
	}

	public void loadFromMap(Map<String, Object> map) {
		// A missing key leaves that field as it was. A present "f" must hold a Boolean, since a
		// null fails on unboxing.
		if (map.containsKey("0")) {
			Map<String, Object> oldFirstHalf = (Map<String, Object>) map.get("0");
			firstHalf.loadFrom(oldFirstHalf);
		}
		if (map.containsKey("1")) {
			Map<String, Object> oldSecondHalf = (Map<String, Object>) map.get("1");
			secondHalf.loadFrom(oldSecondHalf);
		}
		if (map.containsKey("f")) {
			hasTriangle = (Boolean) map.get("f");
		}
	}

	public int getPointCount() {
		if (firstHalf.isEmpty()) { return 0; }
		if (secondHalf.isEmpty()) { return 1; }
		return 2;
	}

	public boolean hasUnearned() {
		if (firstHalf.isUnearned())
			return true;
		else if (secondHalf.isUnearned())
			return true;
		else
			return false;
	}

	public void appendSequence(String record) {
		// Every "first_attack" in record is removed and then prefixed to each character passed to
		// the first half. Second-half characters are passed bare. For "first_attackAB", the first
		// half gets "first_attackA".
		String firstAttackString = "";
		if (record.contains("first_attack")) {
			firstAttackString = "first_attack";
		}
		String sequence = record.replace("first_attack", "");
		for (int i = 0; i < sequence.length(); i++) {
			String p = String.valueOf(sequence.charAt(i));
			if (! p.equals("▲")) {
				if (this.firstHalf.isEmpty()) {
					String mark = firstAttackString + p;
					this.firstHalf.parseKind(mark);
				} else {
					this.secondHalf.parseKind(p);
				}
			} else if (p.equals("▲")) {
				// The triangle's position is not kept. Output always places it after both halves.
				this.hasTriangle = true;
			}
		}
	}

	public String getSequenceText() {
		if (hasTriangle) {
			return this.firstHalf.kind.symbol +
					this.secondHalf.kind.symbol +
					Mark.tri.symbol;
		}
		return this.firstHalf.kind.symbol +
				this.secondHalf.kind.symbol;
	}

	@Override
	public String toString() {
		if (hasTriangle) {
			return this.firstHalf.toString() +
					this.secondHalf.toString() +
					Mark.tri.toString();
		}
		return this.firstHalf.toString() +
				this.secondHalf.toString();
	}
}
