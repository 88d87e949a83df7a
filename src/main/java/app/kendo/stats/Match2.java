/*
 * Represents a team match as an ordered list of Game bouts, with red and white team names, Match
 * details, a Roster that gets team and player names, and a list of reviews. It is built from a
 * MatchRecord2 (several bouts plus an optional tiebreak bout) or an IndividualMatch (one bout), or
 * loaded from a stored map. toPayload writes it back out, and its data section comes from toMap.
 * Team results derive from the games: countWins and countPoints skip tiebreak bouts, and getWinner
 * compares wins, then points, then the tiebreak bout. Lookups match teams and players by exact
 * string equality on team names and player labels.
 */
package app.kendo.stats;

import app.model.Review;
import app.util.DateUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Match2 extends Label {

    /**
     * Match details (name, dates, format and the tiebreak flag). applyRecord and applyInput fill
     * it, and toPayload writes it under meta.
     */
    public Match meta;
    public Roster index;
    public List<Game> games;
    /**
     * Reviews linked to this match, kept unique by title through addParticipant and
     * removeParticipant.
     */
    public List<Review> participants;
    public String redTeamName;
	public String whiteTeamName;
	/**
	 * loadFromMap reads this from the analytics or reviews section, and toPayload writes it only
	 * under analytics.
	 */
	public boolean analyzed = false;
	/**
	 * Both constructors start with empty team names, empty lists and fresh Match and Roster
	 * objects, so none of these is null after construction.
	 */
	public Match2() {
        super();
        this.redTeamName = "";
        this.whiteTeamName = "";
        this.games = new ArrayList<Game>();
        this.participants = new ArrayList<Review>();
        this.meta = new Match();
        this.index = new Roster();
	}
	public Match2(String text) {
        super(text);
        this.redTeamName = "";
        this.whiteTeamName = "";
        this.games = new ArrayList<Game>();
        this.participants = new ArrayList<Review>();
        this.meta = new Match();
        this.index = new Roster();
	}
	/**
	 * Builds one match per record, in input order. text is set from record.id after
	 * applyInput, so a number of -1 still ends up as "-1".
	 */
	public static List<Match2> fromInputs(List<IndividualMatch> records) {
        List<Match2> matches = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {

            IndividualMatch record = records.get(i);
            Match2 match = new Match2();
            match.applyInput(record);
            match.text = String.valueOf(record.id);

            matches.add(match);
        }
		return matches;
	}
	/**
	 * Works like fromInputs but goes through applyRecord, and text is set to rowId afterwards,
	 * even when rowId is -1.
	 */
	public static List<Match2> fromRecords(List<MatchRecord2> records) {
        List<Match2> matches = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {

            MatchRecord2 record = records.get(i);
            Match2 match = new Match2();
            match.applyRecord(record);
            match.text = String.valueOf(record.rowId);

			matches.add(match);
		}
		return matches;
	}
	/**
	 * A null side means getWinner is used, and draw or none give an empty string. For example, if
	 * white wins 3 bouts to 2, this returns whiteTeamName.
	 */
	public String getWinnerName(Side side) {
		String name = "";
		if (side == null) {
			side = getWinner();
		}
		if (side == Side.red) {
			name = redTeamName;
		} else if (side == Side.white) {
			name = whiteTeamName;
        }
        return name;
    }
    /**
     * Duplicates are judged by title alone, so a review whose title equals an existing one is not
     * added even if its other fields differ.
     */
    public void addParticipant(Review participant) {
        boolean exists = false;
        for (Review review : participants) {
            if (review.title.equals(participant.title)) {
                exists = true;
                break;
            }
        }
        if (exists == false) {
            participants.add(participant);
        }
    }
    public void applyRecord(MatchRecord2 record) {

        // A rowId of -1 leaves the current text unchanged.
        if (record.rowId != -1) {
            this.text = String.valueOf(record.rowId);
        }

        this.meta.matchName = record.gameName;
        {
            // An unparsable date leaves date, createdAt and updatedAt as they were. Otherwise all
            // three get the same value.
            Date date = DateUtils.parse(record.date, "yyyy/MM/dd HH:mm");
            if (date != null) {
                this.meta.date = date;
                this.meta.createdAt = date;
                this.meta.updatedAt = date;
            }
        }

        // Bouts are paired by index, so extra players on the longer side get no bout; for example,
        // 5 names against 4 gives 4 bouts. scoresA and scoresB need at least boutCount entries.
        int boutCount = Math.min(record.playersA.size(), record.playersB.size());
        this.meta.setFormatBySets(boutCount);
        // A true hasContent turns hasRepresentation on. A false one leaves the earlier value,
        // which still decides whether the tiebreak bout below is added.
        if (record.hasContent()) {
            this.meta.hasRepresentation = true;
        }

        // The roster still lists every player from both sides, side A first, including players who
        // got no bout.
        List<String> playerNames = new ArrayList<>();
        for (String name : record.playersA) {
            playerNames.add(name);
        }
        for (String name : record.playersB) {
            playerNames.add(name);
        }

        {
            String[] teamNames = {
                record.nameA,
                record.nameB
            };
            this.index.setTeamNames(teamNames);
            this.index.setPlayerNames(playerNames);
        }

        List<Game> gamesToAdd = new ArrayList<>();
        for (int i = 0; i < boutCount; i++) {
            Game g = new Game();

            ScoreSheet r = new ScoreSheet();
            r.setLabelAndRecord(record.playersA.get(i), record.scoresA.get(i));

            ScoreSheet w = new ScoreSheet();
            w.setLabelAndRecord(record.playersB.get(i), record.scoresB.get(i));

            g.redPlayer = r;
            g.whitePlayer = w;

            // The round depends on the format set from boutCount above, so setFormatBySets must
            // run before this loop.
            g.setRound(i, this.meta.format);
            gamesToAdd.add(g);
        }

        // The tiebreak bout goes last and gets no round, so it keeps Rank.none. Its tiebreak flag
        // keeps it out of countWins and countPoints.
        if (this.meta.hasRepresentation) {
            Game g = new Game();

            ScoreSheet r = new ScoreSheet();
            r.setLabelAndRecord(record.representativeA, record.scoreA);

            ScoreSheet w = new ScoreSheet();
            w.setLabelAndRecord(record.representativeB, record.scoreB);

            g.redPlayer = r;
            g.whitePlayer = w;
            g.tiebreak = true;

            gamesToAdd.add(g);
        }

        // games is replaced as a whole, so bouts from any earlier apply call are dropped.
        this.games = gamesToAdd;
        this.redTeamName = record.nameA;
        this.whiteTeamName = record.nameB;
    }
	public void applyInput(IndividualMatch record) {

		if (record.id != -1) {
			this.text = String.valueOf(record.id);
        }

        this.meta.matchName = record.gameName;
        {
            // The created and updated times are parsed separately, and an unparsable value leaves
            // only its own field unchanged. date follows createdAt.
            Date date = DateUtils.parse(record.createdAt, "yyyy/MM/dd HH:mm");
            if (date != null) {
                this.meta.date = date;
                this.meta.createdAt = date;
            }
        }
        {
            Date date = DateUtils.parse(record.updatedAt, "yyyy/MM/dd HH:mm");
            if (date != null) {
                this.meta.updatedAt = date;
            }
        }

        // An individual match is always one set with no tiebreak bout.
        this.meta.setFormatBySets(1);
        this.meta.hasRepresentation = false;

        String[] playerNames = {
            record.teamAPlayer,
            record.teamBPlayer,
        };

        {
            String[] teamNames = {
                record.teamAName,
                record.teamBName,
            };
            this.index.setTeamNames(teamNames);
            this.index.setPlayerNames(playerNames);
        }

        List<Game> gamesToAdd = new ArrayList<>();
        Game g = new Game();

        ScoreSheet r = new ScoreSheet();
        r.setLabelAndRecord(record.teamAPlayer, record.teamAScore);

        ScoreSheet w = new ScoreSheet();
        w.setLabelAndRecord(record.teamBPlayer, record.teamBScore);

        g.redPlayer = r;
        g.whitePlayer = w;

        // The single bout gets whatever round Rank.fromIndexFor gives index 0 in the one-set
        // format.
        g.setRound(0, this.meta.format);
        gamesToAdd.add(g);

        this.games = gamesToAdd;
        this.redTeamName = record.teamAName;
        this.whiteTeamName = record.teamBName;
	}

	/**
	 * Builds the data section: winner and loser names, win and point totals without the tiebreak,
	 * team names, and per-bout results keyed by index. On a draw both names are empty.
	 */
	public Map<String, Object> toMap() {
        int[] wins = countWins();
        int[] points = countPoints();
        Side winner = getWinner();
        String winnerName = getWinnerName(winner);
        String loserName = getLoserName(winner);

		Map<String, Object> teams = new HashMap<>();
		teams.put("r", redTeamName);
		teams.put("w", whiteTeamName);

		Map<String, Object> map = new HashMap<>();
		map.put("win", winnerName);
		map.put("lose", loserName);
		map.put("rWinner", wins[0]);
		map.put("wWinner", wins[1]);
		map.put("rPoint", points[0]);
        map.put("wPoint", points[1]);
        map.put("teams", teams);
        map.put("results", Game.toResultsMap(games));
        return map;
	}
    /**
     * Each section is optional, and a missing one leaves its fields as they were. meta loads
     * before data so that meta.format is set when rounds are derived below.
     */
    public void loadFromMap(Map<String, Object> map) {

        if (map.containsKey("meta")) {
            Map<String, Object> section = (Map<String, Object>)map.get("meta");
            this.meta.fromMap(section);
        }

        if (map.containsKey("index")) {
            Map<String, Object> section = (Map<String, Object>)map.get("index");
            this.index.fromMap(section);
        }

        if (map.containsKey("data")) {
            Map<String, Object> section = (Map<String, Object>)map.get("data");

            if (section.containsKey("teams")) {
                Map<String, Object> teams = (Map<String, Object>)section.get("teams");
                if (teams.containsKey("r")) {
                    this.redTeamName = (String)teams.get("r");
                }
                if (teams.containsKey("w")) {
                    this.whiteTeamName = (String)teams.get("w");
                }
            }

            if (section.containsKey("results")) {
                Map<String, Object> results = (Map<String, Object>)section.get("results");

                this.games = new ArrayList<Game>();
                // Keys are tried from "0" up to size minus one, so a gap in the numbering leaves
                // the highest key unread. For example, keys "0" and "2" give size 2, so only "0"
                // loads.
                for (int i = 0; i < results.size(); i++) {
                    String label = "" + i;
                    if (results.containsKey(label)) {
                        Game g = new Game();

                        Map<String, Object> entry = (Map<String, Object>)results.get(label);
                        g.loadFromMap(entry);

                        // The round is derived from the key index and meta.format, not read from
                        // the entry.
                        g.setRound(i, this.meta.format);
                        this.games.add(g);
                    }
                }
            }
        }

        if (map.containsKey("analytics")) {
            Map<String, Object> section = (Map<String, Object>)map.get("analytics");
            if (section.containsKey("analyzed")) {
                this.analyzed = (boolean)section.get("analyzed");
            }
        }

        // This section is read after analytics, so its analyzed value wins when both are present.
        if (map.containsKey("reviews")) {
            Map<String, Object> section = (Map<String, Object>)map.get("reviews");
            if (section.containsKey("analyzed")) {
                this.analyzed = (boolean)section.get("analyzed");
            }
        }
	}
	/**
	 * Returns null when the name matches neither team. If both teams share the name, red is
	 * returned.
	 */
	public Color2 getSideOfTeam(String team) {
		if (team.equals(this.redTeamName)) {
			return Color2.red;
		} else if (team.equals(this.whiteTeamName)) {
			return Color2.white;
		}
		return null;
	}
	public Color2 getSideOfPlayer(String team, String player) {
		// Both sides share the team name: decide by the player's place in the games
		if (team.equals(this.redTeamName) && team.equals(this.whiteTeamName)) {
			// The first game that names the player decides, with red checked before white within
			// each game. No match returns null.
			for (int i = 0; i < this.games.size(); i++) {
				Game g = this.games.get(i);
				if (g.redPlayer.label.equals(player)) {
					return Color2.red;
				}
				if (g.whitePlayer.label.equals(player)) {
					return Color2.white;
				}
			}
		} else {
			if (team.equals(this.redTeamName)) {
				return Color2.red;
			}
			if (team.equals(this.whiteTeamName)) {
				return Color2.white;
			}
		}
		return null;
	}
	/**
	 * Returns the first game whose round is this Rank, or null.
	 */
	public Game findGame(Rank round) {
		for (int i = 0; i < this.games.size(); i++) {
            if (this.games.get(i).round == round) {
                return this.games.get(i);
            }
		}
		return null;
	}
	/**
	 * If both team names equal team, red bouts are searched first, then white.
	 */
	public Game findGameOfPlayer(String team, String player) {
		if (team.equals(redTeamName)) {
			for (int i = 0; i < this.games.size(); i++) {
				if (this.games.get(i).redPlayer.label.equals(player)) {
					return this.games.get(i);
				}
			}
		}
		if (team.equals(whiteTeamName)) {
			for (int i = 0; i < this.games.size(); i++) {
				if (this.games.get(i).whitePlayer.label.equals(player)) {
					return this.games.get(i);
				}
			}
		}
		return null;
	}
	/**
	 * Accepts the matchup in either orientation. When the given red team is this match's white
	 * team, the names are compared against the swapped players. Returns the first match or null.
	 */
	public Game findGameBetween(String redTeam, String redName, String whiteTeam, String whiteName) {
		if (redTeam.equals(this.redTeamName) && whiteTeam.equals(this.whiteTeamName)) {
			for (int i = 0; i < this.games.size(); i++) {
				Game game = this.games.get(i);
				if (game.redPlayer.label.equals(redName) && game.whitePlayer.label.equals(whiteName)) {
					return game;
				}
			}
		}
		if (redTeam.equals(this.whiteTeamName) && whiteTeam.equals(this.redTeamName)) {
			for (int i = 0; i < this.games.size(); i++) {
				Game game = this.games.get(i);
				if (game.whitePlayer.label.equals(redName) && game.redPlayer.label.equals(whiteName)) {
					return game;
				}
			}
		}
		return null;
    }
    /**
     * Sums each non-tiebreak bout's points per side; for example, bouts of 2 to 1 and 0 to 1 give
     * {2, 2}.
     */
    public int[] countPoints() {
        int r = 0;
        int w = 0;
        for (int i = 0; i < this.games.size(); i++) {
            Game game = this.games.get(i);
            if (game.tiebreak) {
                continue;
            }

            int[] pt = game.getPoints();
            r += pt[0];
            w += pt[1];
        }
        return new int[]{r, w};
    }

	public boolean hasTiebreak() {
        Game g = getTiebreakGame();
        if (g != null) {
            return true;
        }
        return false;
	}
    /**
     * The tiebreak is the first game flagged tiebreak.
     */
    public Game getTiebreakGame() {
        for (int i = 0; i < this.games.size(); i++) {
            Game game = this.games.get(i);
            if (game.tiebreak) {
                return game;
            }
        }
        return null;
    }

    /**
     * Counts bouts won by each side, skipping tiebreaks and draws. For example, results of red,
     * draw, white and red give {2, 1}.
     */
    public int[] countWins() {
        int r = 0;
        int w = 0;
        for (int i = 0; i < this.games.size(); i++) {
            Game game = this.games.get(i);
            if (game.tiebreak) continue;

            Side winner = game.getWinnerSide();
            if (winner == Side.red) {
                r++;
            } else if (winner == Side.white) {
                w++;
            }
        }
        return new int[]{r, w};
    }
    /**
     * Uses the same matching as findGameBetween but returns a flag, and the swapped orientation is
     * tried only when the direct team order does not match.
     */
    public boolean isGameBetween(String redTeam, String redName, String whiteTeam, String whiteName) {
        boolean gameExists = false;
        if (redTeam.equals(this.redTeamName) && whiteTeam.equals(this.whiteTeamName)) {
            for (int i = 0; i < this.games.size(); i++) {
                Game g = this.games.get(i);
                if (g.redPlayer.label.equals(redName) && g.whitePlayer.label.equals(whiteName)) {
                    gameExists = true;
                    break;
                }
            }
        } else if (redTeam.equals(this.whiteTeamName) && whiteTeam.equals(this.redTeamName)) {
            for (int i = 0; i < this.games.size(); i++) {
                Game g = this.games.get(i);
                if (g.whitePlayer.label.equals(redName) && g.redPlayer.label.equals(whiteName)) {
                    gameExists = true;
                    break;
                }
            }
        }
        return gameExists;
    }
	/**
	 * Mirrors getWinnerName: a red win gives whiteTeamName, a white win gives redTeamName, and
	 * draw or none give an empty string.
	 */
	public String getLoserName(Side side) {
		String name = "";
		if (side == null) {
			side = getWinner();
		}
		if (side == Side.red) {
			name = whiteTeamName;
		} else if (side == Side.white) {
			name = redTeamName;
        }
        return name;
    }
	public boolean hasTeam(String name) {
		if (this.redTeamName.equals(name)) {
			return true;
		}
		if (this.whiteTeamName.equals(name)) {
			return true;
		}
		return false;
    }
    /**
     * Red is checked first, so when both teams have this name, only red players are searched.
     */
    public boolean hasPlayerOnTeam(String name, String label) {
        if (this.redTeamName.equals(name)) {
            for (int i = 0; i < this.games.size(); i++) {
                if (this.games.get(i).redPlayer.label.equals(label)) {
                    return true;
                }
            }
        } else if (this.whiteTeamName.equals(name)) {
            for (int i = 0; i < this.games.size(); i++) {
                if (this.games.get(i).whitePlayer.label.equals(label)) {
                    return true;
                }
            }
        }
        return false;
    }
	public boolean isSameMatchup(String teamR, String teamW) {
		if (this.redTeamName.equals(teamR) && this.whiteTeamName.equals(teamW)) {
			return true;
		}
		if (this.whiteTeamName.equals(teamR) && this.redTeamName.equals(teamW)) {
			return true;
		}
		return false;
    }
	/**
	 * Lists labels in bout order, skipping empty labels but keeping duplicates. When both teams
	 * share the name, red labels come before white ones.
	 */
	public List<String> getPlayerNames(String team) {
		List<String> players = new ArrayList<String>();
		if (this.redTeamName.equals(team)) {
			for (int i = 0; i < this.games.size(); i++) {
                Game game = this.games.get(i);
                if (!game.redPlayer.label.isEmpty()) {
    				players.add(game.redPlayer.label);
                }
			}
		}
		if (this.whiteTeamName.equals(team)) {
			for (int i = 0; i < this.games.size(); i++) {
                Game game = this.games.get(i);
                if (!game.whitePlayer.label.isEmpty()) {
    				players.add(game.whitePlayer.label);
                }
			}
		}
		return players;
	}
	/**
	 * Removes only the first review with a matching title.
	 */
	public void removeParticipant(Review participant) {
		for (int i = 0; i < this.participants.size(); i++) {
			if (this.participants.get(i).title.equals(participant.title)) {
				this.participants.remove(i);
				return;
			}
		}
    }
    /**
     * On a draw, any team name, even an unknown one, returns draw. Otherwise an unknown team gets
     * none.
     */
    public Outcome resultFor(String team) {

		Side winner = getWinner();
		if (winner == Side.draw) {
            return Outcome.draw;
        }

        if (team.equals(this.redTeamName)) {
            if (winner == Side.red) {
                return Outcome.win;
            } else if (winner == Side.white) {
              return  Outcome.loss;
            }
        } else if (team.equals(this.whiteTeamName)) {
            if (winner == Side.red) {
                return Outcome.loss;
            } else if (winner == Side.white) {
                return Outcome.win;
            }
        }

        return Outcome.none;
	}
    /**
     * meta.hasRepresentation is refreshed from the games before meta.toMap runs, so the stored
     * flag matches whether a tiebreak bout exists.
     */
    public Map<String, Object> toPayload() {
        Map<String, Object> doc = new HashMap<>();

        Map<String, Object> analyticsObject = new HashMap<>();
        this.meta.hasRepresentation = this.hasTiebreak();

        Map<String, Object> meta = this.meta.toMap();
        Map<String, Object> index = this.index.toMap();
        analyticsObject.put("analyzed", analyzed);

        doc.put("v", "0");
        doc.put("object", "match");
        doc.put("folder", this.meta.folder.placeholder);

        doc.put("index", index);
        doc.put("meta", meta);
        doc.put("type", "kendo");
        doc.put("analytics", analyticsObject);
        doc.put("data", toMap());
        doc.put("extra", new HashMap<>());

        return doc;
    }
    /**
     * For example, wins of 2 to 2 and points of 4 to 4 with a tiebreak bout red won 1 to 0 give
     * red. With no tiebreak bout, or a drawn one, the result is draw.
     */
    public Side getWinner() {

        int[] wins = countWins();
        int[] points = countPoints();
        if (wins[0] > wins[1]) {
            return Side.red;
        } else if (wins[0] < wins[1]) {
            return Side.white;
        } else if (points[0] > points[1]) {
            return Side.red;
        } else if (points[0] < points[1]) {
            return Side.white;
        }

        Game tiebreak = getTiebreakGame();
        if (tiebreak != null) {
            Side winner = tiebreak.getWinnerSide();
            if (winner == Side.red) {
                return Side.red;
            } else if (winner == Side.white) {
                return Side.white;
            }
        }

        return Side.draw;
    }
}
