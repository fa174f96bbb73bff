/*
 * Robolectric tests for the IT Services menu, the ticket lists for incidents and change requests,
 * and a single record's approval. open() goes from a synced dashboard through the menu to one list
 * type and waits until it has loaded. Records open by tapping rows and are decided through
 * CommentAlert using the base class's decide(). Tests also cover a stopped org, a work item
 * already decided from another screen, a cancelled comment, and a user whose all view loads
 * nothing.
 */
package com.elredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 7: the IT Services menu, the ticket list and a record's approval. */
@RunWith(RobolectricTestRunner.class)
public class ITServicesTest extends AppTestBase {

    /**
     * Set by open() so tests can read the menu badges and return the list's result to it.
     */
    ITServicesActivity menu;

    TicketsListActivity open(int button) {
        menu = click(dashboard(), R.id.ITServices, ITServicesActivity.class);
        return loaded(click(menu, button, TicketsListActivity.class));
    }

    @Test
    public void menuShowsTheCountsAndRefreshesThemOnReturn() {
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        // The menu shows 2 service requests and 1 change request, which add up to the dashboard's
        // IT badge of 3.
        assertEquals("2", text(menu, R.id.SRBadge));
        assertEquals("1", text(menu, R.id.CRBadge));
        assertEquals("Tickets", text(tickets, R.id.title));

        IT_ServiceApprovalActivity record = tap(tickets, 0, IT_ServiceApprovalActivity.class);
        // Approving one of the two incidents leaves one row. After the list finishes, the menu's
        // new sync drops its badge from 2 to 1.
        decide(record, R.id.Approve, "ok");
        returnResult(tickets, record);
        waitFor(() -> list(tickets).getAdapter().getCount() == 1);
        tickets.finish();
        returnResult(menu, tickets);
        waitFor(() -> text(menu, R.id.SRBadge).equals("1"));
    }

    @Test
    public void incidentsNewestFirstAndApprovalRemovesTheRecord() {
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        assertEquals(2, list(tickets).getAdapter().getCount());
        // Each row shows requester, number and status, newest first, so INC-0002 comes above
        // INC-0001.
        assertEquals("Lina Mansour / INC-0002 / Awaiting Approval", row(list(tickets), 0));
        assertEquals("Omar Farouk / INC-0001 / Awaiting Approval", row(list(tickets), 1));

        IT_ServiceApprovalActivity record = tap(tickets, 0, IT_ServiceApprovalActivity.class);
        waitFor(() -> shown(record, R.id.ServiceApprovalView));
        assertEquals("Lina Mansour", text(record, R.id.Name));
        assertEquals("elreDor IT", text(record, R.id.CompanyName));
        assertEquals("02-12-2026", text(record, R.id.CreatedDate));
        assertEquals("VPN access for a contractor", text(record, R.id.IncidentDescription));
        // The change request section stays hidden on an incident record.
        assertFalse(shown(record, R.id.ChangeRequesetUI));

        decide(record, R.id.Approve, "granted");
        returnResult(tickets, record);
        next(tickets, ThankYouPopUp.class);
        waitFor(() -> list(tickets).getAdapter().getCount() == 1);
        assertEquals("Omar Farouk / INC-0001 / Awaiting Approval", row(list(tickets), 0));
        // The static SRCount falls from 2 to 1 with the approval.
        assertEquals(1, DashBoardActivity.SRCount);
    }

    @Test
    public void changeRequestShowsItsCostsInItsCurrency() {
        TicketsListActivity tickets = open(R.id.ChangeRequeset);
        assertEquals("CRs", text(tickets, R.id.title));
        assertEquals("Upgrade the mail gateway / Karim Nassar / CR-0001", row(list(tickets), 0));
        // Toggling twice shows that the change request all view is empty, and that returning to
        // pending restores the CRs title and the single row.
        tickets.findViewById(R.id.segue).performClick();
        waitFor(() -> shown(tickets, R.id.NoPendingRequests));
        tickets.findViewById(R.id.segue).performClick();
        assertEquals("CRs", text(tickets, R.id.title));
        waitFor(() -> list(tickets).getAdapter().getCount() == 1);

        IT_ServiceApprovalActivity record = tap(tickets, 0, IT_ServiceApprovalActivity.class);
        waitFor(() -> shown(record, R.id.ServiceApprovalView));
        assertEquals("CR-0001", text(record, R.id.title));
        assertEquals("Karim Nassar", text(record, R.id.Name));
        assertEquals("elreDor Trading LLC", text(record, R.id.CompanyName));
        assertEquals("03-12-2026", text(record, R.id.CreatedDate));
        // Costs use the record's currency with grouping, and show two decimals only when there is
        // a fraction: 15,000 but 1,234.50.
        assertEquals("AED 15,000", text(record, R.id.OneTimeCost));
        assertEquals("AED 1,234.50", text(record, R.id.RecurringCost));

        decide(record, R.id.Reject, "not now");
        returnResult(tickets, record);
        waitFor(() -> shown(tickets, R.id.NoPendingRequests));
        // Rejecting the only change request empties the list and sets CRCount to 0.
        assertEquals(0, DashBoardActivity.CRCount);
    }

