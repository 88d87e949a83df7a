/*
 * Hands a message to whichever installed app handles mailto links, with the subject and body
 * filled in.
 */
package com.system.cirport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the mail app with a message to the given address.
 */
public class MailSender
{
    public static void sendMail(Context context, String to, String subject, String body)
    {
        // ACTION_SENDTO with a mailto Uri limits the choice to mail apps; the address is appended
        // without encoding.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app installed the failure is only logged and the user sees nothing.
            Log.e("MailSender", e.toString());
        }
    }
}
