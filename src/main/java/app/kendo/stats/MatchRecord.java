/*
 * Holds one match between sides A and B and converts it to and from flat strings for storage.
 * Player and score lists are joined and split with a delimiter the caller gives, and the four
 * representative-bout fields travel together as one slash-separated string through joinFields and
 * parseFields. winnerMarks decides the result by comparing score lengths once markers are removed.
 */
package app.kendo.stats;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One match between sides A and B. Lists hold per-player names and scores. The representative
 * and score strings hold each side's player and score in the representative bout.
 */
public class MatchRecord implements Serializable {

	public ArrayList<String> playersA = new ArrayList<String>();
	public ArrayList<String> playersB = new ArrayList<String>();
	
	public ArrayList<String> scoresA = new ArrayList<String>();
	public ArrayList<String> scoresB = new ArrayList<String>();
	
	public String nameA;
	public String nameB;
	public String representativeA = "";
	public String representativeB = "";
	public String scoreA = "";
	public String scoreB = "";
	
	/**
	 * Removes the three marker strings so they do not count toward a score's length.
	 */
	public static String stripMarkers(String s) {
		return s.replace("▲", "").replace("△", "").replace("first_attack", "");
	}

	public static int markerFreeLength(String s) {
		return stripMarkers(s).length();
	}
	
	/**
	 * Slot 0 of the result is A's mark and slot 1 is B's. For example, scoreA "▲XY" counts 2 and
	 * scoreB "Z" counts 1, so A gets the win mark; equal counts, including both empty, give two
	 * matching draw marks.
	 */
	public String[] winnerMarks() {
		int acount = markerFreeLength(scoreA);
		int bcount = markerFreeLength(scoreB);
		if (acount > bcount ) {
			return new String[] {"代◯", "×\ufe0e"};
		} else if (acount < bcount ) {
			return new String[] {"×\ufe0e", "代◯"};
		} else return new String[] {"△", "△"};
	}
	
	/**
	 * Returns the live list, so a caller that modifies it changes this record.
	 */
	public ArrayList<String> getPlayers(boolean isA) {
		if (isA) return playersA;
		return playersB;
	}

	public String joinFields() {
		return representativeA + "/" + scoreA + "/" + representativeB + "/" + scoreB;
	}

	public String[] getFieldsArray() {
		return new String[] {representativeA, scoreA, representativeB, scoreB};
	}

	public ArrayList<String> getScores(boolean isA) {
		if (isA) return scoresA;
		return scoresB;
	}

	/**
	 * Every character in the bracketed class is removed from each name, so a name cannot carry the
	 * ',' that stored rows are later split on; the score joins do no such stripping.
	 */
	public String joinPlayersA(String delim) {
		String[] tmp = new String[playersA.size()];
		for (int i = 0; i < playersA.size(); i++) {
			tmp[i] = playersA.get(i).replaceAll("([.,/{}<>()\\[\\]=|'+~:*¥])", "");
		}
		return com.system.cirport.StringUtils.joinStrings(tmp, delim);
	}

	public String joinScoresA(String delim) {
		return com.system.cirport.StringUtils.joinList(scoresA, delim);
	}

	public String joinPlayersB(String delim) {
		String[] tmp = new String[playersB.size()];
		for (int i = 0; i < playersB.size(); i++) {
			tmp[i] = playersB.get(i).replaceAll("([.,/{}<>()\\[\\]=|'+~:*¥])", "");
		}
		return com.system.cirport.StringUtils.joinStrings(tmp, delim);
	}

	public String joinScoresB(String delim) {
		return com.system.cirport.StringUtils.joinList(scoresB, delim);
	}

	public String getName(boolean isA ) {
		if (isA) return nameA;
		return nameB;
	}

	/**
	 * True when any of the four representative-bout strings is non-null and non-empty; the player
	 * and score lists are not checked.
	 */
	public boolean hasContent() {
		if (scoreA != null && scoreA.length() != 0)
			return true;
		if (scoreB != null && scoreB.length() != 0)
			return true;
		if (representativeA != null && representativeA.length() != 0)
			return true;
		if (representativeB != null && representativeB.length() != 0)
			return true;
		return false;
	}

	/* representativeA, scoreA, representativeB, scoreB */
	public void parseFields(String s) {
		// Null, empty, or a split that does not give exactly four parts leaves the current fields
		// unchanged.
		if (s == null) return;
		if (s.isEmpty()) return;
		// Limit -1 keeps trailing empty parts, so "X/Y//" yields four parts instead of two; a
		// field containing '/' yields more than four and is rejected.
		String[] tmp = s.split("/", -1);
		if (tmp.length != 4) return;
		representativeA = tmp[0];
		scoreA = tmp[1];
		representativeB = tmp[2];
		scoreB = tmp[3];
	}

	public void setFields(String representativeA, String scoreA, String representativeB, String scoreB) {
		this.representativeA = representativeA;
		this.scoreA = scoreA;
		this.representativeB = representativeB;
		this.scoreB = scoreB;
	}
	
	public void setPlayersA(String v, String delim) {
		playersA = com.system.cirport.StringUtils.splitToList(v, delim);
	}

	/**
	 * The list setters copy their argument, so later changes to the caller's list do not reach
	 * this record.
	 */
	public void setPlayersList(ArrayList<String> list) {
		playersA = new ArrayList<String>(list);
	}
	
	public void setScoresA(String v, String delim) {
		scoresA = com.system.cirport.StringUtils.splitToList(v, delim);
	}

	public void setScoresList(ArrayList<String> list) {
		scoresA = new ArrayList<String>(list);
	}
	
	public void setPlayersB(String v, String delim) {
		playersB = com.system.cirport.StringUtils.splitToList(v, delim);
	}
	
	public void setPlayersBList(ArrayList<String> list) {
		playersB = new ArrayList<String>(list);
	}
	
	public void setScoresB(String v, String delim) {
		scoresB = com.system.cirport.StringUtils.splitToList(v, delim);
	}
	
	public void setScoresBList(ArrayList<String> list) {
		scoresB = new ArrayList<String>(list);
	}

	public void setNames(String a, String b) {
		nameA = a;
		nameB = b;
	}
}
