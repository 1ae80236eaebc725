/*
 * Checks the hostel screens against the server: the wallet ledger, the list of stays, and meal
 * scanning with its outcomes. scan() taps the food button, checks the scanner request and feeds
 * back a result as the capture screen would, with scanCode() sending a QR code as that result;
 * popupText() reads the latest dialog's message. After each scan, meal_scans in server state is
 * read under the server's lock to see whether a meal was recorded.
 */
package com.pridevio.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.pridevio.progress.hostelModule.MyWalletActivity;
import com.pridevio.progress.hostelModule.StudentCheckinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HostelTest extends AppTestCase {

    /** The texts of a list's row. */
    private static String row(Activity screen, int list, int position) {
        // Each of the three texts gets a leading '|', so an empty text shows as two bars in a row.
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position);
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.tvFirst, R.id.tvSecond, R.id.tvThird}) {
            texts.append('|').append(((TextView) holder.itemView.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** Taps the food button and answers the scanner's request as its capture screen would. */
    static void scan(StudentCheckinActivity screen, int resultCode, Intent result) {
        screen.findViewById(R.id.btnfood).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The result is only handled when the request code matches the scanner library's.
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        shadowOf(screen).receiveResult(request.intent, resultCode, result);
        idle();
    }

    /**
     * Builds the result the scanner returns for a read QR code.
     */
    static void scanCode(StudentCheckinActivity screen, String code) {
        scan(screen, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
    }

    static String popupText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desctv)).getText().toString();
    }

    @Test
    public void ledgerShowsEntriesWithFormattedDates() {
        MyWalletActivity wallet = launch(MyWalletActivity.class);
        assertEquals(3, ((RecyclerView) wallet.findViewById(R.id.rvLedger)).getAdapter().getItemCount());
        // The fields are the date, then the credit and debit amounts.
        assertEquals("|01/06/2024|500|0", row(wallet, R.id.rvLedger, 0));
        assertEquals("|08/06/2024|0|120", row(wallet, R.id.rvLedger, 1));
    }

    @Test
    public void staysShowDatesWithEmptyLeavingAndZeroBalanceForNull() {
        StudentCheckinActivity hostel = launch(StudentCheckinActivity.class);
        // A stay with no leaving date shows it empty; a null balance shows as 0 in the second row.
        assertEquals("|01/06/2024||1200", row(hostel, R.id.rvCheckins, 0));
        assertEquals("|01/06/2023|31/03/2024|0", row(hostel, R.id.rvCheckins, 1));
    }

    @Test
    public void scanOfTheSchoolsCodeRecordsOneMealPerSlot() throws Exception {
        StudentCheckinActivity hostel = launch(StudentCheckinActivity.class);
        // Code "1" matches the school's code; at the base time of 08:00 the scan falls in the
        // breakfast slot.
        scanCode(hostel, "1");
        assertEquals("Have a nice Meal!", popupText());
        ImageView food = ShadowDialog.getLatestDialog().findViewById(R.id.ivfood);
        // The meal picture loads asynchronously, so the test polls until the dialog's image has a
        // drawable.
        idleUntil(() -> food.getDrawable() != null);
        assertNotNull(food.getDrawable());
        synchronized (server.state()) {
            JSONArray scans = server.state().getJSONArray("meal_scans");
            assertEquals(1, scans.length());
            assertEquals("breakfast", scans.getJSONObject(0).getString("slot"));
        }
        // Closes the popup before the second scan.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnthanks).performClick();

        // A second scan in the same slot is refused, shown with no picture, and records nothing.
        scanCode(hostel, "1");
        assertEquals("Already scanned for this Meal. Contact Canteen Manager", popupText());
        assertNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivfood)).getDrawable());
        synchronized (server.state()) {
            assertEquals(1, server.state().getJSONArray("meal_scans").length());
        }
    }

    @Test
    public void anotherCodeIsRefusedAndTheScreenCloses() throws Exception {
        StudentCheckinActivity hostel = launch(StudentCheckinActivity.class);
        // A code other than the school's is refused before any meal is recorded.
        scanCode(hostel, "2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Qr Code Not Matching, Please Contact School Admin", shadowOf(dialog).getMessage().toString());
        synchronized (server.state()) {
            assertEquals(0, server.state().getJSONArray("meal_scans").length());
        }
        // Confirming the refusal closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(hostel.isFinishing());
    }

    @Test
    public void cancelledScanSaysSo() {
        StudentCheckinActivity hostel = launch(StudentCheckinActivity.class);
        // The timeout extra with a cancelled result gives the cancelled message as a toast.
        scan(hostel, Activity.RESULT_CANCELED, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.TIMEOUT, true));
        assertEquals("Scanning Timed Out or Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentWithoutAStayIsToldSo() throws Exception {
        // A copy of the signed-in row with a student id that has no stay: the screen says so on
        // load, and a scan is refused.
        signIn(new JSONObject(server.state().getJSONObject("signed_in").toString()).put("student_id", "102"));
        StudentCheckinActivity hostel = launch(StudentCheckinActivity.class);
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        scanCode(hostel, "1");
        assertEquals("You are Not Assigned to Hostel", popupText());
    }
}
