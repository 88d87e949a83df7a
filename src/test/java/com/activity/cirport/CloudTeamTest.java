/*
 * Tests team creation and member management against the in-memory backend, driving each screen
 * through its widgets. Writes and list loads finish asynchronously, so every test waits on
 * CloudData.docs, the application's session state or the latest dialog. dialogText and text let
 * outcomes be checked against the app's own string resources. yesOnRow fakes the context-menu
 * choice that removes a member. The last test points the members request at a local HTTP server
 * that answers with an empty body.
 */
package com.activity.cirport;

import static com.system.cirport.CloudSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AccountType;
import app.model.FireUtil;
import app.model.Subscription;
import app.model.Team;

import com.sun.net.httpserver.HttpServer;
import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.CloudSession;
import com.system.cirport.R;
import com.system.cirport.backend.Backend;
import com.system.cirport.backend.CloudData;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Creating a team and managing its members, as the home screen opens these screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudTeamTest {

    static String dialogText() {
        // Returns null when no alert has been shown yet, otherwise the message of the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static String text(int id) {
        // Resolves through the application, so comparisons follow whatever the string resource
        // holds.
        return CirportApplication.getInstance().getString(id);
    }

    /** Long-press menu choice "Yes" on a row, as the list's context menu hands it over. */
    static MenuItem yesOnRow(int position) {
        // Only the position matters to the handler; the view is null and the id 0.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        // The proxy returns "Yes" for getTitle, the row info for getMenuInfo and null for every
        // other method, so any other MenuItem method with a primitive return type would throw if
        // the handler called it.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getTitle") ? "Yes"
                        : method.getName().equals("getMenuInfo") ? info : null);
    }

    @Test
    public void createTeamBecomesTheCurrentTeam() {
        CloudSession.signIn(true);
        CreateTeamActivity activity = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("Hokushin Dojo");
        activity.findViewById(R.id.button_toolbar_right).performClick();
        // Waits for the first document under "teams/", which shows the create request was written.
        await(() -> CloudData.docs.keySet().stream().anyMatch(k -> k.startsWith("teams/")));
        // Moving the main looper clock ten seconds ahead lets delayed posts run, after which the
        // success dialog is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> text(R.string.dialog_create_team_success).equals(dialogText()));

        CirportApplication app = CirportApplication.getInstance();
        // The new team is the only entry in app.devices.
        assertEquals(1, app.devices.size());
        Team team = app.devices.get(0);
        assertEquals("Hokushin Dojo", team.name);
        // Creating a team does not make the session valid. The home screen's selection step is
        // repeated here by storing the team preference and reloading.
        assertFalse(CirportApplication.isSessionValid());
        // the home screen selects it
        AppPreferences.setCloudTeam(app, team.value);
        CloudSession.load();
        // After the reload the session is of team type and carries the new team's value.
        assertEquals(AccountType.teams, app.session.info.type);
        assertEquals(team.value, app.session.info.settings.value);
    }

    @Test
    public void teamListArrivesWithoutADialogWhenTheScreenIsGoneDuringTheWait() {
        CloudSession.signIn(true);
        // The controller is kept so the lifecycle can be driven after the save starts.
        org.robolectric.android.controller.ActivityController<CreateTeamActivity> create =
                Robolectric.buildActivity(CreateTeamActivity.class).setup();
        ((EditText) create.get().findViewById(R.id.editText)).setText("Hokushin Dojo");
        create.get().findViewById(R.id.button_toolbar_right).performClick();
        await(() -> CloudData.docs.keySet().stream().anyMatch(k -> k.startsWith("teams/")));
        // The screen is destroyed after the write but before the delayed step runs.
        create.pause().stop().destroy();                                   // e.g. the screen turned
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The team list still reaches app.devices even though no screen is left.
        await(() -> CirportApplication.getInstance().devices.size() == 1);
        // The latest dialog is still the progress dialog, so no success dialog was shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog); // the wait's, no success
    }

    @Test
    public void tooShortTeamNameIsRefused() {
        CloudSession.signIn(true);
        CreateTeamActivity activity = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("ab");
        activity.findViewById(R.id.button_toolbar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.dialog_team_name_too_short), dialogText());
        assertFalse(CloudData.docs.keySet().stream().anyMatch(k -> k.startsWith("teams/")));
    }

    private static void invite(String teamId, String who, String uid) {
        // A fresh invitation screen is built for each call. The wait ends when the member shows up
        // in the session, and the stored team document is then checked as well.
        TeamMemberInvitationActivity invitation = Robolectric.buildActivity(TeamMemberInvitationActivity.class).setup().get();
        ((EditText) invitation.findViewById(R.id.editText)).setText(who);
        invitation.findViewById(R.id.button_toolbar_right).performClick();
        await(() -> CirportApplication.getInstance().session.info.settings.members.stream().anyMatch(m -> m.value.equals(uid)));
        assertEquals(text(R.string.dialog_invite_success), dialogText());
        assertTrue(((Map<?, ?>) CloudData.docs.get("teams/" + teamId).get("members")).containsKey(uid));
    }

    @Test
    public void membersListedInvitedByNameAndIdAndRemoved() throws Exception {
        Backend.start();
        CloudSession.signIn(true);
        String teamId = CloudSession.createTeam("Dojo");
        CirportApplication app = CirportApplication.getInstance();

        TeamMemberActivity members = Robolectric.buildActivity(TeamMemberActivity.class).setup().get();
        ListView list = members.findViewById(R.id.listView_team_list);
        // A new team lists one member before any invitation.
        await(() -> list.getAdapter().getCount() == 1);
        members.findViewById(R.id.button_add).performClick();
        // The add button only starts the invitation screen; invite builds its own instance.
        assertEquals(TeamMemberInvitationActivity.class.getName(),
                shadowOf(members).getNextStartedActivity().getComponent().getClassName());

        invite(teamId, "Hanako Suzuki", "uHanako0002");      // subscribed: by name
        // Replacing the subscription between the two invites changes how the second one is
        // resolved.
        app.session.subscription = new Subscription();      // lapsed, no team plan: by id
        invite(teamId, "uJiro0003", "uJiro0003");

        // A new screen is built so its list loads all three members.
        members = Robolectric.buildActivity(TeamMemberActivity.class).setup().get();
        ListView list2 = members.findViewById(R.id.listView_team_list);
        await(() -> list2.getAdapter().getCount() == 3);
        // The row is found by the order of the session's member list, on the assumption that the
        // adapter shows members in that order.
        int hanako = -1;
        for (int i = 0; i < 3; i++)
            if (app.session.info.settings.members.get(i).value.equals("uHanako0002")) hanako = i;
        members.onContextItemSelected(yesOnRow(hanako));
        // The removal shows both in the list and in the stored team document.
        await(() -> list2.getAdapter().getCount() == 2);
        assertFalse(((Map<?, ?>) CloudData.docs.get("teams/" + teamId).get("members")).containsKey("uHanako0002"));
    }

    @Test
    public void emptyBackendAnswerIsALoadError() throws Exception {
        CloudSession.signIn(true);
        CloudSession.createTeam("Dojo");
        // Port 0 lets the system pick a free port, and the handler answers 200 with a length of
        // -1, which sends no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        try {
            // Points the members request at this server.
            CirportApplication.getInstance().dataManager.webGetTeamMembers = "http://127.0.0.1:" + empty.getAddress().getPort() + "/members";
            Robolectric.buildActivity(TeamMemberActivity.class).setup();
            await(() -> text(R.string.dialog_load_error).equals(dialogText()));
        } finally {
            // The server is stopped in finally so its port is released even if the wait fails.
            empty.stop(0);
        }
    }
}
