/*
 * Shows a student's fees per academic year and takes payment for one fee at a time through
 * Razorpay or the Atom payment SDK. onCreate reads the student from a local database and loads the
 * years; each spinner pick calls fetchFeeDetails, whose reply FeeDetailsProcessor writes back
 * here, gatewayType and gatewayDetails included. A fee chosen in the list reaches payFee, which
 * registers a transaction with the school server, opens the matching gateway and reports its
 * outcome through updatePaymentStatus. The payment fields carry one payment across these
 * asynchronous steps, so each gateway callback reads what the latest payFee and transaction reply
 * stored.
 */
package com.pridevio.progress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.atom.mobilepaymentsdk.PayActivity;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.pridevio.progress.activities.Collections;
import com.pridevio.progress.activities.FeeReceiptActivity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import network.NetworkChecker;
import network.ResponseListener;
import listeners.JsonResponseListener;
import eb.RazorpayOrderRequest;
import tasks.JsonPostTask;
import tasks.JsonPostTask2;
import ja.FeeItem;
import app.progress.FeeAdapter;
import api.ApiEndpoints;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fees_Act extends BaseActivity implements FeeAdapter.FeeSelectionListener, PaymentResultListener {

    /**
     * Preferences file "Users"; holds the "mer_txns" list of unsettled transactions.
     */
    SharedPreferences prefs;
    Spinner yearSpinner;
    ListView feesList;
    /**
     * Rows for the shown year; FeeDetailsProcessor clears, refills and hands it to each new
     * FeeAdapter.
     */
    ArrayList<FeeItem> feeItems;
    /**
     * Parallel to yearNames: spinner position i shows yearNames.get(i) and requests academic_year
     * yearIds.get(i).
     */
    ArrayList<String> yearIds;
    ArrayList<String> yearNames;
    /**
     * Null until the first load that returns rows.
     */
    FeeAdapter feeAdapter;
    SQLiteDatabase database;
    /**
     * Shown by fetchFeeDetails and hidden by FeeDetailsProcessor when the reply is handled.
     */
    LinearLayout loader;

    /**
     * gatewayStatus is "Yes" or "No" after a successful load and is copied into each FeeItem;
     * feeDtsId is the fee last passed to payFee.
     */
    String gatewayStatus = "", feeDtsId = "";
    /**
     * mer_txn of the latest transaction request; updatePaymentStatus removes it from merTxnList.
     */
    String lastMerTxn;
    private static String databaseName = "SchoolParent";
    /**
     * Recomputed in onCreate from the app's data directory.
     */
    private static String databaseDirectory = "";
    /**
     * databaseFile is the full path opened in onCreate; studentId, like schoolId below, stays null
     * if the local row cannot be read and is sent with every request.
     */
    String databaseFile,studentId;
    /**
     * discountAmounts holds the discount text from the latest payFee and is echoed in every
     * payment update.
     */
    String schoolId,discountAmounts;
    /**
     * Set only when a fee reply carries a gateway object; the gateway methods read its keys such
     * as login, password and product_id.
     */
    JSONObject gatewayDetails = null;
    /**
     * Whole-rupee amount of the fee being paid; as a double it prints as e.g. "450.0" in the
     * update payloads.
     */
    double totalAmount = 0;
    int initialLoad;
    /**
     * Empty until a gateway object arrives; payFee acts only on "3" and "1".
     */
    String gatewayType = "";
    /**
     * After payFee each list holds exactly one entry, the chosen fee id and its amount.
     */
    ArrayList<String> feeDtsIds = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    /**
     * mer_txn values whose result has not yet been settled by updatePaymentStatus, mirrored to
     * prefs as list text such as "[a, b]".
     */
    List<String> merTxnList = new ArrayList<>();
    String studentName = "";
    String parentEmail = "";
    /**
     * Server-side transaction id from the latest transaction reply, echoed in the status update.
     */
    String transactionId = "";
    /**
     * Written by startRazorpayOrder and read by the order request's getHeaders when Volley sends
     * it.
     */
    String authHeader = "";
    /**
     * Created on the first order and reused; stopped in onDestroy.
     */
    RequestQueue razorpayOrderQueue;

    /**
     * Builds the screen, reads the student's ids from the local database, then requests the
     * academic years; fees are requested only later, from the spinner listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_);
        yearSpinner = findViewById(R.id.academic_year);
        loader = findViewById(R.id.shimmerFrame);
        Button payNow = findViewById(R.id.paynow);

        yearIds = new ArrayList<>();
        yearNames = new ArrayList<>();
        prefs = getSharedPreferences("Users", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(Fees_Act.this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("VIEW FEE");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayUseLogoEnabled(true);

        // Lets the Razorpay SDK load its checkout ahead of the first payment.
        Checkout.preload(getApplicationContext());

        Cursor myCursor = null;
        try {
            // API 17 and later expose dataDir directly; older versions derive the same directory
            // from the files directory's parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                databaseDirectory = getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databaseFile = databaseDirectory + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            myCursor = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent", null);
            // Only the first row is used; with an empty table the getString calls throw and the
            // catch closes both handles, leaving studentId and schoolId null.
            myCursor.moveToFirst();

            parentEmail = myCursor.getString(myCursor.getColumnIndex("uemail"));
            studentName = myCursor.getString(myCursor.getColumnIndex("student_name"));
            myCursor.getString(myCursor.getColumnIndex("mute"));
            myCursor.getString(myCursor.getColumnIndex("ulogin"));
            studentId = myCursor.getString(myCursor.getColumnIndex("student_id"));
            schoolId = myCursor.getString(myCursor.getColumnIndex("school_id"));
            // Closed here on success; the catch closes them on failure.
            myCursor.close();
            database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (myCursor != null)
                myCursor.close();
            if (database != null)
                database.close();
        }

        feeItems = new ArrayList<>();
        NetworkChecker networkChecker = new NetworkChecker(Fees_Act.this);
        // Without a connection the years are never requested, so the spinner stays empty and no
        // fee load can start.
        if (networkChecker.isConnected()) {
            try {
                JSONObject json = new JSONObject();
                json.put("school_id", schoolId);
                loadAcademicYears(json, serverConfig.getBaseUrl() + "get-academic-years.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }

        // Only FeeDetailsProcessor uses feesList, when a fee reply with rows arrives.
        feesList = findViewById(R.id.fees_list);
    }

    /**
     * Shows the loader and posts json; the reply goes to a FeeDetailsCallback carrying
     * executionType as its mode along with academicYear, which FeeDetailsProcessor uses to pick
     * fallbacks and toasts. The spinner calls it with mode "1" and the processor's follow-ups with
     * "2".
     */
    final void fetchFeeDetails(JSONObject json, String URItoSend, final String academicYear, final String executionType) {
        loader.setVisibility(View.VISIBLE);
        JsonPostTask2 jsonPostTask = new JsonPostTask2(
                Fees_Act.this,
                json,
                URItoSend, new FeeDetailsCallback(Fees_Act.this, executionType, academicYear));
        jsonPostTask.execute();
    }

    /**
     * FeeSelectionListener callback for one chosen fee. It replaces the pending payment with this
     * fee alone, then branches on gatewayType; any other type, such as the empty default when a
     * load reported no gateway, does nothing past the reset. amount must be a whole-number string,
     * since Integer.parseInt throws on text such as "450.50".
     */
    @Override
    public void payFee(int position, String amount, String feeTermId, String totalAmount, String feeType, String feeDtsId, String discountAmount) {
        feeDtsIds.clear();
        amounts.clear();
        this.feeDtsId = feeDtsId;
        discountAmounts = discountAmount;

        feeDtsIds.add(feeDtsId);
        amounts.add(amount);

        // Later sent as "amt" by the Razorpay result handlers.
        this.totalAmount = Integer.parseInt(amount);

        int paidAmount = Integer.parseInt(amount);
        Date currentTime = new Date();
        // 14-digit timestamp to the second; the Razorpay path uses it as the order receipt and the
        // Atom path prefixes parentEmail to it for mer_txn.
        String merTxn = new SimpleDateFormat("yyyyMMddHHmmss").format(currentTime);
        String dt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime);
        if (gatewayType.equals("3")) {
            try {
                // The gateway's login and password serve as the Razorpay key id and secret; a
                // missing key throws before any request is made.
                startRazorpayOrder(gatewayDetails.getString("login"), gatewayDetails.getString("password"), paidAmount, merTxn, discountAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (gatewayType.equals("1")) {
            if (new NetworkChecker(Fees_Act.this).isConnected()) {
                try {
                    JSONObject json = new JSONObject();
                    String merchantId = gatewayDetails.getString("login");
                    String productId = gatewayDetails.getString("product_id");

                    // Atom transaction request for the school server; the empty fields are sent as
                    // blanks and "amt" is the whole amount as text.
                    json.put("date", dt);
                    json.put("surcharge", "NO");
                    json.put("CardNumber", "");
                    json.put("prod", productId);
                    json.put("clientcode", "001");
                    json.put("mmp_txn", "");
                    json.put("signature", "");
                    json.put("udf5", "");
                    json.put("amt", "" + paidAmount);
                    json.put("udf6", "");
                    json.put("udf3", "");
                    json.put("merchant_id", merchantId);
                    json.put("udf4", "");
                    json.put("udf1", "");
                    json.put("udf2", "");
                    json.put("auth_code", "");
                    json.put("discriminator", "All");
                    json.put("mer_txn", parentEmail+merTxn);
                    json.put("bank_txn", "");
                    json.put("udf9", "");
                    json.put("ipg_txn_id", "");
                    json.put("bank_name", "");
                    json.put("desc", "");
                    json.put("f_code", "");

                    json.put("school_id", schoolId);
                    json.put("student_id", studentId);
                    // List text without brackets or spaces, e.g. [12, 15] becomes "12,15"; here it
                    // is always a single id.
                    json.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    json.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    json.put("discount_amounts", discountAmount);
                    json.put("payment_through", "2");
                    String URItoSend = serverConfig.getBaseUrl() + ApiEndpoints.ATOM_TRANSACTION_REQUEST;
                    // The raw amount text and dt are passed on for PayActivity's "amt" and "date"
                    // extras.
                    submitAtomTransaction(json, URItoSend, amount, dt);
                    Log.e("Payment_Request", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                Toast.makeText(Fees_Act.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second Razorpay step, called with the id of the order just created: registers the
     * transaction with the school server, using that order id as mer_txn. The payload matches the
     * Atom one minus merchant_id and prod, with a fresh timestamp.
     */
    private void initiatePayment(String merTxn, String discountAmount, int paidAmount, String keyId) {
        //this will check internet here
        Date currentTime = new Date();
        String dt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentTime);
        if (new NetworkChecker(Fees_Act.this).isConnected()) {
            try {
                JSONObject json = new JSONObject();
                json.put("date", dt);
                json.put("surcharge", "NO");
                json.put("CardNumber", "");
                json.put("clientcode", "001");
                json.put("mmp_txn", "");
                json.put("signature", "");
                json.put("udf5", "");
                json.put("amt", "" + paidAmount);
                json.put("udf6", "");
                json.put("udf3", "");
                json.put("udf4", "");
                json.put("udf1", "");
                json.put("udf2", "");
                json.put("auth_code", "");
                json.put("discriminator", "All");
                json.put("mer_txn", merTxn);
                json.put("bank_txn", "");
                json.put("udf9", "");
                json.put("ipg_txn_id", "");
                json.put("bank_name", "");
                json.put("desc", "");
                json.put("f_code", "");

                json.put("school_id", schoolId);
                json.put("student_id", studentId);
                json.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                json.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                json.put("discount_amounts", discountAmount);
                json.put("payment_through", "2");

                // Razorpay requests use their own endpoint; the reply is handled in
                // sendPaymentRequest.
                String URItoSend = serverConfig.getBaseUrl() + ApiEndpoints.RAZORPAY_TRANSACTION_REQUEST;
                sendPaymentRequest(json, URItoSend, paidAmount, keyId);

                Log.e("Payment_Request", json.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(Fees_Act.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
    }

    /**
     * On status 1 the reply supplies transaction_id, mer_txn, phone and email; checkout opens with
     * them and mer_txn is recorded as unsettled in memory and in prefs. Any other status does
     * nothing, and a malformed reply is only logged.
     */
    private void sendPaymentRequest(JSONObject json, String URItoSend, int paidAmount, String keyId) {
        JsonPostTask2 jsonPostTask = new JsonPostTask2(
                this,
                json,
                URItoSend, new ResponseListener() {
            @Override
            public void onResponse(String responseJSON) {
                Log.e("REQUEST RESPONSE", responseJSON);
                try {
                    JSONObject responseResults = new JSONObject(responseJSON);
                    int status = responseResults.getInt("status");
                    if (status == 1) {
                        transactionId = responseResults.getString("transaction_id");
                        String merTxn = responseResults.getString("mer_txn");
                        String residencePhone = responseResults.getString("residence_phone");
                        String parentEMail = responseResults.getString("parent_email");

                        openRazorpayCheckout(paidAmount, merTxn, residencePhone, parentEMail, keyId);

                        lastMerTxn = merTxn;
                        // The record outlives this screen through prefs until updatePaymentStatus
                        // removes it.
                        merTxnList.add(merTxn);
                        prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        jsonPostTask.execute();
    }

    /**
     * Opens the Razorpay checkout for the order; its outcome comes back to onPaymentSuccess or
     * onPaymentError, which this activity implements as PaymentResultListener.
     */
    private void openRazorpayCheckout(int amount, String merTxn, String residencePhone, String parentEMail, String keyId) {
        final Activity activity = this;
        final Checkout checkout = new Checkout();
        checkout.setKeyID(keyId);
        checkout.setImage(R.drawable.sks);
        try {
            JSONObject options = new JSONObject();
            options.put("name", parentEMail);
            options.put("description", "Student Fee");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            // The order id that createRazorpayOrder obtained, as echoed back by the school server.
            options.put("order_id", merTxn);
            options.put("theme.color", "#1583e9");
            options.put("currency", "INR");
            // Rupees to paise by appending two zeros, e.g. 450 becomes "45000".
            options.put("amount", amount + "00");//pass amount in currency subunits
            options.put("prefill.email", parentEMail);
            options.put("prefill.contact", residencePhone);

            // Turns on the checkout's retry option with a max_count of 4.
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);

            checkout.open(activity, options);
            Log.e("SendingDATA", options.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Atom counterpart of openRazorpayCheckout: starts PayActivity with gateway credentials, hash
     * keys and the server-returned transaction id, email and phone. Request code 1 is what
     * onActivityResult checks; a missing gatewayDetails key throws before the start, so no payment
     * screen opens.
     */
    private void openAtomCheckout(String paidAmount, String serverDateFormat, String merTxn, String residencePhone, String parentEMail) {
        try {
            Intent intent = new Intent(Fees_Act.this, PayActivity.class);
            intent.putExtra("merchantId", gatewayDetails.getString("login"));
            intent.putExtra("txnscamt", "0");
            intent.putExtra("loginid", gatewayDetails.getString("login"));
            intent.putExtra("password", gatewayDetails.getString("password"));
            intent.putExtra("prodid", gatewayDetails.getString("product_id"));
            intent.putExtra("txncurr", "INR");
            intent.putExtra("clientcode", "007");
            intent.putExtra("custacc", gatewayDetails.getString("account_number"));
            intent.putExtra("amt", paidAmount);
            intent.putExtra("txnid", merTxn);
            intent.putExtra("date", serverDateFormat);
            intent.putExtra("customerEmailID", parentEMail);
            intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            intent.putExtra("customerMobileNo", residencePhone);
            // udf9 carries parentEmail from the local database, not the email from the server
            // reply.
            intent.putExtra("optionalUdf9", parentEmail);
            intent.putExtra("optionalUdf10", studentName);
            intent.putExtra("discriminator", "All");
            intent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
            intent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
            startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Razorpay failure or cancellation: reports it to the same update endpoint as a success, with
     * an empty razor_payment_id and the error text as comments.
     */
    @Override
    public void onPaymentError(int code, String response) {
        Log.e("ResponseERROR", response);
        Toast.makeText(Fees_Act.this, "Payment Failed / Cancelled", Toast.LENGTH_SHORT).show();
        JSONObject json = new JSONObject();
        try {
            String desc = response;
            // Expects {"error":{"description":...}}; for any other shape the raw response text is
            // kept.
            try {
                desc = new JSONObject(response).getJSONObject("error").getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json.put("surcharge", "0");
            json.put("comments", desc);
            // totalAmount is a double, so 450 is sent as "450.0".
            json.put("amt", "" + totalAmount);
            json.put("school_id", schoolId);
            json.put("student_id", studentId);
            json.put("discount_amounts", discountAmounts);
            json.put("razor_payment_id", "");
            json.put("transaction_id", transactionId);
            json.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
            json.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
            Log.e("ResponseUpdating", json.toString());
            updatePaymentStatus(json, serverConfig.getBaseUrl() + ApiEndpoints.RAZORPAY_TRANSACTION_UPDATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Razorpay success: sends the payment id together with the pending fee, amount and transaction
     * ids to the update endpoint.
     */
    @Override
    public void onPaymentSuccess(String razorPayId) {
        Log.e("Response", razorPayId);
        JSONObject json = new JSONObject();
        try {
            json.put("surcharge", "0");
            json.put("amt", "" + totalAmount);
            json.put("school_id", schoolId);
            json.put("student_id", studentId);
            json.put("discount_amounts", discountAmounts);
            json.put("razor_payment_id", razorPayId);
            json.put("transaction_id", transactionId);
            json.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
            json.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
            Log.e("ResponseUpdating", json.toString());
            updatePaymentStatus(json, serverConfig.getBaseUrl() + ApiEndpoints.RAZORPAY_TRANSACTION_UPDATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First Razorpay step: builds an HTTP Basic header from "keyId:keySecret" in Base64 and stores
     * it in authHeader, where the order request's getHeaders reads it.
     */
    private void startRazorpayOrder(String keyId, String keySecret, int paidAmount, String receipt, String discountAmount) {
        String credentials = keyId + ":" + keySecret;
        final byte[] data = credentials.getBytes(StandardCharsets.UTF_8);
        // java.util.Base64 exists from API 26; older versions use android.util.Base64 with
        // NO_WRAP, because its default flags add a line break that cannot appear in a header. Both
        // give the same single-line text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String base64 = Base64.getEncoder().encodeToString(data);
            authHeader = "Basic " + base64;
        } else {
            authHeader = "Basic " + android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
        }
        createRazorpayOrder(authHeader, paidAmount, receipt, discountAmount, keyId);
    }

    /**
     * Creates the Razorpay order with Volley; on reply the order's "id" goes to initiatePayment,
     * and on error only a retry toast shows, so nothing is recorded as pending.
     */
    private void createRazorpayOrder(String authHeader, int paidAmount, String receipt, String discountAmount, String keyId) {
        JSONObject object = new JSONObject();
        try {
            // Amount in paise as a number: 450 becomes 45000.
            object.put("amount", Integer.valueOf(paidAmount + "00"));
            object.put("currency", "INR");
            object.put("receipt", receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RazorpayOrderRequest razorpayOrderRequest = new RazorpayOrderRequest(ServerConfig.getRazorpayOrdersUrl(), object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String orderId = response.getString("id");
                    Log.e("RazorPay_order_id", orderId);
                    initiatePayment(orderId, discountAmount, paidAmount, keyId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                Toast.makeText(Fees_Act.this, "Please Retry", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Sends the stored Basic credentials and a JSON content type with the order request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", authHeader);
                headerMap.put("Content-Type", "application/json");
                return headerMap;
            }
        };

        // Turns off Volley's response cache for this request.
        razorpayOrderRequest.setShouldCache(false);
        // One queue per activity, created lazily and reused by later payments.
        if (razorpayOrderQueue == null)
            razorpayOrderQueue = Volley.newRequestQueue(Fees_Act.this);
        razorpayOrderQueue.add(razorpayOrderRequest);
    }

    /**
     * Atom result for request code 1: copies every returned key and value into JSON, adds the
     * student and pending payment fields, and posts it to the Atom update endpoint. With no data
     * or missing arrays nothing is sent, and the mer_txn stays in the pending list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                data.getStringExtra("status");
                String f_code = "";
                String[] keyArray = data.getStringArrayExtra("responseKeyArray");
                String[] valueArray = data.getStringArrayExtra("responseValueArray");
                if (keyArray != null && valueArray != null) {
                    JSONObject myJsonObj = new JSONObject();
                    // Keys and values are paired by index, so valueArray must be at least as long
                    // as keyArray.
                    for (int i = 0; i < keyArray.length; i++) {
                        // f_code is kept only for the log line below.
                        if (keyArray[i].equals("f_code")) {
                            f_code = valueArray[i];
                        }
                        try {
                            myJsonObj.put(keyArray[i], valueArray[i]);
                            Log.e("dtaaar", keyArray[i] + " resValue : " + valueArray[i] + f_code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        myJsonObj.put("school_id", schoolId);
                        myJsonObj.put("student_id", studentId);
                        myJsonObj.put("discount_amounts", discountAmounts);
                        myJsonObj.put("transaction_id", transactionId);
                        myJsonObj.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                        myJsonObj.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                        String URItoSend = serverConfig.getBaseUrl() + ApiEndpoints.ATOM_TRANSACTION_UPDATE;
                        updatePaymentStatus(myJsonObj, URItoSend);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * First Atom step, the counterpart of sendPaymentRequest: on status 1 it stores transactionId,
     * opens PayActivity with the reply's mer_txn, phone and email, and records mer_txn as pending.
     * An empty reply shows a toast; other statuses do nothing.
     */
    public void submitAtomTransaction(JSONObject json, String URItoSend, String paidAmount, String dateFormat) {
        JsonPostTask jsonPostTask = new JsonPostTask(Fees_Act.this, json, URItoSend, new JsonResponseListener() {
            @Override
            public void onResponse(String responseJSON) {

                Log.e("Transaction_Sending", json.toString());
                Log.e("Transaction_Response", responseJSON);
                if (responseJSON == "" || responseJSON.equals(""))
                    Toast.makeText(Fees_Act.this, "Please try again", Toast.LENGTH_SHORT).show();
                else {
                    try {
                        JSONObject result = new JSONObject(responseJSON);
                        int status = result.getInt("status");
                        if (status == 1) {
                            transactionId = result.getString("transaction_id");
                            String merTxn = result.getString("mer_txn");
                            String residencePhone = result.getString("residence_phone");
                            String parentEMail = result.getString("parent_email");

                            openAtomCheckout(paidAmount, dateFormat, merTxn, residencePhone, parentEMail);

                            lastMerTxn = merTxn;
                            merTxnList.add(merTxn);
                            prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        jsonPostTask.execute();
    }

    /**
     * Shared by both gateways to settle a payment with the school server. On status 1 it drops
     * lastMerTxn from the pending list, closes this screen and opens FeeReceiptActivity with the
     * returned invoice_id; on any other status it drops the same entry and restarts this activity.
     * A reply that is not JSON or lacks status changes nothing.
     */
    public void updatePaymentStatus(JSONObject json, String uri) {
        JsonPostTask jsonPostTask = new JsonPostTask(Fees_Act.this, json, uri, new JsonResponseListener() {
            @Override
            public void onResponse(String responseResult) {
                try {
                    JSONObject result = new JSONObject(responseResult);
                    int status = result.getInt("status");
                    if (status == 1) {
                        merTxnList.remove(lastMerTxn);
                        // An emptied list is stored as "" rather than "[]".
                        if (merTxnList.size() == 0)
                            prefs.edit().putString("mer_txns", "").apply();
                        else
                            prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        String invoiceId = result.getString("invoice_id");
                        // finish comes before opening the receipt, so going back from the receipt
                        // does not return to this screen.
                        finish();
                        startActivity(new Intent(getApplicationContext(), FeeReceiptActivity.class)
                                .putExtra("invoice_id", invoiceId));

                    } else {
                        merTxnList.remove(lastMerTxn);
                        if (merTxnList.size() == 0)
                            prefs.edit().putString("mer_txns", "").apply();
                        else
                            prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        // Relaunches with this activity's own intent and finishes, so the years
                        // and fees are loaded again from scratch.
                        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();

                        prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        Toast.makeText(Fees_Act.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        jsonPostTask.execute();
    }

    /**
     * Fetches the school's academic years; on "success" it fills the spinner and installs the
     * listener that loads fees for each picked year. Any other status is shown as a toast with the
     * status text itself.
     */
    private void loadAcademicYears(JSONObject json, String URItoSend) {
        JsonPostTask2 jsonPostTask = new JsonPostTask2(
                Fees_Act.this,
                json,
                URItoSend,
                new ResponseListener() {
                    @Override
                    public void onResponse(String responseJSON) {
                        if (responseJSON == "" || responseJSON == null || responseJSON.equals(""))
                            Toast.makeText(Fees_Act.this, "Please Retry", Toast.LENGTH_SHORT).show();
                        else {
                            try {
                                JSONObject responseResults = new JSONObject(responseJSON);
                                String responseStatus = responseResults.getString("status");
                                switch (responseStatus) {
                                    case "success":
                                        JSONArray academicYears = responseResults.getJSONArray("academicYears");
                                        // Cleared and refilled together so spinner positions line
                                        // up with yearIds.
                                        yearIds.clear();
                                        yearNames.clear();
                                        for (int i = 0; i < academicYears.length(); i++) {
                                            JSONObject year = academicYears.getJSONObject(i);
                                            yearNames.add(year.getString("name"));
                                            yearIds.add(year.getString("id"));
                                        }
                                        yearSpinner.setAdapter(new ArrayAdapter(Fees_Act.this,
                                                android.R.layout.simple_dropdown_item_1line,
                                                yearNames));
                                        // Besides user picks, the spinner reports its initial
                                        // selection here after the adapter is set, which starts
                                        // the first fee load with mode "1".
                                        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                NetworkChecker networkChecker = new NetworkChecker(Fees_Act.this);
                                                if (networkChecker.isConnected()) {
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        json.put("school_id", schoolId);
                                                        json.put("student_id", studentId);
                                                        json.put("academic_year", yearIds.get(position));
                                                        fetchFeeDetails(json, serverConfig.getBaseUrl() + "get-fee-details.php", yearIds.get(position),"1");
                                                    } catch (Exception e) {
                                                        Log.e("Exception", e.toString());
                                                    }
                                                } else {
                                                    Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                        break;
                                    default:
                                        Toast.makeText(Fees_Act.this, "" + responseStatus,
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
        jsonPostTask.execute();
    }

    /**
     * The click listener goes on the item's action view, because clicks on a custom action view
     * reach that view rather than onOptionsItemSelected; it opens Collections.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fee_history, menu);
        MenuItem item = menu.findItem(R.id.fee_history);
        LinearLayout layout = (LinearLayout) item.getActionView();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Fees_Act.this,
                        Collections.class));
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as Back; the superclass still sees every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the order queue's dispatchers once the activity is gone.
        if (razorpayOrderQueue != null)
            razorpayOrderQueue.stop();
    }
}
