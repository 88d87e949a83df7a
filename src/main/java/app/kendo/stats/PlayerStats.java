package app.kendo.stats;

import java.io.Serializable;

/**
 * Holds one player's stored totals and derives per-game figures from them; every average, ratio
 * and percentage returns zero when gameNum is 0 instead of dividing.
 */
public class PlayerStats implements Serializable {
	public int id;
	public String playerName;
	public String teamName;
	public int gameNum;
	public int winNum;
	public int menNum;
	public int koteNum;
	public int douNum;
	public int tsukiNum;
	public int violationNum;
	public int menAllowedNum;
	public int koteAllowedNum;
	public int douAllowedNum;
	public int tsukiAllowedNum;
	public int violationAllowedNum;
	public String lastUpdate;
	
	/**
	 * Total conceded points divided by games, as a float: 6 allowed over 4 games gives 1.5.
	 */
	public float getAverageAllowed() {
		if (gameNum == 0) {
			return 0f;
		}
		
		return ((float)getTotalAllowed() / (float)gameNum);
	}
	
	/**
	 * Per-game conceded counts in the order men, kote, dou, tsuki, violation; always five entries,
	 * all zero when no games are recorded.
	 */
	public float[] getAllowedRatios() {
		if (gameNum == 0) {
			return new float[]{0, 0, 0, 0, 0};
		}
	
		float[] ratios = new float[]{((float)menAllowedNum / (float)gameNum),
				                    ((float)koteAllowedNum / (float)gameNum),
				                    ((float)douAllowedNum / (float)gameNum),
				                    ((float)tsukiAllowedNum / (float)gameNum),
				                    ((float)violationAllowedNum / (float)gameNum)};
		
		return ratios;
	}
	
	public int getTotalAllowed() {
		return menAllowedNum + koteAllowedNum + douAllowedNum
		      + tsukiAllowedNum + violationAllowedNum;
	}
	
	public float getAverageScored() {
		if (gameNum == 0) {
			return 0f;
		}
		
		return ((float)getTotalScored() / (float)gameNum);
	}

	/**
	 * Same five-entry order as getAllowedRatios, for points scored; 3 men over 4 games puts 0.75
	 * first.
	 */
	public float[] getScoreRatios() {
		if (gameNum == 0) {
			return new float[]{0, 0, 0, 0, 0};
		}
		
		float[] ratios = new float[]{((float)menNum / (float)gameNum),
				                     ((float)koteNum / (float)gameNum),
				                     ((float)douNum / (float)gameNum),
				                     ((float)tsukiNum / (float)gameNum),
				                     ((float)violationNum / (float)gameNum)};
		return ratios;
	}
	
	public int getTotalScored() {
		return menNum + koteNum + douNum + tsukiNum + violationNum;
	}
	
	/**
	 * Wins as a percentage of games: 3 wins in 4 games gives 75.0, and multiplying by 100f first
	 * keeps the division in floats.
	 */
	public float getWinPercent() {
		if (gameNum == 0)
			return 0f;
		return winNum * 100f / gameNum;
	}

}
