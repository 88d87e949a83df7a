/*
 * Records up to two scoring points and a triangle flag for one side of a bout, filled from a
 * marker string by appendSequence and turned back into text by getSequenceText and toString. toMap
 * and loadFromMap write and read the same three keys, "0", "1" and "f", so a map from one can
 * restore the other.
 */
package app.kendo.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScoreState implements Serializable {
	public Card firstPoint = new Card();
	public Card secondPoint = new Card();
	public boolean hasTriangle = false;

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("0", firstPoint.toMap());
		map.put("1", secondPoint.toMap());
		map.put("f", hasTriangle);
		return map;
	}

	/**
	 * A missing key leaves that field unchanged; present values must be a nested map for a point
	 * and a Boolean for "f", or the casts throw.
	 */
	public void loadFromMap(Map<String, Object> map) {
		if (map.containsKey("0")) {
			Map<String, Object> firstPointMap = (Map<String, Object>) map.get("0");
			firstPoint.loadFrom(firstPointMap);
		}
		if (map.containsKey("1")) {
			Map<String, Object> secondPointMap = (Map<String, Object>) map.get("1");
			secondPoint.loadFrom(secondPointMap);
		}
		if (map.containsKey("f")) {
			hasTriangle = (Boolean) map.get("f");
		}
	}

	/**
	 * The first point is filled first, so an empty first point means 0 without looking at the
	 * second.
	 */
	public int getPointCount() {
		if (firstPoint.isEmpty()) { return 0; }
		if (secondPoint.isEmpty()) { return 1; }
		return 2;
	}

	public boolean hasUnearned() {
		if (firstPoint.isUnearned())
			return true;
		else if (secondPoint.isUnearned())
			return true;
		else
			return false;
	}

	public void appendSequence(String record) {
		// Every "first_attack" in record is removed and then prefixed to each character passed to
		// the first point. Second-point characters are passed bare. For "first_attackAB", the first
		// point gets "first_attackA".
		String firstAttackString = "";
		if (record.contains("first_attack")) {
			firstAttackString = "first_attack";
		}
		String sequence = record.replace("first_attack", "");
		for (int i = 0; i < sequence.length(); i++) {
			String p = String.valueOf(sequence.charAt(i));
			// firstPoint.isEmpty() is checked afresh for each character, so characters keep going
			// to the first point until it reports non-empty.
			if (! p.equals("▲")) {
				if (this.firstPoint.isEmpty()) {
					String mark = firstAttackString + p;
					this.firstPoint.parseKind(mark);
				} else {
					this.secondPoint.parseKind(p);
				}
			} else if (p.equals("▲")) {
				// The triangle's position is not kept. Output always places it after both points.
				this.hasTriangle = true;
			}
		}
	}

	public String getSequenceText() {
		if (hasTriangle) {
			return this.firstPoint.kind.symbol +
					this.secondPoint.kind.symbol +
					Mark.tri.symbol;
		}
		return this.firstPoint.kind.symbol +
				this.secondPoint.kind.symbol;
	}

	@Override
	public String toString() {
		if (hasTriangle) {
			return this.firstPoint.toString() +
					this.secondPoint.toString() +
					Mark.tri.toString();
		}
		return this.firstPoint.toString() +
				this.secondPoint.toString();
	}
}
