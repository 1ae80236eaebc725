/*
 * Parses one fee-details reply and writes the result into the Fees_Act that asked for it: gateway
 * settings, the fee rows for its list, and possibly a follow-up request for academic year "8".
 * Mode and year come from the FeeDetailsCallback that posted it. The spinner sends mode "1" and
 * the follow-ups send "2", and both follow-up branches require "1", so a follow-up reply does not
 * start another follow-up. A missing key or malformed JSON ends in the outer catch with a retry
 * toast.
 */
package com.pridevio.progress;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import network.NetworkChecker;
import ja.FeeItem;
import app.progress.FeeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

class FeeDetailsProcessor implements Runnable {

    final FeeDetailsCallback callback;
    final String response;

    FeeDetailsProcessor(FeeDetailsCallback callback, String response){
        this.callback =callback;
        this.response=response;
    }

    @Override
    public void run() {
        // Hidden first, so the loader goes away whatever happens next, including a status other
        // than "success", which does nothing else.
        callback.activity.loader.setVisibility(View.GONE);
        try {
            JSONObject responseResults = new JSONObject(response);
            String responseStatus = responseResults.getString("status");
            if (responseStatus.equals("success")) {
                // Reset on every successful reply; payFee later sets it to the amount being paid.
                callback.activity.totalAmount = 0;
                JSONArray feeDetails = responseResults.getJSONArray("feeDetails");
                // Nothing for the selected year on the first load: fall back to academic year "8"
                if(feeDetails.isNull(0) && callback.mode.equals("1")) {
                    callback.activity.initialLoad=1;
                    if (new NetworkChecker(callback.activity).isConnected()) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("school_id", callback.activity.schoolId);
                            json.put("student_id", callback.activity.studentId);
                            // Moves the spinner to its second entry; the request then asks for
                            // year "8" with mode "2".
                            callback.activity.yearSpinner.setSelection(1);
                            json.put("academic_year", "8");
                            callback.activity.fetchFeeDetails(json, callback.activity.serverConfig.getBaseUrl() + "get-fee-details.php", "8", "2");
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    } else {
                        Toast.makeText(callback.activity, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                    }
                }
                // A literal false means no gateway; any other value must be a JSON object holding
                // gateway_type, or the reply ends in the retry toast.
                if (responseResults.get("gateway_details").equals(Boolean.FALSE)) {
                    callback.activity.gatewayStatus = "No";
                } else {
                    callback.activity.gatewayStatus = "Yes";
                    callback.activity.gatewayDetails = responseResults.getJSONObject("gateway_details");
                    callback.activity.gatewayType = callback.activity.gatewayDetails.getString("gateway_type");
                }
                // Cleared before the empty check, so rows from an earlier year never survive a
                // successful load.
                callback.activity.feeItems.clear();

                callback.activity.feeDtsIds.clear();
                callback.activity.amounts.clear();
                int totalDue = 0;

                // With no rows the adapter is only notified; the "No Data Found!" toast appears
                // for years "8" and "7", and other years show nothing.
                if (feeDetails.length() == 0) {
                    if (callback.activity.feeAdapter != null)
                        callback.activity.feeAdapter.notifyDataSetChanged();
                    if (callback.academicYear.equals("8")) {
                        Toast.makeText(callback.activity, "No Data Found!", Toast.LENGTH_SHORT).show();
                    } else if (callback.academicYear.equals("7")) {
                        Toast.makeText(callback.activity, "No Data Found!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    for (int i = 0; i < feeDetails.length(); i++) {
                        JSONObject row = feeDetails.getJSONObject(i);
                        FeeItem feeItem = new FeeItem();
                        feeItem.setFeeDtsId(row.getString("fee_dts_id"));
                        // Fee head and term name are joined by a slash and a space, e.g. head A
                        // and term B give "A/ B".
                        feeItem.setFeeName(row.getString("fee_head") + "/ " + row.getString("term_name"));
                        feeItem.setTermDate(row.getString("term_date"));
                        feeItem.setGatewayStatus(callback.activity.gatewayStatus);
                        feeItem.setTotalFee(row.getString("total_fee"));

                        totalDue = totalDue + row.getInt("balance");

                        // "1" marks a fee with nothing left to pay; any other balance, negative
                        // included, gives "2".
                        if (row.getInt("balance") == 0)
                            feeItem.setPaymentStatus("1");
                        else
                            feeItem.setPaymentStatus("2");

                        // Integer math truncates: balance 999 and discount 5 give 4995 / 100 = 49
                        // off and a net of 950.
                        int discountAmount = row.getInt("balance") * row.getInt("discount") / 100;
                        int netAmount = row.getInt("balance") - discountAmount;

                        feeItem.setDiscountAmount(String.valueOf((row.getInt("balance") * row.getInt("discount") / 100)));
                        feeItem.setNetAmount(String.valueOf(netAmount));
                        feeItem.setDiscountPercent(String.valueOf(row.getInt("discount")));

                        feeItem.setBalance(row.getString("balance"));
                        callback.activity.feeItems.add(feeItem);
                    }
                    // Only spinner-driven loads may redirect: a year "7" whose balances sum to
                    // zero or less, e.g. 0 and 0, leads to a request for year "8", while this
                    // year's rows are still put in the list below.
                    if (callback.mode.equals("1")) {
                        callback.activity.initialLoad = 1;
                        // Nothing due for year "7": move on to year "8"
                        if (totalDue <= 0 && callback.academicYear.equals("7")) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("school_id", callback.activity.schoolId);
                                json.put("student_id", callback.activity.studentId);
                                json.put("academic_year", "8");
                                callback.activity.yearSpinner.setSelection(1);
                                callback.activity.fetchFeeDetails(json, callback.activity.serverConfig.getBaseUrl() + "get-fee-details.php", "8", "2");
                            } catch (Exception e) {
                                Log.e("Exception", e.toString());
                            }
                        }
                    }
                    // A new adapter is built on each non-empty load, with this activity as its
                    // FeeSelectionListener; payFee is that listener's method in Fees_Act.
                    callback.activity.feeAdapter = new FeeAdapter(callback.activity, callback.activity.feeItems);
                    callback.activity.feeAdapter.setFeeSelectionListener(callback.activity);
                    callback.activity.feesList.setAdapter(callback.activity.feeAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(callback.activity, "Please Retry", Toast.LENGTH_SHORT).show();
        }
    }
}
