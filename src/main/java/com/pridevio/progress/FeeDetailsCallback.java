/*
 * Receives the raw reply to one fee-details request and keeps the requesting Fees_Act, the
 * request's mode and its academic year for FeeDetailsProcessor to read; a blank reply only shows a
 * retry toast.
 */
package com.pridevio.progress;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import network.ResponseListener;

class FeeDetailsCallback implements ResponseListener {

    final Fees_Act activity;
    final String mode,academicYear;

    FeeDetailsCallback(Fees_Act activity, String mode, String academicYear){
        this.activity = activity;
        this.mode = mode;
        this.academicYear =academicYear;
    }

    @Override
    public void onResponse(String responseJSON) {
        if (responseJSON == "" || responseJSON == null || responseJSON.equals(""))
            Toast.makeText(activity, "Please Retry", Toast.LENGTH_SHORT).show();
        else {
            Log.e("fee_details", responseJSON);
            // Parsing waits for the delay parsed from loader_delay, on the Handler of the calling
            // thread.
            new Handler().postDelayed(new FeeDetailsProcessor(this,responseJSON),
                    Long.parseLong(activity.getString(R.string.loader_delay)));
        }
    }
}
