/*
 * Checks the fee screen against the server: the years in its spinner, its fee rows and which of
 * them offer a pay button, and the payment paths through Razorpay and the PayActivity payment
 * screen. The setup points the app's order endpoint at the server, so orders, transactions,
 * failures and invoices created during a test land in server state, which the tests read back
 * through state() copies. open() launches the screen, fills its list rows and clears started
 * intents, and gateway() sets the school's gateway type in server state before a screen is opened.
 */
package com.pridevio.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.progress.activities.Collections;
import com.pridevio.progress.activities.FeeReceiptActivity;
import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FeesTest extends AppTestCase {
    @Before
    public void pointTheOrdersAtTheReplacement() {
        // Runs after the base class's setup, since the order address needs the server's port.
        System.setProperty(BaseActivity.ServerConfig.ORDERS_PROPERTY, server.getBaseUrl() + "v1/orders");
    }

    @After
    public void forgetTheOrdersAddress() {
        // Cleared so that a later test class starts without this address set.
        System.clearProperty(BaseActivity.ServerConfig.ORDERS_PROPERTY);
    }

    @Test
    public void listShowsTheYearsFeesWithPayOnlyOnDueOnes() {
        Fees_Act fees = open();
        assertEquals("2021-2022", fees.yearSpinner.getSelectedItem());
        assertEquals(3, fees.feesList.getAdapter().getCount());
        View first = fees.feesList.getChildAt(0);
        assertEquals("Tuition/ Term 1", text(first, R.id.tvFeeName));
        // The 10% discount of a 5000 fee is 500, giving a net 4500, while the balance stays at the
        // full 5000 until a payment clears it.
        assertEquals("Discount (10%): 500", text(first, R.id.tvDiscount));
        assertEquals("Net amount: 4500", text(first, R.id.tvNetAmount));
        assertEquals("Balance: 5000", text(first, R.id.tvBalance));
        assertEquals(View.VISIBLE, pay(fees, 0).getVisibility());
        assertEquals(View.GONE, pay(fees, 1).getVisibility()); // paid
        assertEquals(View.VISIBLE, pay(fees, 2).getVisibility());

        // The menu is built by hand and created by the screen, and the item's action view is
        // clicked directly.
        MenuBuilder menu = new MenuBuilder(fees);
        fees.onCreateOptionsMenu(menu);
        menu.findItem(R.id.fee_history).getActionView().performClick();
        assertEquals(Collections.class.getName(), nextStarted(fees));
    }

    @Test
    public void everyYearOfTheServerCanBeChosenAndShowsItsFees() throws Exception {
        synchronized (server.state()) {
            // A copy of the first fee, given its own id, a third year and the Library head, so the
            // spinner gains a year that holds only this fee.
            server.state().getJSONArray("fees").put(new JSONObject(state("fees").getJSONObject(0).toString())
                    .put("fee_dts_id", "301").put("academic_year", "9").put("fee_head", "Library"));
        }
        Fees_Act fees = open();
        assertEquals(3, fees.yearSpinner.getCount());
        assertEquals("2020-2021", fees.yearSpinner.getItemAtPosition(0));
        // The list is filled again after the change, since the selection reloads it with the new
        // year's fees.
        fees.yearSpinner.setSelection(2);
        idle();
        shadowOf(fees.feesList).populateItems();
        assertEquals(1, fees.feesList.getAdapter().getCount());
        assertEquals("Library/ Term 1", text(fees.feesList.getChildAt(0), R.id.tvFeeName));
    }

    @Test
    public void razorpayOrderIsAuthorisedBelowAndroid8() throws Exception {
        // The SDK level is lowered only for this test and set again in finally, so a failing
        // checkout does not leave later tests at the lower level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            checkoutFirstFee();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void noPayActionWhenTheSchoolHasNoGateway() throws Exception {
        gateway("0");
        Fees_Act fees = open();
        for (int i = 0; i < 3; i++) assertEquals(View.GONE, pay(fees, i).getVisibility());
    }

    @Test
    public void dueFeePaidByRazorpayOpensTheReceiptAndIsClearedOnTheNextLoad() throws Exception {
        Fees_Act fees = checkoutFirstFee();
        // Called directly, as Razorpay's callback would be, with a payment id.
        fees.onPaymentSuccess("pay_T1");
        idle();
        Intent receipt = shadowOf(fees).getNextStartedActivity();
        assertEquals(FeeReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt is for the invoice the server recorded for this payment.
        assertEquals(state("invoices").getJSONObject(0).getString("invoice_id"), receipt.getStringExtra("invoice_id"));
        assertTrue(fees.isFinishing());

        // Reopening reloads the fees from the server, where the paid fee now has no balance and so
        // no pay button.
        Fees_Act again = open();
        assertEquals("Balance: 0", text(again.feesList.getChildAt(0), R.id.tvBalance));
        assertEquals(View.GONE, pay(again, 0).getVisibility());
    }

    @Test
    public void razorpayErrorRecordsTheFailureAndReloadsTheScreen() throws Exception {
        Fees_Act fees = checkoutFirstFee();
        // The error's JSON description is what the server records as the failure's comments.
        fees.onPaymentError(Checkout.PAYMENT_CANCELED,
                "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"Payment processing cancelled by user\"}}");
        idle();
        assertEquals("Transaction failed / Cancelled by You", ShadowToast.getTextOfLatestToast());
        assertEquals(Fees_Act.class.getName(), nextStarted(fees));
        assertTrue(fees.isFinishing());
        JSONObject failure = state("payment_failures").getJSONObject(0);
        assertEquals("Payment processing cancelled by user", failure.getString("comments"));
        // The failed payment leaves the fee's balance untouched.
        assertEquals(5000, state("fees").getJSONObject(0).getInt("balance"));
    }

    @Test
    public void atomPaymentIsRefusedWithTheFailureToast() throws Exception {
        gateway("1");
        Fees_Act fees = open();
        pay(fees, 0).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(fees).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("4500", request.intent.getStringExtra("amt"));
        // The payment screen is only created, and the result it sets is passed back to the fee
        // screen as its activity result.
        PayActivity answer = Robolectric.buildActivity(PayActivity.class, request.intent).create().get();
        shadowOf(fees).receiveResult(request.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        idle();
        assertEquals("Transaction failed / Cancelled by You", ShadowToast.getTextOfLatestToast());
        JSONObject failure = state("payment_failures").getJSONObject(0);
        assertEquals("1", failure.getString("gateway_type"));
        assertEquals("201", failure.getString("fee_dts_id"));
        assertEquals(5000, state("fees").getJSONObject(0).getInt("balance"));
    }

    /** Pays the first fee by Razorpay up to its checkout screen, checking the order and the pending transaction. */
    private Fees_Act checkoutFirstFee() throws Exception {
        Fees_Act fees = open();
        // A device without Play services: Razorpay's checkout otherwise waits for them on the main thread here
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        pay(fees, 0).performClick();
        // The order is created off the main thread, so the wait polls for the checkout's start.
        idleUntil(() -> shadowOf(fees).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(fees).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject order = state("orders").getJSONObject(0);
        // The order amount is in the smallest currency unit: the 4500 net fee times 100 is 450000.
        assertEquals(450000, order.getInt("amount"));
        assertEquals(order.getString("id"), new JSONObject(checkout.getStringExtra("OPTIONS")).getString("order_id"));
        // The pending transaction ties the order id to fee 201 with its net amount and discount.
        JSONObject txn = state("transactions").getJSONObject(0);
        assertEquals(order.getString("id"), txn.getString("mer_txn"));
        assertEquals("201", txn.getString("fee_dts_id"));
        assertEquals("4500", txn.getString("amounts"));
        assertEquals("500", txn.getString("discount_amounts"));
        return fees;
    }

    private Fees_Act open() {
        Fees_Act fees = launch(Fees_Act.class);
        // Fills the ListView's children, which getChildAt in the helpers needs.
        shadowOf(fees.feesList).populateItems();
        shadowOf(fees).clearNextStartedActivities();
        return fees;
    }

    private void gateway(String type) throws Exception {
        // Under the server's lock, because the server reads its state on its own threads.
        synchronized (server.state()) {
            server.state().getJSONArray("schools").getJSONObject(0).put("gateway_type", type);
        }
    }

    private JSONArray state(String key) throws Exception {
        synchronized (server.state()) {
            // Copied under the lock, so assertions read a snapshot that server threads cannot
            // change meanwhile.
            return new JSONArray(server.state().getJSONArray(key).toString());
        }
    }

    private static View pay(Fees_Act fees, int row) {
        // getChildAt indexes laid-out children, which open() has filled.
        return fees.feesList.getChildAt(row).findViewById(R.id.btnPay);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String nextStarted(Fees_Act fees) {
        return shadowOf(fees).getNextStartedActivity().getComponent().getClassName();
    }
}
