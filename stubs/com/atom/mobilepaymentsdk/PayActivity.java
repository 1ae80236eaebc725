/*
 * Billing stand-in for the Atom payment SDK's screen, which can't be had here. It always answers
 * unpaid: it finishes at once with the response key and value arrays the app reads, with a
 * failing f_code, so the app's update and failure paths run.
 */
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String[] keys = {"mmp_txn", "mer_txn", "amt", "prod", "date", "bank_txn", "f_code", "clientcode", "bank_name", "discriminator", "desc"};
        String[] values = {"", request.getStringExtra("txnid"), request.getStringExtra("amt"), request.getStringExtra("prodid"),
                request.getStringExtra("date"), "", "F", request.getStringExtra("clientcode"), "", request.getStringExtra("discriminator"),
                "Payment is not available"};
        setResult(RESULT_OK, new Intent().putExtra("status", "Transaction Failed")
                .putExtra("responseKeyArray", keys).putExtra("responseValueArray", values));
        finish();
    }
}
