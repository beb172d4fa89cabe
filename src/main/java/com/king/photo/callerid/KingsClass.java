/*
 * Static helpers shared by the app's screens: toasts, a network check and Yes/No dialogs.
 * ExitDialog and DoConsentProcess each get a ready dialog from QuestionDialog, which inflates
 * dialog_rate, fills in the header and message, and wires No to dismiss. Each caller then attaches
 * its own Yes listener, and for consent also replaces the No listener, before calling show. The
 * consent answer is stored in FastSave under ADS_CONSENT_SET and SHOW_NON_PERSONALIZE_ADS. The
 * tests make the device offline by clearing the active network, which is exactly the case isOnline
 * reports as false.
 */
package com.king.photo.callerid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;

public class KingsClass {

    /**
     * Uses LENGTH_SHORT for confirmations; ShowErrorToast uses LENGTH_LONG so errors stay on
     * screen longer.
     */
    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first and yields false.
        NetworkInfo network_info = cm.getActiveNetworkInfo();
        return network_info != null && network_info.isConnected();
    }

    /**
     * Yes finishes the given activity, No only closes the dialog.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        // QuestionDialog has already made No dismiss the dialog, so only Yes needs a listener
        // here.
        final Dialog exit_dialog = QuestionDialog(context, "Exit", "Do you want to exit?");

        exit_dialog.findViewById(R.id.dialog_conform_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before finish keeps the dialog's window from outliving the activity
                // that owns it.
                exit_dialog.dismiss();
                activity.finish();
            }
        });

        exit_dialog.show();
    }

    /**
     * Asks an EEA user whether ads may be personalised. Either answer sets ADS_CONSENT_SET; No
     * also sets SHOW_NON_PERSONALIZE_ADS, so later ad requests ask for non-personalised ads.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        final Dialog consent_dialog = QuestionDialog(context, "Ads Consent",
                "We show ads to keep this app free. May they be personalised to your interests?");

        consent_dialog.findViewById(R.id.dialog_conform_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes writes both keys, so SHOW_NON_PERSONALIZE_ADS is set explicitly to false
                // rather than left at whatever it held.
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                consent_dialog.dismiss();
            }
        });

        // This replaces the dismiss-only listener that QuestionDialog set on No, so this listener
        // has to dismiss the dialog itself.
        consent_dialog.findViewById(R.id.dialog_conform_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                consent_dialog.dismiss();
            }
        });

        consent_dialog.show();
    }

    // The dialog_rate dialog with Yes and No; No closes it unless the caller replaces its listener.
    private static Dialog QuestionDialog(Context context, String header, String message) {
        final Dialog dialog = new Dialog(context, R.style.TransparentBackground);
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Callers find the buttons by dialog_conform_btn_yes and dialog_conform_btn_no, so any
        // layout used here must keep those ids.
        dialog.setContentView(R.layout.dialog_rate);
        // The dialog is not cancelable, so back presses and outside taps are ignored and only a
        // button closes it. The consent dialog therefore waits for an answer.
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).setText(header);
        ((TextView) dialog.findViewById(R.id.dialog_conform_txt_message)).setText(message);
        ((Button) dialog.findViewById(R.id.dialog_conform_btn_yes)).setText("Yes");

        // This is the default No action; callers that need No to do more replace this listener, as
        // DoConsentProcess does.
        Button btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);
        btn_no.setText("No");
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
