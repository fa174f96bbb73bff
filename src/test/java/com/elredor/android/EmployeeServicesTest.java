/*
 * Robolectric tests for the leave approvals list and a single leave step, opened from a synced
 * dashboard. Rows are tapped to build the step screen from its intent. Finished screens hand their
 * results back through the base class, after which the list starts ThankYouPopUp and reloads. The
 * segue button toggles between pending and all records. The static ESCount and the dashboard badge
 * follow the pending total.
 */
package com.elredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the leave approvals list and a leave step. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeServicesTest extends AppTestBase {

    /**
     * Kept so a test can finish the list, return to the dashboard and watch its badge change.
     */
    DashBoardActivity dashboard;

    ESActivity open() {
        dashboard = dashboard();
        return loaded(click(dashboard, R.id.ESId, ESActivity.class));
    }

    @Test
    public void pendingListsLeaveStepsNewestFirst() {
        ESActivity es = open();
        assertEquals(2, list(es).getAdapter().getCount());
        // Rows are ordered newest first, so SR-1002 comes above SR-1001. Day counts keep their
        // fraction, as in 2.5.
        assertEquals("Lina Mansour / Days : 2.5 / SR-1002", row(list(es), 0));
        assertEquals("Omar Farouk / Days : 3 / SR-1001", row(list(es), 1));
        assertEquals("Pending", text(es, R.id.title));
        assertFalse(shown(es, R.id.NoPendingRequests));
    }

    @Test
    public void approvingAStepRemovesItAndThanks() {
        ESActivity es = open();
        EsApprovalActivity step = tap(es, 1, EsApprovalActivity.class);
        assertEquals("Days: 3", text(step, R.id.numberOfDays));
        assertEquals("Annual Leave", text(step, R.id.requestType));
        assertEquals("20-12-2026", text(step, R.id.startdate));
        assertEquals("22-12-2026", text(step, R.id.enddate));
        assertEquals("- - -", text(step, R.id.notes));
        assertFalse(shown(step, R.id.ApprovedStatus));

        // Here Approve asks in a plain alert rather than opening CommentAlert. confirm() presses
        // that alert's positive button.
        step.findViewById(R.id.Approve).performClick();
        assertEquals("Are you sure you want to Approve ?",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        confirm();
        waitFor(step::isFinishing);
        // The step finishes by itself once the server accepts. Handing its result to the list
        // starts ThankYouPopUp and a reload that drops the count from 2 to 1.
        returnResult(es, step);
        next(es, ThankYouPopUp.class);
        waitFor(() -> list(es).getAdapter().getCount() == 1);
        assertEquals("Lina Mansour / Days : 2.5 / SR-1002", row(list(es), 0));

        es.finish();
        returnResult(dashboard, es);
        // After one approval the dashboard badge goes from 2 to 1, once the list's result reaches
        // it.
        waitFor(() -> text(dashboard, R.id.ESBadge).equals("1"));
    }

    @Test
    public void rejectedStepLeavesPendingAndShowsItsStatusInHistory() {
        ESActivity es = open();
        EsApprovalActivity step = tap(es, 0, EsApprovalActivity.class);
        assertEquals("Half day on the 6th", text(step, R.id.notes));
        step.findViewById(R.id.Reject).performClick();
        confirm();
        waitFor(step::isFinishing);
        returnResult(es, step);
        next(es, ThankYouPopUp.class);
        waitFor(() -> list(es).getAdapter().getCount() == 1);
        assertEquals("Omar Farouk / Days : 3 / SR-1001", row(list(es), 0));

        // After the rejection the all view holds 4 records, with the rejected step first. It opens
        // read-only, with its status shown and both buttons hidden.
        es.findViewById(R.id.segue).performClick();
        assertEquals("All", text(es, R.id.title));
        assertEquals("Pending", text(es, R.id.segue));
        waitFor(() -> list(es).getAdapter().getCount() == 4);
        EsApprovalActivity history = tap(es, 0, EsApprovalActivity.class);
        assertEquals("Rejected", text(history, R.id.ApprovedStatus));
        assertFalse(shown(history, R.id.Approve));
        assertFalse(shown(history, R.id.Reject));

        es.findViewById(R.id.segue).performClick();
        assertEquals("Pending", text(es, R.id.title));
        assertEquals("History", text(es, R.id.segue));
        waitFor(() -> list(es).getAdapter().getCount() == 1);
    }

    @Test
    public void stepWithoutItsRequesterEndsTheLoadAndTheListStillLaysOut() {
        // For the third user the pending list shows one row. Switching to all ends the load with
        // the progress dialog closed and the no-pending toast, and the list still lays out with
        // zero rows.
        signInAs("005A00000003");
        ESActivity es = loaded(click(dashboard(), R.id.ESId, ESActivity.class));
        assertEquals("Yusuf Aziz / Days : 2 / SR-1004", row(list(es), 0));
        es.findViewById(R.id.segue).performClick();
        waitFor(() -> !es.progress.isShowing());
        assertEquals("No Pending Requests..", ShadowToast.getTextOfLatestToast());
        list(es).layout(0, 0, 480, 800);
        assertEquals(0, list(es).getCount());
    }

    @Test
    public void emptyListShowsNoPendingRequests() {
        signInAs("005A00000002");
        // ESCount is set to 5 first, so reading 0 afterwards shows that an empty result resets it.
        DashBoardActivity.ESCount = 5;
        ESActivity es = open();
        assertTrue(shown(es, R.id.NoPendingRequests));
        assertEquals("No Pending Requests..", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DashBoardActivity.ESCount);
    }
}
