/*
 * Drives FireUtil's cloud calls against the Backend that @Before starts, then checks both the
 * answers and CloudData.docs, a map from document paths such as "users/<uid>" to document maps.
 * Every FireUtil call answers through a callback. Each callback puts its value into the one shared
 * result slot, and take() waits for that slot and empties it, so a test takes exactly one answer
 * per call and in call order. The tests cover account configuration, matches and their reviews,
 * bulk upload, private reviews, monthly schedules, the video upload and playback path, account
 * calls and team membership.
 */
package app.model;

import static com.system.cirport.CloudSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.kendo.stats.Match;
import app.kendo.stats.Match2;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.JsonObject;
import com.system.cirport.CirportApplication;
import com.system.cirport.CloudSession;
import com.system.cirport.backend.Backend;
import com.system.cirport.backend.CloudData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FireUtilTest {
    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000, used to space dates a whole number of days
     * apart.
     */
    private static final long DAY = 86400000L;
    /**
     * A null value means no answer has arrived yet. Every callback therefore has to store
     * something non-null, which is why success is stored as "ok" through ok().
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private String uid;

    /**
     * Runs before each test: the backend has to be started before signing in, and uid is read only
     * once the session exists.
     */
    @Before
    public void signIn() throws Exception {
        Backend.start();
        CloudSession.signIn(false);
        uid = FireUtil.getCurrentUserId();
    }

    @SuppressWarnings("unchecked")
    private <T> T take() {
        await(() -> result.get() != null);
        return (T) result.getAndSet(null);
    }

    /**
     * A successful write reports a null exception. Turning that into "ok" lets it fill the slot,
     * and an actual exception is stored as is, so assertEquals shows it.
     */
    private Object ok(Exception e) {
        return e == null ? "ok" : e;
    }

    private String teamId() {
        // Creating a team also adds it to the application's devices list, which later tests read
        // back as the Team tenant.
        return CloudSession.createTeam("Dojo");
    }

    /**
     * Counts every document whose path starts with "<path>/results/". This includes documents
     * stored under a match, so reviews are counted along with the matches.
     */
    private int results(String path) {
        int n = 0;
        for (String key : CloudData.docs.keySet())
            if (key.startsWith(path + "/results/")) n++;
        return n;
    }

    @Test
    public void configSessionTeamsAndEntitlement() {
        CirportApplication app = CirportApplication.getInstance();
        // The members endpoint is the backend URL followed by a fixed path.
        assertEquals(CloudData.backendUrl() + "/team/web/getTeamMembers", app.dataManager.webGetTeamMembers);
        // A freshly signed-in account is of type users, with no subscription and no team members.
        assertEquals(AccountType.users, app.session.info.type);
        assertFalse(app.session.hasActiveSubscription());
        assertFalse(app.session.hasTeamMembers());

        String team = teamId();
        // createTeam leaves exactly one device entry, holding the new team's id as its value and
        // its name.
        assertEquals(1, app.devices.size());
        assertEquals(team, app.devices.get(0).value);
        assertEquals("Dojo", app.devices.get(0).name);

        // Marking the subscription active changes only the stored data. fetchUserConfig has to
        // read the account again before hasActiveSubscription reports it.
        CloudData.setSubscription(uid, "stripe", "active");
        FireUtil.fetchUserConfig((user, e) -> result.set(user));
        UserAccount account = take();
        assertTrue(account.hasActiveSubscription());

        // The invitations object is keyed by team id, and each entry carries a status and the
        // inviting user's id.
        JsonObject data = new com.google.gson.Gson().fromJson("{\"invited\": {\"" + team + "\": {\"status\": \"invited\", \"by\": \"uHanako0002\"}}}", JsonObject.class);
        account.populate(data);
        account.populate(data); // a refresh replaces the invitations
        assertEquals(1, account.invitations.items.size());
    }

    @Test
    public void matchesSavedPagedRewrittenAndDeletedWithTheirReviews() {
        String team = teamId();
        List<String> ids = new ArrayList<>();
        // The five matches are one day apart, so the newest is m4. Even indexes are team matches
        // and odd ones individual, which gives two individual matches (1 and 3).
        for (int i = 0; i < 5; i++) {
            Match2 m = new Match2();
            m.meta.date = new Date(1700000000000L + i * DAY);
            m.meta.title = "m" + i;
            m.meta.matchType = i % 2 == 0 ? Match.MatchType.team : Match.MatchType.individual;
            // The callback receives the new document's reference; its id is kept so it can be
            // compared with what the query returns.
            FireUtil.saveResult(AccountType.teams, team, m, (ref, e) -> result.set(ref));
            ids.add(this.<DocumentReference>take().getId());
        }
        AtomicReference<Object> last = new AtomicReference<>();
        // The callback receives the page, a cursor after its last match, and an error. The cursor
        // is kept so the next call can continue from there.
        FireUtil.queryMatches(AccountType.teams, team, null, null, 3, null, (ms, l, e) -> { last.set(l); result.set(ms); });
        List<Match2> page = take();
        assertEquals(Arrays.asList("m4", "m3", "m2"), Arrays.asList(page.get(0).meta.title, page.get(1).meta.title, page.get(2).meta.title));
        // A loaded match keeps its document id in text, and the source records the signed-in user
        // as the uploader.
        assertEquals(ids.get(4), page.get(0).text);
        assertEquals(uid, page.get(0).meta.source.uploadedBy);
        // Starting after the cursor of the first page returns the two oldest, m1 and m0.
        FireUtil.queryMatches(AccountType.teams, team, last.get(), null, 3, null, (ms, l, e) -> result.set(ms));
        assertEquals(2, this.<List<Match2>>take().size());
        // Filtering by match type counts only the odd-indexed matches, 1 and 3.
        FireUtil.queryMatches(AccountType.teams, team, null, Match.MatchType.individual, 10, null, (ms, l, e) -> result.set(ms));
        assertEquals(2, this.<List<Match2>>take().size());

        Match2 m4 = page.get(0);
        m4.meta.title = "m4 changed";
        // updateMatch writes to the document that m4.text names, so the newest-first query shows
        // the new title.
        FireUtil.updateMatch(AccountType.teams, team, m4, (o, e) -> result.set(ok(e)));
        assertEquals("ok", take());
        FireUtil.queryMatches(AccountType.teams, team, null, null, 1, null, (ms, l, e) -> result.set(ms));
        assertEquals("m4 changed", this.<List<Match2>>take().get(0).meta.title);

        Review review = new Review();
        review.comment.content = "good men";
        review.meta.createdBy = uid;
        FireUtil.saveReviewsTransaction(AccountType.teams, team, m4, Collections.singletonList(review), e -> result.set(ok(e)));
        assertEquals("ok", take());
        FireUtil.queryReviews(AccountType.teams, team, m4.text, null, null, null, (rs, l, e) -> result.set(rs));
        // The reviews read back are put into participants before deleteMatch. The count falls from
        // 6 (five matches plus one review) to 4, so both the match and its review are removed.
        m4.participants = new ArrayList<>(this.<List<Review>>take());
        assertEquals(6, results("teams/" + team));
        FireUtil.deleteMatch(AccountType.teams, team, m4, e -> result.set(ok(e)));
        assertEquals("ok", take());
        assertEquals(4, results("teams/" + team));

        // A match with no document id yet is created together with its review.
        Match2 fresh = new Match2();
        // Dated nine days after the first match, this one is the newest, so a newest-first query
        // with limit 1 returns it. Its text then holds the id that the transaction gave it.
        fresh.meta.date = new Date(1700000000000L + 9 * DAY);
        fresh.meta.title = "m9 new";
        Review first = new Review();
        first.comment.content = "first";
        first.meta.createdBy = uid;
        FireUtil.saveReviewsTransaction(AccountType.teams, team, fresh, Collections.singletonList(first), e -> result.set(ok(e)));
        assertEquals("ok", take());
        FireUtil.queryMatches(AccountType.teams, team, null, null, 1, null, (ms, l, e) -> result.set(ms));
        Match2 stored = this.<List<Match2>>take().get(0);
        assertEquals("m9 new", stored.meta.title);
        FireUtil.queryReviews(AccountType.teams, team, stored.text, null, null, null, (rs, l, e) -> result.set(rs));
        assertEquals("first", this.<List<Review>>take().get(0).comment.content);
    }

    @Test
    public void bulkUploadWritesEveryMatch() {
        List<Match2> bulk = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Match2 m = new Match2();
            m.meta.title = "b" + i;
            bulk.add(m);
        }
        // One callback answers for the whole list, and afterwards the user's results hold all five
        // matches.
        FireUtil.saveMatchesRecursive(AccountType.users, uid, bulk, 0, 2, 0, 3, e -> result.set(ok(e)));
        assertEquals("ok", take());
        assertEquals(5, results("users/" + uid));
    }

    @Test
    public void reviewsOfOthersStayHiddenWhenPrivate() {
        String team = teamId();
        Match2 match = new Match2();
        match.meta.date = new Date();
        FireUtil.saveResult(AccountType.teams, team, match, (ref, e) -> result.set(ref));
        // The reviews are saved under the match document that text names, so the id has to be set
        // before the transaction.
        match.text = this.<DocumentReference>take().getId();

        Review mine = new Review();
        mine.comment.content = "mine, private";
        mine.meta.isPrivate = true;
        mine.meta.createdBy = uid;
        Review others = new Review();
        others.comment.content = "others, private";
        others.meta.isPrivate = true;
        others.meta.createdBy = "uHanako0002";
        Review open = new Review();
        open.comment.content = "others, public";
        open.meta.createdBy = "uHanako0002";
        open.meta.isPrivate = false;
        // Three reviews: the user's own private review, another user's private review, and another
        // user's public review.
        FireUtil.saveReviewsTransaction(AccountType.teams, team, match, Arrays.asList(mine, others, open), e -> result.set(ok(e)));
        assertEquals("ok", take());

        FireUtil.queryReviews(AccountType.teams, team, match.text, null, null, null, (rs, l, e) -> result.set(rs));
        List<Review> shown = take();
        // Only the other user's private review is left out, so two of the three come back.
        assertEquals(2, shown.size());
        for (Review r : shown) assertFalse(r.comment.content.equals("others, private"));

        // Deleting one of the shown reviews leaves one, as the next query confirms.
        FireUtil.deleteReviewsTransaction(AccountType.teams, team, match, Collections.singletonList(shown.get(0)), e -> result.set(ok(e)));
        assertEquals("ok", take());
        FireUtil.queryReviews(AccountType.teams, team, match.text, null, null, null, (rs, l, e) -> result.set(rs));
        assertEquals(1, this.<List<Review>>take().size());
    }

    @Test
    public void schedulesOfAMonth() {
        String team = teamId();
        Schedule s = new Schedule();
        s.title = "keiko";
        // The period runs 40 days from its start, and the reminder is 30 minutes.
        s.period = new Schedule.DateRange(new Date(1700000000000L), new Date(1700000000000L + 40 * DAY));
        s.reminders.add(new Schedule.Reminder("30", 30));
        FireUtil.saveScheduleDocument(AccountType.teams, team, s, (ref, e) -> result.set(ref));
        String id = this.<DocumentReference>take().getId();

        // Day 35 lies inside the 40-day period, so the month containing it lists the schedule.
        FireUtil.querySchedulesForMonth(AccountType.teams, team, new Date(1700000000000L + 35 * DAY), (list, e) -> result.set(list));
        List<Schedule> month = take();
        assertEquals(1, month.size());
        assertEquals(id, month.get(0).eventId);
        assertEquals("keiko", month.get(0).title);
        assertEquals(30, month.get(0).reminders.get(0).minutes); // reminders come back as Long
        // Day 80 is 40 days after the period ends. A month is at most 31 days long, so the month
        // containing day 80 begins after day 49 and cannot overlap the period.
        FireUtil.querySchedulesForMonth(AccountType.teams, team, new Date(1700000000000L + 80 * DAY), (list, e) -> result.set(list));
        assertEquals(0, this.<List<Schedule>>take().size());

        FireUtil.deleteSchedule(AccountType.teams, team, month.get(0), e -> result.set(ok(e)));
        assertEquals("ok", take());
        // After deleting, even the month of the period's first day is empty.
        FireUtil.querySchedulesForMonth(AccountType.teams, team, new Date(1700000000000L), (list, e) -> result.set(list));
        assertEquals(0, this.<List<Schedule>>take().size());
    }

    @Test
    public void videoUploadedListedPlayedAndDeleted() throws Exception {
        String team = teamId();
        // The tenant is the device entry that teamId() just created; the video calls take it in
        // place of a team id.
        Team tenant = CirportApplication.getInstance().devices.get(0);
        RemoteConfig config = CirportApplication.getInstance().dataManager;
        DocumentReference queue = FireUtil.getTranscodeQueue();
        Video video = new Video();
        video.title = "shiai";
        video.date = new Date();
        video.duration = 12.5;
        video.extension = "mp4";
        // The video record is written into the transcode queue document for this team before any
        // file is uploaded.
        FireUtil.writeVideoRecord(queue, team, video, (ref, e) -> result.set(ok(e)));
        assertEquals("ok", take());

        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[4321]);
        // The upload goes to the config's queue bucket, at a path built from the queue document's
        // id and the extension. The success listener reports the number of bytes sent, 4321.
        UploadTask upload = FireUtil.uploadFile(Uri.fromFile(file), config.queBucket, config.buildPath(queue.getId(), "mp4"));
        upload.addOnSuccessListener(snapshot -> result.set(snapshot.getBytesTransferred()));
        assertEquals(4321L, (long) this.<Long>take());
        // Processing the queue is what turns the uploaded file into a listed video. queryVideos
        // would find nothing without it.
        Backend.processQueue();

        FireUtil.queryVideos(AccountType.teams, team, null, 200, (vs, l, e) -> result.set(vs));
        List<Video> videos = take();
        assertEquals(1, videos.size());
        assertEquals("shiai", videos.get(0).title);

        FireUtil.fetchVideoLink(tenant, videos.get(0).text, (json, e) -> result.set(json));
        // The link answer's "url" points to a playlist. Its first line that does not start with
        // "#" names a segment, which is resolved against the playlist's URL.
        String url = this.<JsonObject>take().get("url").getAsString();
        String playlist = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string();
        String segment = playlist.lines().filter(line -> !line.startsWith("#")).findFirst().get();
        // The segment holds the whole upload, so its length equals the 4321 bytes written to the
        // temporary file.
        assertEquals(4321, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(okhttp3.HttpUrl.get(url).resolve(segment)).build()).execute().body().bytes().length);

        CirportApplication.getInstance().dataManager = null; // the config has not loaded yet
        FireUtil.deleteTeamVideo(tenant, videos.get(0).text, (json, e) -> result.set(json));
        FireUtil.fetchVideoLink(tenant, videos.get(0).text, (json, e) -> result.set(json));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no config, neither call answers: after the main looper has run everything it had
        // queued, the slot is still empty.
        assertNull(result.get());
        CirportApplication.getInstance().dataManager = config;

        FireUtil.deleteTeamVideo(tenant, videos.get(0).text, (json, e) -> result.set(json));
        // The delete answer is a JSON object that contains a "url" key.
        assertTrue(this.<JsonObject>take().has("url"));

        Video whole = new Video(); // a whole number comes back from the store as Long
        // The duration is read from the nested "meta" map.
        whole.updateFromMap(Collections.singletonMap("meta", Collections.singletonMap("duration", 90L)));
        assertEquals(90.0, whole.duration, 0.0);

        FireUtil.queryVideos(AccountType.teams, team, null, 200, (vs, l, e) -> result.set(vs));
        assertEquals(0, this.<List<Video>>take().size());
    }

    @Test
    public void signInCallsThroughTheBackend() {
        FireUtil.checkAccountExists("hanako@example.com", (json, e) -> result.set(json));
        JsonObject known = take();
        // A known email answers exists true and names the provider whose id is "password"; an
        // unknown one answers exists false.
        assertTrue(known.get("exists").getAsBoolean());
        assertEquals("password", known.getAsJsonObject("provider").get("id").getAsString());
        FireUtil.checkAccountExists("nobody@example.com", (json, e) -> result.set(json));
        assertFalse(this.<JsonObject>take().get("exists").getAsBoolean());

        FireUtil.registerDevice(RuntimeEnvironment.getApplication(), (json, e) -> result.set(json));
        assertFalse(this.<JsonObject>take().has("error"));
        // Registering stores one entry in the "devices" map of the user's document.
        assertEquals(1, ((java.util.Map<?, ?>) CloudData.docs.get("users/" + uid).get("devices")).size());

        FireUtil.updateUserName("Taro Y", (json, e) -> result.set(json));
        assertFalse(this.<JsonObject>take().has("error"));
        // The new name shows in the stored account, looked up by the signed-in user's email.
        assertEquals("Taro Y", CloudData.findAccount("taro@example.com").name);
    }

    @Test
    public void teamMembersListedInvitedAndRemoved() {
        teamId();
        Team team = CirportApplication.getInstance().devices.get(0);
        // Inviting by user id answers with the invited friend's record, including the name.
        FireUtil.inviteTeamMember(team, "uHanako0002", (json, e) -> result.set(json));
        assertEquals("Hanako Suzuki", this.<JsonObject>take().getAsJsonObject("friend").get("name").getAsString());
        // Inviting through the web call by display name answers with the matching user's id.
        FireUtil.webInviteTeamMember(team, "Jiro Tanaka", (json, e) -> result.set(json));
        assertEquals("uJiro0003", this.<JsonObject>take().getAsJsonObject("friend").get("id").getAsString());

        FireUtil.fetchTeamMembers(team, (json, e) -> result.set(json));
        // Three members: the creator and the two invited users.
        assertEquals(3, Member.fromJsonArray(this.<JsonObject>take().getAsJsonArray("members")).size());

        FireUtil.removeTeamMember(team, "uHanako0002", (json, e) -> result.set(json));
        assertFalse(this.<JsonObject>take().has("error"));
        FireUtil.fetchTeamMembers(team, (json, e) -> result.set(json));
        assertEquals(2, this.<JsonObject>take().getAsJsonArray("members").size());

        FireUtil.removeTeamMember(team, uid, (json, e) -> result.set(json));
        // Removing the signed-in creator answers with an "error" key instead of removing them.
        assertTrue(this.<JsonObject>take().has("error"));
    }
}
