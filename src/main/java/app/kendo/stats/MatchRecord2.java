/*
 * Holds one saved match between team A and team B, adding file, sharing and display metadata on
 * top of MatchRecord's players and scores. Bout results are derived by countScores, which compares
 * the marker-free length of each paired score string, and resultMarks, which turns those totals
 * into a win, loss or draw mark per team. Both can write their output back into the score and
 * result fields, so calling buildSummary or winnerAt also updates those fields. Static helpers
 * gather distinct player pairs or team names across many records.
 */
package app.kendo.stats;

import android.util.Pair;

import com.calnevel.view.MatchFormatResolver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MatchRecord2 extends MatchRecord {

	/**
	 * -1 until the record is given a database row id; ScoreDbHelper reads and writes it as the
	 * table's _id.
	 */
	protected int rowId = -1;
	public String version = "";
	public String gameName = "";
	/**
	 * Written by resultMarks when its storeResult flag is true, as the two marks joined by "/".
	 */
	public String result = "";
	/**
	 * Written by countScores when storeScore is true, as winsA/pointsA/winsB/pointsB.
	 */
	public String score = "";
	public String date = "";
	public String tag = "";
	public String fileName = "";
	public String videoFileName = "";
	public String identifier = "";
	/**
	 * Stored and printed as the text "true" or "false" through getShareText and setShare.
	 */
	public boolean share = false;
	public String others1 = "";
	public String others2 = "";
	public String memo = "";
	public String round = "";
	public String teamAPrefecture = "";
	public String teamBPrefecture = "";
	
	static {
		new SimpleDateFormat("yyyy'/'MM'/'dd HH':'mm", Locale.getDefault());
	}

	/**
	 * Returns each distinct (team name, player) pair in order of first appearance, team A's
	 * players before team B's for each record. Duplicates are found with contains, which compares
	 * both parts of each Pair, so the same player under two team names gives two entries.
	 */
	public static ArrayList<Pair<String, String>> collectPlayerPairs(ArrayList<MatchRecord2> aList) {
		ArrayList<Pair<String, String>> res = new ArrayList<Pair<String, String>>();
		Iterator<MatchRecord2> it = aList.iterator();
		while ( it.hasNext() ) {
			MatchRecord2 rec = it.next();
			for (String eachPlayer : rec.playersA) {
				Pair<String, String> p = new Pair<String, String>(rec.nameA, eachPlayer);
				if (!res.contains(p))
					res.add(p);
			}
			for (String eachPlayer : rec.playersB) {
				Pair<String, String> p = new Pair<String, String>(rec.nameB, eachPlayer);
				if (!res.contains(p))
					res.add(p);
			}
		}
		return res;
	}

	/**
	 * Keeps only records whose format, worked out from their own players and scores, is the
	 * requested one, and collects each team name once in first-seen order. Records whose format
	 * resolves to null match only a null aFormat.
	 */
	public static ArrayList<String> collectTeamNamesByFormat(
			ArrayList<MatchRecord2> aList, MatchFormatResolver.MatchFormat aFormat) {
		ArrayList<String> res = new ArrayList<String>();
		Iterator<MatchRecord2> it = aList.iterator();
		while ( it.hasNext() ) {
			MatchRecord2 rec = it.next();
			MatchFormatResolver.MatchFormat format = MatchFormatResolver.getMatchFormat(rec.playersA, rec.playersB, rec.scoresA, rec.scoresB);
			if (format != aFormat) continue;
			if (!res.contains(rec.nameA)) {
				res.add(rec.nameA);
			}
			if (!res.contains(rec.nameB)) {
				res.add(rec.nameB);
			}
		}
		return res;
	}
	
	/**
	 * 試合結果のプレビュー用のテキストを返す
	 * @return　メタ情報とスコアを含む文字列
	 */
	public String buildSummary() {
		String res = "";
		if (!this.gameName.equals("")) {
			res += "" + this.gameName + "\n";
		}
		// Both calls store into score and result, so building a preview also refreshes those
		// fields.
		int[] scores = countScores(true);
		String[] results = resultMarks(scores[0], scores[1], scores[2],
				scores[3], true);
		res += this.nameA + " " + results[0] + "-" + results[1] + " "
				+ this.nameB + "\n";
		MatchFormatResolver.MatchFormat format = MatchFormatResolver.getMatchFormat(this.playersA,
				this.playersB, this.scoresA, this.scoresB);
		// labels must have at least as many cells as the shorter player list. Only 3, 5 and 7
		// players have a format; other sizes get null labels, which the "null" removal below blanks.
		String[] labels = (format != null) ? format.getCells()
				: new String[Math.min(this.playersA.size(), this.playersB.size())];
		int maxLen = Math.min(this.playersA.size(),
				this.playersB.size());
		// Each line reads label, player A, score A, "-", score B, player B; scoresA and scoresB
		// must hold at least maxLen entries or get throws.
		for (int i = 0; i < maxLen; i++) {
			res += labels[i] + " ";
			res += this.playersA.get(i) + " ";
			String eachScoreA = MatchRecord.stripMarkers(this.scoresA.get(i));
			String eachScoreB = MatchRecord.stripMarkers(this.scoresB.get(i));
			res += eachScoreA;
			// Pads each score to two characters with ideographic spaces so the dash lines up; a
			// one-character score gets one pad, an empty score gets two, and longer scores get
			// none.
			for (int j = eachScoreA.length(); j < 2; j++) {
				res += "\u3000";
			}
			res += "-";
			for (int j = eachScoreB.length(); j < 2; j++) {
				res += "\u3000";
			}
			res += eachScoreB;
			res += " " + this.playersB.get(i);
			res += "\n";
		}
		
		// The representative line is added only when hasContent is true.
		if (hasContent()) {
			res += "代表" + " ";
			// Nulls are replaced with empty text on the record itself, which also keeps "null" out
			// of the padded columns.
			if (this.scoreA == null) this.scoreA = "";
			if (this.scoreB == null) this.scoreB = "";
			if (this.representativeA == null) this.representativeA = "";
			if (this.representativeB == null) this.representativeB = "";
			res += this.representativeA + " ";
			String eachScoreA = MatchRecord.stripMarkers(this.scoreA);
			String eachScoreB = MatchRecord.stripMarkers(this.scoreB);
			res += eachScoreA;
			for (int j = eachScoreA.length(); j < 2; j++) {
				res += "\u3000";
			}
			res += "-";
			for (int j = eachScoreB.length(); j < 2; j++) {
				res += "\u3000";
			}
			res += eachScoreB;
			res += " " + this.representativeB;
			res += "\n";
		}
		
		// Removes every occurrence of the text null, which blanks null labels and null player
		// names but also any name that contains those letters.
		res = res.replace("null", "");
		res = res.replace("first_attack", "");
		return res;
	}

	public String getGameName() {
		return gameName;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	/**
	 * 指定セルのスコアを比較する
	 */
	public int compareScoreAt(boolean srcScore, int index) {
		String eachScoreA = "";
		String eachScoreB = "";
		if (index < this.scoresA.size()) {
			eachScoreA = this.scoresA.get(index);
		}
		if (index < this.scoresB.size()) {
			eachScoreB = this.scoresB.get(index);
		}
		int cntScoreA = MatchRecord.markerFreeLength(eachScoreA);
		int cntScoreB = MatchRecord.markerFreeLength(eachScoreB);
		if (cntScoreA > cntScoreB) {
			if (srcScore) {
				return 1;
			} else {
				return -1;
			}
		} else if (cntScoreA < cntScoreB) {
			if (srcScore) {
				return -1;
			} else {
				return 1;
			}

		} else {
			return 0;
		}
	}

	/**
	 * Produces the exact text setShare treats as true, so the flag round-trips through the
	 * database.
	 */
	public String getShareText() {
		if ( this.share ) {
			return "true";
		} else {
			return "false";
		}
	}
	
	/**
	 * 指定チームが勝った場合は１を返す．エンピツ選手の場合は0を返す．負けた場合は-1を返す．
	 */
	public int winnerAt(boolean srcTeamA) {
		int[] scores = countScores(true);
		String[] results = resultMarks(scores[0], scores[1], scores[2],
				scores[3], true);
		if (srcTeamA) {
			if (results[0].equals("\u25ef\ufe0e")) return 1;
			if (results[0].equals("\u00d7\ufe0e")) return -1;
		} else {
			if (results[1].equals("\u25ef\ufe0e")) return 1;
			if (results[1].equals("\u00d7\ufe0e")) return -1;
		}
		return 0;
	}

	
	// スコアボードの日付を保存
	public void setDate(String str) {
		date = str;
	}
	
	public void setGameName(String srcGameName) {
		gameName = srcGameName;
	}

	/**
	 * Appends the arrays to the existing lists instead of replacing them, creating a list only
	 * when it is null, so calling init twice duplicates players and scores. All four arrays must
	 * be non-null.
	 */
	public void init(int rowId, String gameName, String nameA, String nameB,
			String[] playersA, String[] playersB, String[] scoresA,
			String[] scoresB, String date, String videoFileName) {
		this.rowId = rowId;
		this.gameName = gameName;
		this.nameA = nameA;
		this.nameB = nameB;
		this.date = date;
		this.videoFileName = videoFileName;
		if ( this.playersA == null ) {
			this.playersA = new ArrayList<String>();
		}
		if ( this.playersB == null ) {
			this.playersB = new ArrayList<String>();
		}
		if ( this.scoresA == null ) {
			this.scoresA = new ArrayList<String>();
		}
		if ( this.scoresB == null ) {
			this.scoresB = new ArrayList<String>();
		}
		for (int i = 0; i < playersA.length; i++) {
			this.playersA.add(playersA[i]);
		}
		for (int i = 0; i < playersB.length; i++) {
			this.playersB.add(playersB[i]);
		}
		for (int i = 0; i < scoresA.length; i++) {
			this.scoresA.add(scoresA[i]);
		}
		for (int i = 0; i < scoresB.length; i++) {
			this.scoresB.add(scoresB[i]);
		}
		
	}

	/**
	 * Only the exact text "true" sets the flag; null, "TRUE" or any other value clears it.
	 */
	public void setShare(String str) {
		if ( str == null ) {
			this.share = false;
			return;
		}
		if (str.equals("true")) {
			this.share = true;
		} else {
			this.share = false;
		}
	}

	@Override
	public String toString() {
		String res = "";
		res += "ver=" + this.version;
		res += "\ngameName=" + this.gameName;
		res += "\nround=" + this.round;
		res += "\nteamAName=" + this.nameA;
		res += "\nteamBName=" + this.nameB;
		res += "\nteamAPrefecture=" + this.teamAPrefecture;
		res += "\nteamBPrefecture=" + this.teamBPrefecture;
		res += "\nteamAPlayer=" + joinPlayersA("/");
		res += "\nteamBPlayer=" + joinPlayersB("/");
		res += "\nteamAScore=" + joinScoresA("/");
		res += "\nteamBScore=" + joinScoresB("/");
		res += "\nrepresentation=" + joinFields();
		res += "\nresult=" + this.result;
		res += "\nscore=" + this.score;
		res += "\ndate=" + this.date + "," + "tag=" + this.tag;
		res += "\nfileName=" + this.fileName + "," + "videoFileName=" + this.videoFileName;
		res += "\nidentifier=" + this.identifier + "," + "share=" + this.getShareText();
		res += "\nmemo=" + this.memo + "," + "others1=" + this.others1 + "," + "others2=" + this.others2;
		return res;
	}

	/**
	 * Decides in order: more bout wins, then more points, then, if both tie, winnerMarks when
	 * hasContent is true, otherwise a draw for both. For example wins 2 to 2 with points 5 to 3
	 * gives team A the win mark and team B the loss mark. The initial res2 is kept only in the
	 * branches where team A wins.
	 */
	public String[] resultMarks(int winsA, int pointsA, int winsB,
			int pointsB, boolean storeResult) {
		String res1 = "\u25b3";
		String res2 = "\u00d7\ufe0e";
		if (winsA > winsB) {
			res1 = "\u25ef\ufe0e";
		} else if (winsA < winsB) {
			res2 = "\u25ef\ufe0e";
			res1 = "\u00d7\ufe0e";
		} else {
			if (pointsA > pointsB) {
				res1 = "\u25ef\ufe0e";
			} else if (pointsA < pointsB) {
				res2 = "\u25ef\ufe0e";
				res1 = "\u00d7\ufe0e";
			} else {
				if (this.hasContent()) {
					String[] tempResults = this.winnerMarks();
					res1 = tempResults[0];
					res2 = tempResults[1];
				} else {
					res1 = "\u25b3";
					res2 = "\u25b3";
				}
			}
		}

		if (storeResult) {
			this.result = res1 + "/" + res2;
		}
		String[] res = { res1, res2 };
		return res;
	}

	/**
	 * Returns {winsA, pointsA, winsB, pointsB} over the first min(sizes) bouts; an extra bout on
	 * one side is ignored.
	 */
	public int[] countScores(boolean storeScore) {
		// 各チームの勝ち数と取得本数を数える．
		int minCount = Math.min(this.scoresA.size(), this
				.scoresB.size());
		// With no comparable bouts this returns zeros early, so score is left unchanged even when
		// storeScore is true.
		if (minCount == 0)
			return new int[] { 0, 0, 0, 0 };
		int winsA = 0;
		int winsB = 0;
		String eachScoreA;
		String eachScoreB;
		int pointsA = 0;
		int countA;
		int countB;
		int pointsB = 0;
		for (int i = 0; i < minCount; i++) {
			eachScoreA = "";
			eachScoreB = "";
			if (i < this.scoresA.size()) {
				eachScoreA = this.scoresA.get(i);
			}
			if (i < this.scoresB.size()) {
				eachScoreB = this.scoresB.get(i);
			}
			countA = MatchRecord.markerFreeLength(eachScoreA);
			countB = MatchRecord.markerFreeLength(eachScoreB);
			// A longer score wins the bout and equal lengths count for neither side; for lengths 2
			// against 1 and then 1 against 0 the result is {2, 3, 0, 1} and score becomes
			// "2/3/0/1".
			if (countA > countB) {
				winsA += 1;
			} else if (countA < countB) {
				winsB += 1;
			}
			pointsA += countA;
			pointsB += countB;
		}
		if (storeScore) {
			this.score = "" + winsA + "/" + pointsA + "/" + winsB + "/"
					+ pointsB;
		}
		int[] res = { winsA, pointsA, winsB, pointsB };
		return res;
	}

}
