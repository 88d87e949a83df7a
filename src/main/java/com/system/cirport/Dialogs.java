/*
 * Shows the app's alert dialogs, each a fixed string resource with an OK button. Each public
 * method is a one-line wrapper over builder, through alert when no listener is needed, so every
 * dialog looks the same and differs only in its message and listeners.
 */
package com.system.cirport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The app's fixed message dialogs.
 */
public class Dialogs
{
    /**
     * Uses the message resource id with the platform OK text; a null positive listener still
     * closes the dialog when OK is tapped.
     */
    private static AlertDialog.Builder builder(Activity activity, int message, DialogInterface.OnClickListener positive)
    {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive);
    }

    /**
     * For dialogs that only inform: no listener, so OK just closes it.
     */
    private static void alert(Activity activity, int message)
    {
        builder(activity, message, null).show();
    }

    public static void showStatsHelp(Activity activity) { alert(activity, R.string.dialog_stats_help); }
    public static void showSubscriptionRequired(Activity activity) { alert(activity, R.string.dialog_subscription_required); }
    public static void showTeamLimitReached(Activity activity) { alert(activity, R.string.dialog_team_limit_reached); }
    public static void showAccessDenied(Activity activity) { alert(activity, R.string.dialog_access_denied); }
    public static void showShareDeniedDialog(Activity activity) { alert(activity, R.string.dialog_share_denied); }
    public static void showLoginRequired(Activity activity) { alert(activity, R.string.dialog_login_required); }
    public static void showMigrationFailed(Activity activity) { alert(activity, R.string.dialog_migration_failed); }
    public static void showMigrationSucceeded(Activity activity) { alert(activity, R.string.dialog_migration_succeeded); }
    public static void showTermsAgreement(Activity activity) { alert(activity, R.string.dialog_terms_agreement); }
    public static void showErrorDialog(Activity activity) { alert(activity, R.string.dialog_error); }
    public static void showActivityErrorDialog(Activity activity) { alert(activity, R.string.dialog_activity_error); }
    public static void showResetError(Activity activity) { alert(activity, R.string.dialog_reset_error); }
    public static void showResetSuccess(Activity activity) { alert(activity, R.string.dialog_reset_success); }
    public static void showAccountError(Activity activity) { alert(activity, R.string.dialog_account_error); }
    public static void showTeamNameTooShort(Activity activity) { alert(activity, R.string.dialog_team_name_too_short); }
    public static void showSessionError(Activity activity) { alert(activity, R.string.dialog_session_error); }
    public static void showCreateTeamError(Activity activity) { alert(activity, R.string.dialog_create_team_error); }
    public static void showCreateTeamSuccess(Activity activity) { alert(activity, R.string.dialog_create_team_success); }
    public static void showLoadErrorDialog(Activity activity) { alert(activity, R.string.dialog_load_error); }
    public static void showRemoveErrorDialog(Activity activity) { alert(activity, R.string.dialog_remove_error); }
    public static void showCannotRemoveDialog(Activity activity) { alert(activity, R.string.dialog_cannot_remove); }
    public static void showInviteErrorDialog(Activity activity) { alert(activity, R.string.dialog_invite_error); }
    public static void showInviteSuccessDialog(Activity activity) { alert(activity, R.string.dialog_invite_success); }
    public static void showDeleteError(Activity activity) { alert(activity, R.string.dialog_delete_error); }
    public static void showPlayError(Activity activity) { alert(activity, R.string.dialog_play_error); }

    /**
     * Adds a Cancel button; the caller's positive listener runs the deletion, and a null negative
     * listener just closes the dialog.
     */
    public static void showDeleteConfirm(Activity activity, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative)
    {
        builder(activity, R.string.dialog_delete_confirm, positive).setNegativeButton(android.R.string.cancel, negative).show();
    }

    /**
     * Shows exactly the delete-confirm dialog, with the same message and buttons.
     */
    public static void showConfirm(Activity activity, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative)
    {
        showDeleteConfirm(activity, positive, negative);
    }

    /**
     * These take a positive listener, so the caller can act after the user dismisses the error
     * with OK.
     */
    public static void showSaveError(Activity activity, DialogInterface.OnClickListener positive) { builder(activity, R.string.dialog_save_error, positive).show(); }
    public static void showError(Activity activity, DialogInterface.OnClickListener positive) { builder(activity, R.string.dialog_error, positive).show(); }
}
