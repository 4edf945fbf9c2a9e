/*
 * Provides helpers the account tests share for driving screens under Robolectric against AppHost's
 * server. loggedOut resets the session, open builds an intent from key/value extras, and type
 * fills fields. next, nextOf and drain consume the shadow application's queue of started
 * activities. toast, dialog and sms poll with AppHost.until, and their assertions fail if the
 * expected state never appears. dialog, clickText, find and texts walk a view tree to locate text.
 * Several tests call drain before an action so that nextOf sees only intents that action starts.
 */
package com.calrefen.ci101.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.util.AppStatusManager;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.widget.LoadingDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Shared steps of the account tests: a logged-out app after its start, typing, waiting for toasts and dialogs. */
class AccountTesting {
    static void loggedOut() throws Exception {
        AppHost.startServer();
        // Clearing the token to "" gives each test a logged-out session; refusal tests assert the
        // token is still "" afterwards.
        ContextUtil.setToken("");
        AppStatusManager.getInstance().setAppStatus(1);
        // Resetting this static field lets officialRegister wait for it to return to null as its
        // sign that loading has finished.
        LoadingDialog.loadingDialog = null;
    }

    /**
     * Extras come as alternating key/value pairs, e.g. ("type", 2, "qq", qq) puts int 2 under
     * "type" and qq under "qq"; an odd count runs past the array.
     */
    static Activity open(Class<? extends Activity> c, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            // Integer and String are tested before Serializable, which both also match, so they
            // get their typed putExtra overloads; values of any other type are skipped silently.
            if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
            else if (v instanceof String) i.putExtra((String) extras[k], (String) v);
            else if (v instanceof java.io.Serializable) i.putExtra((String) extras[k], (java.io.Serializable) v);
        }
        return AppHost.open(i);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Intent next() {
        // Each call removes one intent from the application's queue of started activities and
        // returns null once the queue is empty.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent nextOf(Class<? extends Activity> c) throws Exception {
        // A one-element array holds the match because the lambda can only capture effectively
        // final locals.
        Intent[] found = new Intent[1];
        assertTrue("no " + c.getSimpleName() + " started", AppHost.until(() -> {
            // Intents for other activities are consumed and dropped while searching, so they can't
            // be looked for afterwards.
            for (Intent i; (i = next()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 30000));
        return found[0];
    }

    /**
     * Empties the queue so a following nextOf can't match an intent started by an earlier step.
     */
    static void drain() {
        while (next() != null) ;
    }

    /** Waits for a toast with this text (shown after the call that toasts). */
    static void toast(String text) throws Exception {
        assertTrue("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
                AppHost.until(() -> ShadowToast.showedToast(text), 30000));
        // Resetting after a match means a later call with the same text needs a new toast, not the
        // one just seen.
        ShadowToast.reset();
    }

    /** Waits for a showing dialog that holds this text and returns it. */
    static Dialog dialog(String text) throws Exception {
        assertTrue("no dialog " + text, AppHost.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and it must be showing, with the text anywhere
            // among its descendant TextViews.
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        }, 30000));
        return ShadowDialog.getLatestDialog();
    }

    static void clickText(Dialog d, String text) {
        // The match is on the exact full text, and the depth-first search returns the first
        // TextView that has it.
        View v = find(d.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        v.performClick();
    }

    private static View find(View v, String text) {
        // A TextView's own text is checked before its children, since a TextView can also be a
        // ViewGroup.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Texts are collected in pre-order, parent before children, so texts(...).contains(text)
        // covers every level of the tree.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The SMS code the server "sent" to this phone for this purpose. */
    static String sms(String phone, String type) throws Exception {
        // Codes are keyed by phone and purpose joined with "/", e.g. sms("13900001201", "5") waits
        // for key "13900001201/5".
        assertTrue("no SMS " + type + " to " + phone, AppHost.until(() -> AppHost.server.users.smsCodes.containsKey(phone + "/" + type), 30000));
        return AppHost.server.users.smsCodes.get(phone + "/" + type);
    }
}
