/*
 * Robolectric tests that walk the launcher, the sign-in chain, team switching, the settings menu
 * and migration the way a user would, each screen built from the Intent the previous one started.
 * Before each test a local backend is started and the shared document store in CloudData is reset,
 * and assertions then read that store directly. Results that Android would deliver between screens
 * are handed back by hand with receiveResult, in the order a real stack would unwind. Work that
 * finishes off the main thread is waited for with await; awaitClock also advances the main
 * looper's clock so delayed posts fire. Sign-in state comes either from CloudSession helpers or
 * from going through the account screens.
 */
package com.activity.cirport;

import static com.system.cirport.CloudSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.kendo.stats.IndividualMatch;
import app.kendo.stats.IndividualMatchDatabase;
import app.kendo.stats.LocalDataTest;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.ResultDatabase;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;
import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.CloudSession;
import com.system.cirport.DataSource;
import com.system.cirport.R;
import com.system.cirport.backend.Backend;
import com.system.cirport.backend.CloudData;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {
    /**
     * One application instance shared by every test here; tests read its dataManager and session,
     * and one test overwrites dataManager.checkExists.
     */
    private final CirportApplication app = CirportApplication.getInstance();

    @Before
    public void cloud() throws Exception {
        // The backend is started before the store is reset, and both happen before each test, so
        // assertions such as a single registered device never see documents written by an earlier
        // test.
        Backend.start();
        CloudData.reset();
    }

    /** Runs the main looper (its clock too, for delayed posts) until the condition holds. */
    private static void awaitClock(java.util.function.BooleanSupplier done) {
        // Fifteen seconds of wall time is the budget. Each pass moves the looper clock by 100 ms
        // so postDelayed work comes due, then sleeps 5 ms so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(5); } catch (InterruptedException e) { return; }
        }
        // The condition is checked once more after the loop, so a condition that became true on
        // the last pass still passes, and a real timeout fails with the message "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A screen on BaseActivity that keeps what the keyboard hooks last heard: -1 nothing, 0 hidden, else its height. */
    public static class KeyboardScreen extends app.activity.BaseActivity {
        /**
         * Starts at -1 so a test can tell "no hook called yet" from "hidden" (0).
         */
        int keyboard = -1;

        @Override
        protected void onCreate(android.os.Bundle saved) {
            super.onCreate(saved);
            setContentView(new EditText(this));
        }

        @Override
        protected void onKeyboardShown(int height) { keyboard = height; }

        @Override
        protected void onKeyboardHidden() { keyboard = 0; }
    }

    @Test
    public void aScreenHearsTheKeyboardOpenAndClose() {
        KeyboardScreen screen = Robolectric.buildActivity(KeyboardScreen.class).setup().get();
        View content = screen.findViewById(android.R.id.content);
        // At full height the first layout pass already reports the keyboard as hidden, so 0 is
        // expected even though it was never shown.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, screen.keyboard);
        // the keyboard opens and takes 300 px off the bottom of the content
        content.layout(content.getLeft(), content.getTop(), content.getRight(), content.getBottom() - 300);
        // A second layout pass with the bottom 300 px lower makes the hook report a keyboard
        // height of exactly 300.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(300, screen.keyboard);
    }

    /** The launcher as Android starts it, with its load chain finished. */
    private ActivityController<MainActivity> home() {
        // setup() runs create, start and resume. The await then waits until the application has a
        // dataManager and the latest dialog (the load progress) is no longer showing, so tests
        // start from a settled home screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> app.dataManager != null && !ShadowDialog.getLatestDialog().isShowing());  // the progress dialog
        return home;
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false. The id must exist in
        // the activity's layout.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The last started Intent with its request code (Robolectric logs each start in two lists: both are taken). */
    private static ShadowActivity.IntentForResult started(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Both queues are popped together, so a later call never picks up a stale entry left in
        // the other list. The IntentForResult is returned for its request code.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        // The target is compared by fully qualified class name of the Intent's component.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return started;
    }

    private static Intent next(Activity a, Class<?> expected) {
        return started(a, expected).intent;
    }

    private static Intent click(Activity a, int id, Class<?> expected) {
        // performClick starts the next screen synchronously, so it is already queued when next()
        // pops it.
        a.findViewById(id).performClick();
        return next(a, expected);
    }

    private static Intent drawer(Activity a, int item, Class<?> expected) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // performIdentifierAction with flags 0 runs the item's selection listener just as a tap in
        // the drawer would.
        nav.getMenu().performIdentifierAction(item, 0);
        return next(a, expected);
    }

    private static String latestDialog() {
        // Reads only the most recent alert dialog; earlier alerts are ignored. This assumes the
        // latest one has a message.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getMessage().toString();
    }

    /** The account screen, the e-mail step and the password step, as a user goes through them. */
    private ActivityController<UserAccountPasswordActivity> toPasswordStep(MainActivity main, String email,
            ActivityController<UserAccountActivity>[] account, ActivityController<UserAccountEmailActivity>[] mail) {
        // account and mail act as out-parameters: the caller keeps the earlier controllers even
        // when this method returns null, and signInThroughScreens needs them to hand results back.
        account[0] = Robolectric.buildActivity(UserAccountActivity.class, click(main, R.id.button_login, UserAccountActivity.class)).setup();
        UserAccountActivity acc = account[0].get();
        acc.findViewById(R.id.switchButton_agree_terms).performClick();          // accept the terms
        acc.findViewById(R.id.button_user_account_login).performClick();
        ShadowActivity.IntentForResult forMail = started(acc, UserAccountEmailActivity.class);
        // The email step is started for result with request code 1; the password step below uses
        // 0.
        assertEquals(1, forMail.requestCode);
        mail[0] = Robolectric.buildActivity(UserAccountEmailActivity.class, forMail.intent).setup();
        UserAccountEmailActivity m = mail[0].get();
        ((EditText) m.findViewById(R.id.editText)).setText(email);
        m.findViewById(R.id.button_toolbar_right).performClick();
        // Three outcomes end the wait: a started password screen (the address is known), the
        // user-not-found hint, or the generic error.
        await(() -> shadowOf(m).peekNextStartedActivity() != null || shown(m, R.id.textView_user_not_found) || shown(m, R.id.textView_error));
        // Null means no password screen was started; callers then inspect mail[0] for the hint or
        // the error.
        if (shadowOf(m).peekNextStartedActivity() == null) return null;
        ShadowActivity.IntentForResult forPassword = started(m, UserAccountPasswordActivity.class);
        assertEquals(0, forPassword.requestCode);
        return Robolectric.buildActivity(UserAccountPasswordActivity.class, forPassword.intent).setup();
    }

    /** Signs in with taro's password through the screens and hands the results back as Android does. */
    @SuppressWarnings("unchecked")
    private UserAccountActivity signInThroughScreens(MainActivity main) {
        // Generic arrays can only be created raw, which is why the method suppresses unchecked
        // warnings.
        ActivityController<UserAccountActivity>[] account = new ActivityController[1];
        ActivityController<UserAccountEmailActivity>[] mail = new ActivityController[1];
        UserAccountPasswordActivity password = toPasswordStep(main, CloudSession.EMAIL, account, mail).get();
        ((EditText) password.findViewById(R.id.editText)).setText(CloudSession.PASSWORD);
        password.findViewById(R.id.button_toolbar_right).performClick();
        // The password screen finishes only after the sign-in request returns, so it is awaited
        // before its result code is read.
        await(password::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());

        UserAccountEmailActivity m = mail[0].get();
        // RESULT_OK is handed back to the email screen as Android would after the password step
        // finishes. In response the email screen finishes itself with RESULT_OK, as the next two
        // assertions check.
        shadowOf(m).receiveResult(password.getIntent(), Activity.RESULT_OK, null);
        assertTrue(m.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());

        UserAccountActivity acc = account[0].get();
        // The same hand-back one level up ends the chain. The account screen is returned still
        // running, so callers can watch what it does next.
        shadowOf(acc).receiveResult(m.getIntent(), Activity.RESULT_OK, null);
        return acc;
    }

    @Test
    public void appStartsSignedOutWithLoginAndContact() {
        MainActivity main = home().get();
        // Signed out, the home screen shows the info block, login and contact, and hides the match
        // row and the drawer button.
        assertTrue(shown(main, R.id.linearLayout_info));
        assertTrue(shown(main, R.id.button_login));
        assertTrue(shown(main, R.id.button_form));
        assertFalse(shown(main, R.id.linearLayout_button_row_match));
        assertFalse(shown(main, R.id.button_toolbar_left));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
                click(main, R.id.button_toolbar_right, UpdateActivity.class)).setup().get();
        // The update screen shows the app's version name and code in its version label.
        assertEquals("バージョン 1.0 (1)", ((TextView) update.findViewById(R.id.textView_version)).getText().toString());
    }

    @Test
    public void signInWithoutSubscriptionIsSignedOutAgainWithTheAppsMessage() {
        ActivityController<MainActivity> home = home();
        UserAccountActivity account = signInThroughScreens(home.get());
        // Home is paused while the account screen is on top, so the resume below makes it re-read
        // the sign-in state, as returning to it would.
        home.pause();
        // The sign-out is posted to the main looper, so the looper's clock must move as well;
        // plain await would not run delayed posts.
        awaitClock(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        // Without a subscription the account screen shows the terms-agreement string and offers
        // login again.
        assertEquals(account.getString(R.string.dialog_terms_agreement), latestDialog());
        assertTrue(shown(account, R.id.button_user_account_login));

        home.resume();
        assertTrue(shown(home.get(), R.id.button_login));
        assertFalse(shown(home.get(), R.id.linearLayout_button_row_match));
    }

    @Test
    public void signInWithSubscriptionShowsTheRowsAndTheDrawer() {
        // The subscription document is written before any screen is built, so the sign-in check
        // sees an active subscription.
        CloudData.setSubscription("uTaro0001", "stripe", "active");
        ActivityController<MainActivity> home = home();
        UserAccountActivity account = signInThroughScreens(home.get());
        home.pause();
        // Once the account screen shows the user card, the sign-in and the profile load have
        // completed.
        awaitClock(() -> shown(account, R.id.cardView_user_account_user_info));
        assertEquals("taro@example.com", ((TextView) account.findViewById(R.id.textView_user_account_email)).getText().toString());
        assertEquals("Taro Yamada", ((TextView) account.findViewById(R.id.textView_user_account_name)).getText().toString());
        assertNotNull(CloudData.docs.get("users/uTaro0001").get("devices"));
        // Signing in registers exactly one entry under the user document's devices map.
        assertEquals(1, ((java.util.Map<?, ?>) CloudData.docs.get("users/uTaro0001").get("devices")).size());

        home.resume();
        MainActivity main = home.get();
        // With an active subscription the info block is hidden and all three button rows are
        // shown.
        assertFalse(shown(main, R.id.linearLayout_info));
        for (int row : new int[] {R.id.linearLayout_button_row_match, R.id.linearLayout_button_row_analytics, R.id.linearLayout_button_row_share})
            assertTrue(shown(main, row));
        main.findViewById(R.id.button_toolbar_left).performClick();
        // One second of looper time lets the drawer's open animation run its posted steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();                               // the next frame ends the slide
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Idle once more so work posted by the drawn frame runs before the drawer state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wrongPasswordShowsItsHint() {
        ActivityController<UserAccountActivity>[] account = new ActivityController[1];
        ActivityController<UserAccountEmailActivity>[] mail = new ActivityController[1];
        UserAccountPasswordActivity password = toPasswordStep(home().get(), CloudSession.EMAIL, account, mail).get();
        ((EditText) password.findViewById(R.id.editText)).setText("men-kote-2");
        password.findViewById(R.id.button_toolbar_right).performClick();
        // A wrong password shows its own hint rather than the generic error, keeps the screen open
        // and leaves nobody signed in.
        await(() -> shown(password, R.id.textView_wrong_password));
        assertFalse(shown(password, R.id.textView_error));
        assertFalse(password.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unknownEmailShowsTheServersMessage() {
        ActivityController<UserAccountActivity>[] account = new ActivityController[1];
        ActivityController<UserAccountEmailActivity>[] mail = new ActivityController[1];
        // An unknown address starts no password screen, so the helper returns null and the email
        // screen stays open.
        assertNull(toPasswordStep(home().get(), "nobody@example.com", account, mail));
        UserAccountEmailActivity m = mail[0].get();
        assertTrue(shown(m, R.id.textView_user_not_found));
        // The hint's text is compared word for word with the message the backend returns for an
        // unregistered address.
        assertEquals("このメールアドレスで登録されたアカウントはありません。",
                ((TextView) m.findViewById(R.id.textView_user_not_found)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBackendAnswerThatIsNoJsonShowsTheError() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back from getAddress().
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 503 with a plain-text body, so anything that tries to parse the reply
        // as JSON fails.
        down.createContext("/", exchange -> {
            byte[] body = "Service Unavailable".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        down.start();
        try {
            MainActivity main = home().get();
            // The existence check URL is pointed at this server only after home() returns, because
            // dataManager is set during the load chain.
            app.dataManager.checkExists = "http://127.0.0.1:" + down.getAddress().getPort() + "/signIn/checkExists";
            ActivityController<UserAccountActivity>[] account = new ActivityController[1];
            ActivityController<UserAccountEmailActivity>[] mail = new ActivityController[1];
            assertNull(toPasswordStep(main, CloudSession.EMAIL, account, mail));
            // The unparsable reply ends on the email screen's generic error, not on the not-found
            // hint.
            assertTrue(shown(mail[0].get(), R.id.textView_error));
        } finally {
            // stop(0) in finally frees the port at once, even when an assertion above fails.
            down.stop(0);
        }
    }

    @Test
    public void loginWithoutAcceptingTheTermsOpensNothing() {
        MainActivity main = home().get();
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                click(main, R.id.button_login, UserAccountActivity.class)).setup().get();
        // The terms switch is never tapped, so the login button must start nothing.
        account.findViewById(R.id.button_user_account_login).performClick();
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void everyButtonOpensItsDeviceScreen() {
        // signIn(true) signs in with a subscription; the test that passes false checks the
        // unsubscribed case.
        CloudSession.signIn(true);
        MainActivity main = home().get();
        // A fresh install defaults to the device as its data source, so each button below opens
        // the device variant of its screen.
        assertEquals(DataSource.device, AppPreferences.getDataSource(main));
        click(main, R.id.individual_match, IndividualMatchActivity.class);
        click(main, R.id.team_match, RecActivity.class);
        click(main, R.id.individual_match_list, IndividualMatchListActivity.class);
        click(main, R.id.team_match_list, ScoreKendoReadingListActivity.class);
        // Player and team analytics open the same list screen; only the "Mode" extra tells them
        // apart.
        assertEquals("Player", click(main, R.id.analytics_player, TeamListActivity.class).getStringExtra("Mode"));
        assertEquals("Team", click(main, R.id.analytics_team, TeamListActivity.class).getStringExtra("Mode"));
        click(main, R.id.button_toolbar_right, UpdateActivity.class);
        click(main, R.id.button_toolbar_right2, QuestionsActivity.class);
        main.findViewById(R.id.share_schedule).performClick();                      // a personal account shares nothing
        assertEquals(main.getString(R.string.dialog_share_denied), latestDialog());

        // The drawer button is tapped before the drawer items are selected, as a user would open
        // it first.
        main.findViewById(R.id.button_toolbar_left).performClick();
        drawer(main, R.id.nav_account, UserAccountActivity.class);
        drawer(main, R.id.nav_setting, TeamCreateAndEditMenuActivity.class);
        drawer(main, R.id.nav_create_team, CreateTeamActivity.class);
        drawer(main, R.id.nav_info, UpdateActivity.class);
        drawer(main, R.id.nav_usage, HelpActivity.class);
    }

    @Test
    public void everyButtonOpensItsCloudScreenAndTheTeamSwitches() {
        CloudSession.signIn(true);
        CloudSession.createTeam("Dojo");
        // The data source is set before home is built, so the launcher picks the cloud screens and
        // the team title on create.
        AppPreferences.setDataSource(app, DataSource.cloud);
        MainActivity main = home().get();
        assertEquals("Dojo", ((TextView) main.findViewById(R.id.textView_toolbar_title)).getText().toString());
        click(main, R.id.team_match, TeamMatchActivity.class);
        click(main, R.id.individual_match_list, IndividualMatchListActivityCloud.class);
        click(main, R.id.team_match_list, TeamMatchListActivity.class);
        click(main, R.id.share_schedule, ScheduleListActivity.class);
        click(main, R.id.share_video, VideoListActivity.class);

        main.findViewById(R.id.button_toolbar_left).performClick();
        drawer(main, R.id.nav_team_members, TeamMemberActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The switch entry is selected directly instead of through drawer(), because its request
        // code is checked below.
        nav.getMenu().performIdentifierAction(R.id.nav_switch_team, 0);
        ShadowActivity.IntentForResult forTeam = started(main, SelectTeamActivity.class);
        // Team selection is started for result with request code 500.
        assertEquals(500, forTeam.requestCode);

        // position 0 is the personal account, 1 the team
        for (int position : new int[] {0, 1}) {
            // A fresh selection screen is built from the same Intent on each pass, and its list
            // holds two entries: the personal account and the one team.
            SelectTeamActivity select = Robolectric.buildActivity(SelectTeamActivity.class, forTeam.intent).setup().get();
            ListView list = select.findViewById(R.id.listView_select_team);
            assertEquals(2, list.getAdapter().getCount());
            list.performItemClick(list.getChildAt(position), position, position);
            assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
            // The selection screen's result Intent goes back to home, which then retitles its
            // toolbar with either the personal account's name or the team's name.
            shadowOf(main).receiveResult(forTeam.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
            assertEquals(position == 0 ? "Taro Yamada" : "Dojo",
                    ((TextView) main.findViewById(R.id.textView_toolbar_title)).getText().toString());
        }
    }

    @Test
    public void contactMailGoesToSupport() {
        MainActivity main = home().get();
        main.findViewById(R.id.button_form).performClick();
        // The contact button starts a SENDTO Intent with a mailto URI; only the action and the URI
        // are checked.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getData().toString());
    }

    @Test
    public void settingsMenuOpensEachEntry() {
        CloudSession.signIn(true);
        MainActivity main = home().get();
        main.findViewById(R.id.button_toolbar_left).performClick();
        TeamCreateAndEditMenuActivity menu = Robolectric.buildActivity(TeamCreateAndEditMenuActivity.class,
                drawer(main, R.id.nav_setting, TeamCreateAndEditMenuActivity.class)).setup().get();
        // Each menu entry starts its own screen; click() pops every start, so the entries do not
        // interfere with each other.
        click(menu, R.id.LinearLayout_menu_team_create_and_edit_new_player, PlayerEditActivity_Demo.class);
        click(menu, R.id.LinearLayout_menu_team_create_and_edit_edit_player, PlayerListActivity.class);
        click(menu, R.id.LinearLayout_menu_team_create_and_edit_edit_team, TorneZaListActivity.class);
        click(menu, R.id.LinearLayout_menu_team_create_and_edit_research, ResearchActivity.class);
        click(menu, R.id.button_setting_app_intro, AppIntroActivity.class);
        CompetitionAdvertisementActivity ad = Robolectric.buildActivity(CompetitionAdvertisementActivity.class,
                click(menu, R.id.LinearLayout_menu_team_create_and_edit_competition, CompetitionAdvertisementActivity.class)).setup().get();
        click(menu, R.id.button_setting_questions, QuestionsActivity.class);

        // the competition demo is the web page with its help and intro buttons
        MagicLampActivity demo = Robolectric.buildActivity(MagicLampActivity.class, click(ad, R.id.button_demo, MagicLampActivity.class)).setup().get();
        demo.findViewById(R.id.button_titlebar_right).performClick();
        assertEquals(demo.getString(R.string.magic_lamp_help_message), latestDialog());
        demo.findViewById(R.id.button_titlebar_center_right).performClick();
        // The positive button confirms the intro prompt. The idle then runs the posted start, so
        // next() can find the intro screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(demo, AppIntroActivity.class);
    }

    @Test
    public void migrationUploadsLocalResultsAndSwitchesTheSource() {
        ArrayList<MatchRecord2> team = new ArrayList<>();
        for (int i = 0; i < 850; i++)                                             // more than two batches of 400
            team.add(LocalDataTest.record("g" + i, "A", "B", "2024/01/02 10:00"));
        // insertAll returns true when all 850 team records are stored.
        assertTrue(new ResultDatabase(app).insertAll(team));
        IndividualMatchDatabase individual = new IndividualMatchDatabase(app);
        for (int i = 0; i < 2; i++) {
            IndividualMatch m = new IndividualMatch();
            m.gameName = "m" + i;
            // The two individual matches get the dates 2024/01/01 and 2024/01/02.
            m.createdAt = "2024/01/0" + (i + 1) + " 10:00";
            individual.insert(m);
        }
        CloudSession.signIn(true);
        MainActivity main = home().get();
        // Home shows the migration banner because local results exist while the user is signed in.
        assertTrue(shown(main, R.id.linearLayout_need_migration));
        MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class,
                click(main, R.id.linearLayout_need_migration, MigrationActivity.class)).setup().get();

        migration.findViewById(R.id.button_migration_team).performClick();
        // The team upload runs in the background; the preference flag is set once it completes,
        // and the success dialog follows.
        await(() -> AppPreferences.isTeamUploaded(migration));
        assertEquals(main.getString(R.string.dialog_migration_succeeded), latestDialog());
        migration.findViewById(R.id.button_migration_individual).performClick();
        await(() -> AppPreferences.isIndividualUploaded(migration));
        // The range "results/" to "results0" covers every key under the results prefix, because
        // '0' is the character right after '/'. 850 team records plus 2 individual ones gives 852.
        assertEquals(852, CloudData.docs.subMap("users/uTaro0001/results/", "users/uTaro0001/results0").size());
        // After its upload the team button is disabled, so the same records cannot be sent twice.
        assertFalse(migration.findViewById(R.id.button_migration_team).isEnabled());

        // Switching the source writes cloud to the preferences and relabels the button with its
        // "after" text.
        migration.findViewById(R.id.button_switch_source).performClick();
        assertEquals(DataSource.cloud, AppPreferences.getDataSource(migration));
        assertEquals(migration.getString(R.string.migration_switch_button_after),
                ((TextView) migration.findViewById(R.id.button_switch_source)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void passwordResetMailIsSent() {
        ActivityController<UserAccountActivity>[] account = new ActivityController[1];
        ActivityController<UserAccountEmailActivity>[] mail = new ActivityController[1];
        // A second registered address reaches the password step without signing in.
        UserAccountPasswordActivity password = toPasswordStep(home().get(), "hanako@example.com", account, mail).get();
        password.findViewById(R.id.button_reset).performClick();
        // Idle so the reset callback posted to the main thread shows its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(password.getString(R.string.dialog_reset_success), latestDialog());
    }

    @Test
    public void signOutFromTheAccountScreen() {
        CloudSession.signIn(true);
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        main.findViewById(R.id.button_toolbar_left).performClick();
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                drawer(main, R.id.nav_account, UserAccountActivity.class)).setup().get();
        // The logout button appears only after the account screen has loaded the signed-in user.
        await(() -> shown(account, R.id.button_user_account_logout));
        home.pause();
        account.findViewById(R.id.button_user_account_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out clears both the auth user and the application's session, and brings back
        // login on the account screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(app.session);
        assertTrue(shown(account, R.id.button_user_account_login));
        home.resume();
        // Home is resumed only after the logout, so it re-reads the state and shows login again.
        assertTrue(shown(main, R.id.button_login));
    }
}