    @Test
    public void historyListsDecidedRecordsWithoutButtons() {
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        tickets.findViewById(R.id.segue).performClick();
        assertEquals("All", text(tickets, R.id.title));
        waitFor(() -> list(tickets).getAdapter().getCount() == 1);
        // The incident history holds one closed record. It opens without Approve or Reject.
        assertEquals("Omar Farouk / INC-0003 / Closed", row(list(tickets), 0));

        IT_ServiceApprovalActivity record = tap(tickets, 0, IT_ServiceApprovalActivity.class);
        waitFor(() -> shown(record, R.id.ServiceApprovalView));
        assertEquals("Second monitor", text(record, R.id.IncidentDescription));
        assertFalse(shown(record, R.id.Approve));
        assertFalse(shown(record, R.id.Reject));
    }

    @Test
    public void emptyListShowsNoPendingRequests() {
        signInAs("005A00000002");
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        assertTrue(shown(tickets, R.id.NoPendingRequests));
        // The second user has no incidents: the empty marker is shown and the adapter holds no
        // rows.
        assertEquals(0, list(tickets).getAdapter().getCount());
    }

    @Test
    public void ticketWithoutItsClientEndsTheLoadAndTheListStillLaysOut() {
        signInAs("005A00000003");
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        // For the third user the pending list shows one row. The all view ends its load with the
        // progress dialog closed and lays out with zero rows.
        assertEquals("Yusuf Aziz / INC-0004 / Awaiting Approval", row(list(tickets), 0));
        tickets.findViewById(R.id.segue).performClick();
        waitFor(() -> !tickets.progress.isShowing());
        list(tickets).layout(0, 0, 480, 800);
        assertEquals(0, list(tickets).getCount());
    }

    @Test
    public void approvingAGoneWorkItemShowsTheServerMessage() {
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        IT_ServiceApprovalActivity first = tap(tickets, 1, IT_ServiceApprovalActivity.class);
        // The same row is opened on two screens. The first approval succeeds, and the second gets
        // the server's message naming the work item.
        IT_ServiceApprovalActivity second = tap(tickets, 1, IT_ServiceApprovalActivity.class);
        decide(first, R.id.Approve, "");
        decide(second, R.id.Approve, "");
        returnResult(tickets, second);
        assertEquals("Work item 04i001 does not exist or is no longer pending", alert("Some thing went wrong"));
    }

    @Test
    public void failedRecordQueryClosesTheLoadingDialog() {
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        // Stopping the org before the tap makes the record query fail. The screen must still close
        // its progress dialog and show the no-pending toast.
        org.stop();
        IT_ServiceApprovalActivity record = tap(tickets, 0, IT_ServiceApprovalActivity.class);
        waitFor(() -> "No Pending Requests..".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(record.progress.isShowing());
    }

    @Test
    public void cancelledCommentSendsNothing() {
        TicketsListActivity tickets = open(R.id.ServiceRequest);
        IT_ServiceApprovalActivity record = tap(tickets, 0, IT_ServiceApprovalActivity.class);
        CommentAlert alert = click(record, R.id.Approve, CommentAlert.class);
        // Cancelling the comment returns to the record without finishing it. A fresh screen then
        // approves with an empty comment.
        alert.findViewById(R.id.Cancel).performClick();
        returnResult(record, alert);
        assertFalse(record.isFinishing());

        IT_ServiceApprovalActivity again = tap(tickets, 0, IT_ServiceApprovalActivity.class);
        decide(again, R.id.Approve, "");
        // The record's result intent carries the decision text under keyName.
        assertEquals("Approved", shadowOf(again).getResultIntent().getStringExtra("keyName"));
    }
}
