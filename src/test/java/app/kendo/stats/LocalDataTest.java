/*
 * Checks the app's local databases under Robolectric: each test opens a helper on the application
 * context, inserts rows, reads them back through the helper's own select methods, then updates and
 * deletes by row id and checks the counts returned. The assertions expect row ids to start at 1 in
 * every test, so each test begins with empty tables. The shared record() builder gives
 * ScoreDbHelper and ResultDatabase the same fixed players, scores and fields. One test instead
 * round-trips Card, Game and Match2 through their map forms. It also checks that whole numbers
 * handed back as Long still load into float and double fields.
 */
package app.kendo.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.player.PlayerData;
import app.player.PlayerDbHelper;
import app.torneza.TorneZa;
import app.torneza.TorneZaDbHelper;

import com.system.cirport.MocapDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Every helper below opens its database against this Robolectric application, so all of a
     * test's tables live in the same per-test environment.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The setters take the joined text and its separator, so "a1,a2,a3" becomes three players.
     * Splitting keeps empty entries: a score text with nothing after its last comma still yields
     * three entries, the last one empty, as the ResultDatabase test asserts for scoresB.
     */
    public static MatchRecord2 record(String game, String teamA, String teamB, String date) {
        MatchRecord2 r = new MatchRecord2();
        r.gameName = game;
        r.setNames(teamA, teamB);
        r.date = date;
        r.setPlayersA("a1,a2,a3", ",");
        r.setPlayersB("b1,b2,b3", ",");
        r.setScoresA("メコ,,ド", ",");
        r.setScoresB("コ,メ,", ",");
        r.setFields("a1", "メ", "b1", "");
        return r;
    }

    @Test
    public void teamResultsInScoreDbHelper() {
        ScoreDbHelper db = new ScoreDbHelper(context);
        // insertRecord returns the new row id, so the two inserts give 1 and then 2.
        assertEquals(1, db.insertRecord(record("g1", "A", "B", "2024/01/02 10:00")));
        assertEquals(2, db.insertRecord(record("g2", "C", "D", "2024/01/03 10:00")));
        // selectAllRecords lists g2 first; g2 is both the later insert and the later date.
        ArrayList<MatchRecord2> all = db.selectAllRecords();
        assertEquals("g2", all.get(0).gameName);
        // The players, stored as one joined value, come back as a list in their original order.
        assertEquals(Arrays.asList("a1", "a2", "a3"), all.get(0).playersA);
        // selectAscSql gives the same rows in the opposite order, which puts g1 first.
        assertEquals("g1", db.selectByQuery(db.selectAscSql()).get(0).gameName);
        // Only one row comes back here, although two are stored.
        assertEquals(1, db.selectPage(1, 1).size());

        // Index 1 of the newest-first list is g1, and it still carries its row id, which
        // updateRecord uses to find the row to overwrite.
        MatchRecord2 r = all.get(1);
        r.gameName = "g1x";
        // updateRecord returns the number of rows it changed; the ascending query then shows g1x
        // where g1 was.
        assertEquals(1, db.updateRecord(r));
        assertEquals("g1x", db.selectByQuery(db.selectAscSql()).get(0).gameName);
        // deleteRecord takes the same row id and reports one row removed, which leaves only g2.
        assertEquals(1, db.deleteRecord(r.getRowId()));
        assertEquals(1, db.selectAllRecords().size());

        // a table whose name is part of an existing one ("ScoreKendo") is still created
        db.switchTable("Score");
        // After switchTable the helper reads and writes the new table, whose ids start again at 1.
        assertEquals(1, db.insertRecord(record("g3", "E", "F", "2024/01/04 10:00")));
        assertEquals("g3", db.selectAllRecords().get(0).gameName);
    }

    /** A card, a game and a match read back what toMap wrote, and whole numbers a store gives back as Long. */
    @Test
    public void cardsGamesAndMatchesReadTheirMaps() {
        Card card = new Card();
        // parseKind turns the mark text into the Mark enum; this one is expected to give Mark.m.
        card.parseKind("メ");
        card.attack = 1.5f;
        card.position.time = 2.5f;
        Card copy = new Card();
        // loadFrom reads back exactly the keys toMap wrote, so kind, attack and the nested
        // position time all survive.
        copy.loadFrom(card.toMap());
        assertEquals(Mark.m, copy.kind);
        assertEquals(1.5f, copy.attack, 0f);
        assertEquals(2.5f, copy.position.time, 0f);

        // In the map, "at" at the top level holds attack and "at" inside the nested "vl" map holds
        // position.time. Replacing them with 2L and 3L must still give 2.0 and 3.0.
        Map<String, Object> stored = card.toMap();
        stored.put("at", 2L);
        ((Map<String, Object>) stored.get("vl")).put("at", 3L);
        copy.loadFrom(stored);
        assertEquals(2f, copy.attack, 0f);
        assertEquals(3f, copy.position.time, 0f);

        // Game.loadFromMap also accepts a Long duration: 90L reads as 90.0.
        Map<String, Object> game = new Game().toMap();
        game.put("duration", 90L);
        Game g = new Game();
        g.loadFromMap(game);
        assertEquals(90.0, g.duration, 0.0);

        // The document carries nothing but a "reviews" map, so loadFromMap has to cope with every
        // other key being absent. It still sets analyzed from reviews.analyzed.
        Map<String, Object> reviews = new HashMap<>();
        reviews.put("analyzed", true);
        Map<String, Object> doc = new HashMap<>();
        doc.put("reviews", reviews);
        Match2 match = new Match2();
        match.loadFromMap(doc);
        assertTrue(match.analyzed);
    }

    @Test
    public void teamResultsInResultDatabase() {
        ResultDatabase db = new ResultDatabase(context);
        assertEquals(1, db.insertRecord(record("g1", "A", "B", "2024/01/05 10:00")));
        assertEquals(2, db.insertRecord(record("g2", "C", "D", "2024/01/01 10:00")));
        // The arguments after the sort order are an id, a limit and an offset, and -1 leaves any
        // of them unbounded. DateDesc puts g1 first: it was inserted first but carries the later
        // date, so the sort follows the date and not the row id.
        List<MatchRecord2> byDate = db.selectByQuery(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.DateDesc, -1, 200, 0);
        assertEquals("g1", byDate.get(0).gameName);
        assertEquals(Arrays.asList("コ", "メ", ""), byDate.get(0).scoresB);
        // Limit 1 with offset 1 skips the first row and returns only the second.
        assertEquals(1, db.selectByQuery(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.DateDesc, -1, 1, 1).size());
        // With no sort, 2 selects the row whose id is 2, which is g2.
        assertEquals("g2", db.selectByQuery(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.Not, 2, -1, -1).get(0).gameName);
        assertEquals(2, db.selectBySql(db.sqlSelectAll()).size());
        // a column this table lacks: the error is caught and the list is empty
        assertEquals(0, db.selectByQuery(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, -1, -1).size());

        // selectAll lists g2 first even though its date is earlier, so updating and deleting r
        // acts on g2.
        MatchRecord2 r = db.selectAll().get(0);
        r.gameName = "g2x";
        // share is a boolean field that has to survive updateRecord and come back as true.
        r.share = true;
        assertEquals(1, db.updateRecord(r));
        assertEquals("g2x", db.selectAll().get(0).gameName);
        assertTrue(db.selectAll().get(0).share);
        assertEquals(1, db.deleteById(r.getRowId()));
        // Deleting an id that does not exist reports 0 rows rather than failing.
        assertEquals(0, db.deleteById(99));
        assertEquals(1, db.selectAll().size());
    }

    @Test
    public void individualMatchesPagedNewestFirst() {
        IndividualMatchDatabase db = new IndividualMatchDatabase(context);
        // The five matches get ids 1 to 5 and creation days 1 to 5, so the id order and the
        // createdAt order agree.
        for (int i = 1; i <= 5; i++) {
            IndividualMatch m = new IndividualMatch();
            m.gameName = "m" + i;
            m.setPlayer("p" + i, BaseMatch.Team.TeamA);
            m.setPlayer("q", BaseMatch.Team.TeamB);
            m.setScore("メコ", BaseMatch.Team.TeamA);
            m.createdAt = "2024/01/0" + i + " 10:00";
            assertEquals(i, db.insert(m));
        }
        // Newest-first with limit 3 and offset 0 gives m5, m4, m3. The next call, with offset 3,
        // gives the remaining two.
        List<IndividualMatch> page1 = db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 3, 0);
        assertEquals(Arrays.asList("m5", "m4", "m3"), Arrays.asList(page1.get(0).gameName, page1.get(1).gameName, page1.get(2).gameName));
        assertEquals(2, db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 3, 3).size());

        // The id argument 2 picks the second insert, m2, and limit 1 with offset 0 returns it
        // alone.
        IndividualMatch one = db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, 2, 1, 0).get(0);
        assertEquals("m2", one.gameName);
        one.gameName = "edited";
        assertEquals(1, db.update(one));
        // fromInputs converts the stored individual match into a Match2. The row id becomes text
        // "2", gameName becomes meta.matchName, and the TeamA player becomes the first game's red
        // player.
        Match2 match = Match2.fromInputs(db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, 2, 1, 0)).get(0);
        assertEquals("2", match.text);
        assertEquals("edited", match.meta.matchName);
        assertEquals("p2", match.games.get(0).redPlayer.label);

        // Removing id 2 leaves four rows; the limit of 100 makes sure none are cut off.
        assertEquals(1, db.deleteById(2));
        assertEquals(4, db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 100, 0).size());
    }

    @Test
    public void clipsByTagAndByPlayer() {
        MovieDbHelper db = new MovieDbHelper(context);
        Game2 g = new Game2();
        g.gameName = "g";
        g.teamAName = "T";
        g.teamBName = "U";
        g.setPlayerName("P", true);
        g.setPlayerName("Q", false);
        g.setScore("メ", true);
        g.setScore("", false);
        g.time = "10";
        g.tag = "v1.mp4";
        // insertGame writes the values the object has at that moment. Reusing g after changing tag
        // and teamAName therefore stores a second, different row.
        db.insertGame(g);
        g.tag = "v2.mp4";
        g.teamAName = "X";
        db.insertGame(g);
        assertEquals(2, db.selectAll().size());
        // The tag is passed as a bind argument to the SQL that buildSelectByTagSql returns, so
        // only the v2.mp4 row matches.
        assertEquals(1, db.selectBySql(db.buildSelectByTagSql(), new String[]{"v2.mp4"}).size());
        // Only the first row still has team T with player P, because the second row's team name
        // was changed to X before it was inserted.
        assertEquals(1, db.selectByPlayer(new String[]{"T", "P", "T", "P"}).size());
        assertEquals(1, db.deleteById(db.selectAll().get(0).getId()));
        assertEquals(1, db.selectAll().size());
    }

    @Test
    public void playersPresetTeamsPlayerInfoAndMocap() {
        PlayerDbHelper players = new PlayerDbHelper(context);
        // insertPlayer returns the new row id, here 1.
        assertEquals(1, players.insertPlayer("Sato", "T", "m", "", "", 170f, 60f, "", ""));
        PlayerData player = players.getAllPlayers().get(0);
        player.playerName = "Suzuki";
        // updatePlayerData finds the row by the id read back in player, so the rename replaces
        // that row rather than adding a new one.
        players.updatePlayerData(player);
        assertEquals("Suzuki", players.getAllPlayers().get(0).playerName);
        players.deletePlayer(player.id);
        assertEquals(0, players.getAllPlayers().size());

        TorneZaDbHelper presets = new TorneZaDbHelper(context);
        // The preset starts with three placeholder names and -1 in each slot of the id list.
        presets.insertTorneZaData(new TorneZa(0, "未設定", new ArrayList<>(Arrays.asList("未設定", "未設定", "未設定")),
                new ArrayList<>(Arrays.asList(-1, -1, -1)), "", ""));
        TorneZa team = presets.getAllPresetTeams().get(0);
        team.teamName = "Team";
        team.playerNames.set(0, "Sato");
        // The team read back carries its stored id. updateTorneZaData reports one row changed, and
        // the new first player name is saved with it.
        assertEquals(1, presets.updateTorneZaData(team));
        assertEquals("Sato", presets.getAllPresetTeams().get(0).playerNames.get(0));

        PlayerInfoDbHelper info = new PlayerInfoDbHelper(context);
        // Raw SQL fills only three columns, so every other column of PlayerInfoKendo takes its
        // default. The two rows are inserted in a single statement.
        info.getWritableDatabase().execSQL("insert into PlayerInfoKendo (playerName, teamName, gameNum) values ('Sato', 'T', 3), ('Ito', 'U', 5)");
        // selectAll lists the second inserted row first.
        assertEquals("Ito", info.selectAll().get(0).playerName);
        // selectByTeam takes the team names as an array; team T matches only the row whose gameNum
        // is 3.
        PlayerStats sato = info.selectByTeam(new String[]{"T"}).get(0);
        assertEquals(3, sato.gameNum);
        info.deleteById(sato.id);
        assertEquals(1, info.selectAll().size());

        MocapDatabaseHelper mocap = new MocapDatabaseHelper(context);
        MocapDatabaseHelper.MocapFileRecord file = new MocapDatabaseHelper.MocapFileRecord();
        file.fileName = "take1.txt";
        mocap.insertMocapFile(file);
        // insertMocapFile returns nothing that is checked, so the row is read directly from the
        // MocapFile table.
        Cursor c = mocap.getReadableDatabase().rawQuery("select fileName from MocapFile", null);
        // The cursor has to be moved to its first row before getString can read from it, and it is
        // closed once the check is done.
        assertTrue(c.moveToFirst());
        assertEquals("take1.txt", c.getString(0));
        c.close();
    }
}
