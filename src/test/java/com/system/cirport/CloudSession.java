/*
 * Signs the seeded account in and fills the application's shared fields dataManager, session and
 * devices as the home screen does. signIn resets CloudData, waits for a FirebaseAuth user, may
 * record an active subscription, then calls load; createTeam stores the new team as the cloud team
 * and also reloads. Every callback is waited on through await, which pumps the main looper.
 */
package com.system.cirport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.activity.BaseActivity;
import app.model.FireUtil;

import com.google.firebase.auth.FirebaseAuth;
import com.system.cirport.backend.CloudData;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Signs a seeded account in and loads what the home screen loads (config, session, teams)
 * through FireUtil, then lets BaseActivity choose the session as the home screen does.
 */
public class CloudSession {
    public static final String EMAIL = "taro@example.com";
    public static final String PASSWORD = "men-kote-1";

    /**
     * Subclassed only so that load can call updateCurrentSelection on an activity it built.
     */
    public static class Host extends BaseActivity {
        void select() {
            updateCurrentSelection();
        }
    }

    /** Runs the main looper until the condition holds; background work (HTTP) gets its time. */
    public static void await(BooleanSupplier done) {
        // Ten-second deadline; each pass idles the main looper before checking so posted callbacks
        // run, then sleeps so background threads can finish.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void signIn(boolean subscribed) {
        CloudData.reset();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD);
        await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        if (subscribed)
            CloudData.setSubscription(FireUtil.getCurrentUserId(), "stripe", "active");
        load();
    }

    /** The home screen's load chain: config, then the user's session, then the teams. */
    public static void load() {
        CirportApplication app = CirportApplication.getInstance();
        // Cleared first so the await below waits for this load's results rather than passing on
        // values from an earlier load.
        app.dataManager = null;
        app.session = null;
        // Both requests start before the wait so they run together; the error arguments are
        // ignored, so a fetch that hands back null leaves its field null and await fails at its
        // deadline.
        FireUtil.fetchAppConfig((config, e) -> app.dataManager = config);
        FireUtil.fetchUserConfig((user, e) -> app.session = user);
        await(() -> app.dataManager != null && app.session != null);
        boolean[] loaded = {false};
        FireUtil.queryTeamsForUser((teams, e) -> { app.devices = teams; loaded[0] = true; });
        await(() -> loaded[0]);
        Robolectric.buildActivity(Host.class).create().get().select();
    }

    /** Creates a team of the signed-in user and makes it the current one. */
    public static String createTeam(String name) {
        String[] id = {null};
        FireUtil.createTeam(name, (ref, e) -> id[0] = ref.getId());
        await(() -> id[0] != null);
        AppPreferences.setCloudTeam(CirportApplication.getInstance(), id[0]);
        load();
        return id[0];
    }
}
