package com.elredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.salesforce.androidsdk.app.SalesforceSDKManager;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.SalesforceOrg;

/** Runs the app as MainActivity starts it, against the org stand-in on the sample data. */
abstract class AppTestBase {
    static final String USER = "005A00000001";

    static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    SalesforceOrg org;

    @Before
    public void startOrg() throws IOException {
        org = SalesforceOrg.start(0, Paths.get(SalesforceOrg.SAMPLE_DATA));
        signInAs(USER);
    }

    @After
    public void stopOrg() {
        org.stop();
        CONTROLLERS.clear();
    }

    void signInAs(String userId) {
        SalesforceSDKManager.getInstance().logout(null);
        System.setProperty("salesforce.instanceUrl", org.url());
        System.setProperty("salesforce.userId", userId);
        System.setProperty("salesforce.firstName", "Sara");
        System.setProperty("salesforce.lastName", "Haddad");
    }

    /** Runs the main looper until the condition holds: the replies come from OkHttp's thread. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app at MainActivity and returns its dashboard once synced. */
    static DashBoardActivity dashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashBoardActivity dashboard = next(main, DashBoardActivity.class);
        waitFor(() -> !shown(dashboard, R.id.syncing));
        return dashboard;
    }

    /** Builds the activity that from started last, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Hands a finished child's result to the activity that started it, which then resumes. */
    static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        ActivityController<?> controller = CONTROLLERS.get(parent);
        controller.pause();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and builds the screen it starts. */
    static <T extends Activity> T click(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return next(from, type);
    }

    /** Waits until the list screen shows rows or NoPendingRequests. */
    static <T extends Activity> T loaded(T activity) {
        waitFor(() -> list(activity).getAdapter().getCount() > 0 || shown(activity, R.id.NoPendingRequests));
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.ItTicketsListview);
    }

    /** Row i of the list as its shown lines, joined by " / ". */
    static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        StringJoiner lines = new StringJoiner(" / ");
        for (int id : new int[] {R.id.Header, R.id.SubjectValue1, R.id.SubjectValue2}) {
            TextView line = row.findViewById(id);
            if (line.getVisibility() == View.VISIBLE) {
                lines.add(line.getText());
            }
        }
        return lines.toString();
    }

    /** Taps row i and builds the screen it starts. */
    static <T extends Activity> T tap(Activity activity, int i, Class<T> type) {
        list(activity).performItemClick(list(activity).getAdapter().getView(i, null, list(activity)), i, i);
        return next(activity, type);
    }

    /** Approve or Reject, then CommentAlert's Confirm with the comment, as the user does. */
    static void decide(Activity record, int button, String comment) {
        CommentAlert alert = click(record, button, CommentAlert.class);
        ((EditText) alert.findViewById(R.id.Comments)).setText(comment);
        alert.findViewById(R.id.Confirm).performClick();
        returnResult(record, alert);
        waitFor(record::isFinishing);
    }

    /** Confirms the alert that is showing. */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the shown alert with this title, or null. */
    static String alert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
