/*
 * Static helpers that the Robolectric tests call to prepare preferences, start MainActivity, drive
 * its fields and dialogs, and flush the main looper. Settings go to the default SharedPreferences
 * with commit, so they are stored before the activity reads them. Each UI step is followed by
 * idle, so work posted by clicks has run before a test checks the outcome.
 */
package timber.volume.calculator.timbervolumecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the tests: settings stored as the settings screen stores them, MainActivity
 * started as the launcher starts it, fields typed and dialogs answered as a user would.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Stores a list setting whose key and value are both string resources. */
    static void setting(int keyId, int valueId) {
        // commit writes synchronously, unlike apply, so a following startMain or
        // VolumeCalculator.load sees the value.
        prefs().edit().putString(context().getString(keyId), context().getString(valueId)).commit();
    }

    static void setting(int keyId, boolean value) {
        prefs().edit().putBoolean(context().getString(keyId), value).commit();
    }

    /** Metres and the cylindrical standard, so that a log of L m and d cm is pi (d/200)^2 L m3. */
    static void metricCylindrical() {
        setting(R.string.Standard_key, R.string.standard_cylindrical_value);
        setting(R.string.LenghtUnit_key, R.string.meters_value);
    }

    static ActivityController<MainActivity> startMain() {
        // setup drives the activity through create, start, resume and visible, and idle then runs
        // whatever those callbacks posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        // This runs the tasks queued on the main looper, so work posted by lifecycle callbacks,
        // clicks or dialogs has finished before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // This works for any TextView, EditText included, and returns its current text as a
        // String.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a log's length and diameter into the single-entry fields and presses Add. */
    static void addLog(MainActivity activity, String length, String diameter) {
        type(activity, R.id.lengthEditText, length);
        type(activity, R.id.diameterEditText, diameter);
        activity.findViewById(R.id.addButton).performClick();
        idle();
    }

    /** The user owns the Play subscription of the professional version (billing stand-in). */
    static void buyProfessional(boolean acknowledged) {
        BillingClient.addPurchaseForTest(new Purchase(context().getString(R.string.subscription_ID_professional_version),
                System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, acknowledged));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the newest dialog, AppCompat or platform. */
    static void answer(int which) {
        Dialog dialog = latestDialog();
        // The newest dialog may be either kind, and each kind has its own getButton, so the cast
        // has to match the dialog's class.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }
}
