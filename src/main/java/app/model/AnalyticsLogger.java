/*
 * Sends one Firebase Analytics event named by the event argument. The view, action and label
 * strings go into a Bundle as parameters under those same keys.
 */
package app.model;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static void logEvent(Context context, String view, String event, String action, String label) {
        Bundle params = new Bundle();
        params.putString("view", view);
        params.putString("action", action);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
