/*
 * Holds one recorded match as plain strings: a match name, two team names, one player and one
 * score per side, a time and a tag, plus a numeric id. The side-based accessors take a boolean
 * where true means side A and false means side B. MovieDbHelper fills the protected fields
 * directly when reading rows and reads them back when inserting, so no value is checked here.
 */
package app.kendo.stats;

import java.io.Serializable;

public class Game2 implements Serializable {

	
	/**
	 * Row id from the _id column; stays 0 until a database read fills it.
	 */
	protected int id = 0;
	protected String gameName = null;
	protected String teamAName = null;
	protected String teamBName = null;
	protected String teamAPlayer = null;
	protected String teamBPlayer = null;
	protected String teamAScore = null;
	protected String teamBScore = null;
	protected String time = null;
	protected String tag = null;

	public String getGameName() {
		return gameName;
	}

	public int getId() {
		return id;
	}

	public String getPlayerName(boolean getA) {
		if (getA) {
			return teamAPlayer;
		} else {
			return teamBPlayer;
		}
	}

	public String getScore(boolean getA) {
		if (getA) {
			return teamAScore;
		} else {
			return teamBScore;
		}
	}

	public String getTag() {
		return tag;
	}

	public String getTeamName(boolean getA) {
		if (getA) {
			return teamAName;
		} else {
			return teamBName;
		}
	}

	public String getTime() {
		return time;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}



	public void setPlayerName(String pName, boolean setA) {
		if (setA) {
			teamAPlayer = pName;
		} else {
			teamBPlayer = pName;
		}
	}

	public void setScore(String score, boolean setA) {
		if (setA) {
			teamAScore = score;
		} else {
			teamBScore = score;
		}
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTeamName(String tName, boolean setA) {
		if (setA) {
			teamAName = tName;
		} else {
			teamBName = tName;
		}
	}

	public void setTime(String time) {
		this.time = time;
	}

	

}
