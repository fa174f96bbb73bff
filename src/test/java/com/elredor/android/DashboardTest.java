/*
 * Robolectric tests for sign-in and the dashboard, each starting a fresh org and signing in as the
 * base class's default user. Screens are reached through the base helpers, which start
 * MainActivity, build each started intent and pump the main looper until network replies arrive.
 * Counts are checked both as badge text and as static DashBoardActivity fields. Tests also write
 * those fields directly, so that a later value can only have come from a new sync.
 */
package com.elredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.salesforce.androidsdk.app.SalesforceSDKManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: sign-in and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestBase {

    @Test
    public void signsInFromTheSettingsAndShowsTheUser() {
        DashBoardActivity dashboard = dashboard();
        assertEquals("Sara Haddad", text(dashboard, R.id.username));
        assertEquals(USER, MainActivity.client.getClientInfo().userId);
    }

    @Test
    public void syncCountsPendingLeaveAndWorkItems() {
        DashBoardActivity dashboard = dashboard();
        // The leave badge shows the 2 pending steps. The IT badge adds SRCount 2 and CRCount 1 to
        // give 3. The GIAMS badge adds the four type counts of 1 each to give 4.
        assertEquals("2", text(dashboard, R.id.ESBadge));
        assertEquals("3", text(dashboard, R.id.ITSBadge));
        assertEquals("4", text(dashboard, R.id.GiamsBadge));
        assertEquals(2, DashBoardActivity.SRCount);
        assertEquals(1, DashBoardActivity.CRCount);
        assertEquals(1, DashBoardActivity.AFECount);
        assertEquals(1, DashBoardActivity.CapexCount);
        assertEquals(1, DashBoardActivity.INCount);
        assertEquals(1, DashBoardActivity.RCount);
    }

    @Test
    public void userWithoutUserRowOrEmployeeIdSkipsTheLeaveCount() {
        signInAs("005A00000002");
        DashBoardActivity dashboard = dashboard();
        // For the second user neither the leave badge nor the IT badge is shown, and the GIAMS
        // badge reads 1, matching the single Capex item.
        assertFalse(shown(dashboard, R.id.ESBadge));
        assertFalse(shown(dashboard, R.id.ITSBadge));
        assertEquals("1", text(dashboard, R.id.GiamsBadge));
        assertEquals(1, DashBoardActivity.CapexCount);

        // signInAs logs out and resets the sign-in properties, so this dashboard() call runs a new
        // session for the third user.
        signInAs("005A00000003");
        assertFalse(shown(dashboard(), R.id.ESBadge));
    }

    @Test
    public void returningFromItServicesSyncsAgain() {
        DashBoardActivity dashboard = dashboard();
        ITServicesActivity it = click(dashboard, R.id.ITServices, ITServicesActivity.class);
        // Zeroing SRCount before returning means the wait can only pass once a new sync on resume
        // has set it back to 2.
        DashBoardActivity.SRCount = 0;
        it.finish();
        returnResult(dashboard, it);
        waitFor(() -> DashBoardActivity.SRCount == 2 && !shown(dashboard, R.id.syncing));
        assertEquals("3", text(dashboard, R.id.ITSBadge));
    }

    @Test
    public void signOutAsksLogsOutAndReturnsToMainActivity() {
        DashBoardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.signout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to Sign Out ?", shadowOf(dialog).getMessage().toString());
        // The instance URL is cleared before confirming, so the null client checked below cannot
        // come from a new sign-in using the properties that signInAs set.
        System.clearProperty("salesforce.instanceUrl");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
        assertNull(SalesforceSDKManager.getInstance().getRestClient());
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenWithoutAClientLogsOutAndReturnsToMainActivity() {
        // With the shared client nulled, each screen is built directly from its own intent,
        // bypassing MainActivity. Every one of the six must finish and start MainActivity. All the
        // intents carry the same boolean ITServiceType extra.
        MainActivity.client = null;
        for (Class<? extends Activity> screen : Arrays.asList(DashBoardActivity.class, ESActivity.class, TicketsListActivity.class,
                IT_ServiceApprovalActivity.class, GIAMSListActivity.class, GIAMSDetailsActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ITServiceType", true);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void feedbackOpensTheMailChooserAndBackTwiceExits() {
        DashBoardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.feedback).performClick();
        // Feedback starts a chooser that wraps a mailto intent. The recipient is read from the
        // scheme-specific part of that intent's data.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        // The first Back press only shows the toast and keeps the dashboard open. The second press
        // finishes it.
        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
