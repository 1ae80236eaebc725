/*
 * Tests the parent support-ticket screens against the test server: the home grid entry opens the
 * open-ticket list, its menu opens the closed list, and a tapped row opens ViewPSupport_Ticket
 * with the ticket's "id" and the list's "view" value. The ticket screen's details, assigned
 * employees, comments, photo and attachment are checked, and adding a comment or closing a ticket
 * must change what is shown afterwards and, for closing, the server's stored status. checkList
 * bundles the list checks, and rows reads list contents after forcing a layout.
 */
package com.pridevio.progress.SupportModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.progress.AppTestCase;
import com.pridevio.progress.GridActivity;
import com.pridevio.progress.ImageGalleryView;
import com.pridevio.progress.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SupportTicketsTest extends AppTestCase {

    private ViewPSupport_Ticket open(String id, String view) {
        return launch(ViewPSupport_Ticket.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewPSupport_Ticket.class).putExtra("id", id).putExtra("view", view));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Each row's first text, then "|"; with a recycler, after laying it out. */
    private static String rows(ViewGroup list, int textId) {
        // Measure and a 1000 × 5000 layout make a list or recycler create its visible rows as
        // children; a textId of 0 means each row is itself the TextView.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(textId == 0 ? ((TextView) row).getText() : text(row, textId)).append('|');
        }
        return out.toString();
    }

    private static int photoPixel(ImageView image) {
        Drawable drawable = image.getDrawable();
        // Reads the pixel at (32, 32) of a bitmap drawable and gives 0 while no bitmap has been
        // set, for example before the image has loaded.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(32, 32) : 0;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the list the intent names, checks its rows (categories; first row's date) and that a tap on the first opens that ticket in the list's view. */
    private Activity checkList(Class<? extends Activity> type, Intent intent, String rows, String firstDate, String firstId, String view) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity list = launch(type, intent);
        // The list view is the first child of the screen's content frame.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(rows, rows(listView, R.id.tvCommenter));
        assertEquals(firstDate, text(listView.getChildAt(0), R.id.tvCommentDate));
        // A tap on the first row must start ViewPSupport_Ticket with that ticket's id and the
        // list's view value.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent ticket = next(list);
        assertEquals(ViewPSupport_Ticket.class.getName(), ticket.getComponent().getClassName());
        assertEquals(firstId, ticket.getStringExtra("id"));
        assertEquals(view, ticket.getStringExtra("view"));
        return list;
    }

    @Test
    public void homeEntryListsOpenTicketsAndClosedListTheClosedOnes() {
        GridActivity home = launch(GridActivity.class);
        GridView grid = home.findViewById(R.id.grid);
        // Position 4 of the home grid is the support entry.
        grid.performItemClick(null, 4, 4);
        Activity open = checkList(PSupport_ViewOpenTickets.class, next(home), "Transport|Fees|", "2024-06-10", "501", "OPENED");
        Menu menu = new RoboMenu(open);
        // A RoboMenu filled by onCreateOptionsMenu; its first item switches to the closed list.
        open.onCreateOptionsMenu(menu);
        MenuItem closed = menu.getItem(0);
        assertEquals("Closed tickets", closed.getTitle());
        open.onOptionsItemSelected(closed);
        checkList(PSupport_ViewClosedTickets.class, next(open), "Academics|", "2024-05-20", "503", "CLOSED");
    }

    @Test
    public void openTicketShowsDetailsPhotoAssignedEmployeesAndComments() throws Exception {
        ViewPSupport_Ticket ticket = open("502", "OPENED");
        View root = ticket.getWindow().getDecorView();
        assertEquals("Aarav Kumar Class 5 A Fees ASSIGNED", text(root, R.id.tv_studentName) + " "
                + text(root, R.id.tv_classname) + " " + text(root, R.id.tv_issue) + " " + text(root, R.id.t_status));
        // Each assigned employee is one row with two spaces between name and role in parentheses.
        assertEquals("Lakshmi  (Accountant)|Anand  (Principal)|", rows(ticket.findViewById(R.id.assignDetails), 0));
        assertEquals("The receipt will be sent again this week.|", rows(ticket.findViewById(R.id.rv_comments), R.id.tvComment));
        // This ticket's attachment button is hidden, while ticket 501's can be tapped.
        assertEquals(View.GONE, ticket.findViewById(R.id.fab).getVisibility());
        ImageView photo = ticket.findViewById(R.id.cirImageView);
        // The photo loads asynchronously, so the loop idles until the expected pixel color
        // appears.
        idleUntil(() -> photoPixel(photo) == 0xff78b478);
        assertEquals(0xff78b478, photoPixel(photo)); // stubs/files/student101.png, loaded by Glide
    }

    @Test
    public void attachmentButtonOpensTheTicketImageInTheGallery() {
        ViewPSupport_Ticket ticket = open("501", "OPENED");
        ticket.findViewById(R.id.fab).performClick();
        Intent gallery = next(ticket);
        assertEquals(ImageGalleryView.class.getName(), gallery.getComponent().getClassName());
        assertEquals("ticket-photo.png", gallery.getStringExtra("images"));
        // Image names go in "images" and the folder URL is the server's base URL plus "files/".
        assertEquals(server.getBaseUrl() + "files/", gallery.getStringExtra("Image_url"));
        assertEquals("TICKET IMAGE", gallery.getStringExtra("title_head"));
        assertEquals("The school bus reaches our stop 20 minutes late most mornings.", gallery.getStringExtra("title"));
    }

    @Test
    public void addCommentNeedsTextThenPostsItAndTheReopenedTicketShowsIt() {
        ViewPSupport_Ticket ticket = open("502", "OPENED");
        ticket.findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_comments);
        dialog.findViewById(R.id.button).performClick();
        // An empty comment is refused with an error on the field instead of being posted.
        assertEquals("Please add Comments", field.getError().toString());

        field.setText("Received, thank you.");
        dialog.findViewById(R.id.button).performClick();
        idle();
        // After a comment is posted the ticket screen is started again, and that reopened screen
        // must list the new comment after the old one.
        ViewPSupport_Ticket reopened = launch(ViewPSupport_Ticket.class, next(ticket));
        assertEquals("The receipt will be sent again this week.|Received, thank you.|",
                rows(reopened.findViewById(R.id.rv_comments), R.id.tvComment));
    }

    @Test
    public void closingWithACommentClosesTheTicketAndListsItAmongTheClosed() throws Exception {
        ViewPSupport_Ticket ticket = open("502", "OPENED");
        ticket.findViewById(R.id.btn_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comments)).setText("Solved.");
        // button1 in the close dialog sends the comment and closes the ticket.
        dialog.findViewById(R.id.button1).performClick();
        idle();
        assertEquals("Ticket Closed Successfully!", ShadowToast.getTextOfLatestToast());
        // Ticket 502 then heads the closed list, before 503, with date "2024-06-12".
        checkList(PSupport_ViewClosedTickets.class, next(ticket), "Fees|Academics|", "2024-06-12", "502", "CLOSED");
        assertEquals("CLOSED", text(open("502", "CLOSED").getWindow().getDecorView(), R.id.t_status));
        synchronized (server.state()) {
            // Ticket 502 is at index 1 of the server's ticket array, and closing stores status
            // "3".
            JSONObject stored = server.state().getJSONArray("tickets").getJSONObject(1);
            assertEquals("3", stored.getString("status"));
        }
    }

    @Test
    public void backReturnsToTheListOfTheTicketsView() {
        ViewPSupport_Ticket opened = open("501", "OPENED");
        // Back leads to the list that matches the screen's "view" extra: open tickets for OPENED,
        // closed tickets for CLOSED.
        opened.onBackPressed();
        assertEquals(PSupport_ViewOpenTickets.class.getName(), next(opened).getComponent().getClassName());
        ViewPSupport_Ticket closed = open("503", "CLOSED");
        closed.onBackPressed();
        assertEquals(PSupport_ViewClosedTickets.class.getName(), next(closed).getComponent().getClassName());
    }
}
