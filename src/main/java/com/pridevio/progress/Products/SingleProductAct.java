/*
 * Shows one product so it can be added to a cart. On create it reads the student and school ids
 * from the first row of the local SchoolParent table, then posts the school and product ids to
 * getProduct.php. The reply fills the title, the image and an attribute spinner, and stores each
 * attribute's price in the attribute_details preferences, keyed by attribute name. Choosing an
 * attribute shows its price and resets the count to 1; the plus and minus buttons change the count
 * and recompute the total from the displayed price. Add to cart posts the ids, the chosen
 * attribute id and the displayed count, and on success offers to keep shopping or open the cart.
 */
package com.pridevio.progress.Products;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import listeners.JsonResponseListener;
import network.NetworkChecker;
import tasks.JsonPostTask;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleProductAct extends BaseActivity {

    SQLiteDatabase database;
    /**
     * Static, so its value outlives the activity; onCreate rewrites it every time before use.
     */
    private static String databaseDir = "";
    String databasePath;
    private static String databaseName = "SchoolParent";
    private String imageName, finalAmountText;

    private ImageView productImage;
    private TextView amountView, titleView, countView, finalAmountView;
    private Button addToCartButton;
    private ImageView minusButton, plusButton;
    private Spinner attributeSpinner;
    String schoolId, studentId;
    private String productId;
    /**
     * Starts at 1; minus never lets it drop below 1, and picking an attribute sets it back to 1.
     */
    private int quantity = 1;
    private String productName;
    /**
     * Filled together with attributeIds in loadProduct, in the same order, so a spinner position
     * indexes both lists.
     */
    private ArrayList<String> attributeNames = new ArrayList<>();
    private ArrayList<String> attributeIds = new ArrayList<>();
    private SharedPreferences attributePrefs;
    private String selectedAttributeId;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private ArrayList<String> pendingNames = new ArrayList<>();
    private ArrayList<String> pendingValues = new ArrayList<>();
    private double basePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_product_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
       actionBar.setTitle("ADD TO CART");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayUseLogoEnabled(true);
        attributeSpinner = findViewById(R.id.spinner);
        addToCartButton = findViewById(R.id.addcart);
        countView = findViewById(R.id.item_count);
        minusButton = findViewById(R.id.minus);
        plusButton = findViewById(R.id.plus);
        productImage = findViewById(R.id.prouct_image);
        amountView = findViewById(R.id.text_amount);
        finalAmountView = findViewById(R.id.final_amount);
        titleView = findViewById(R.id.text_title);
        RecyclerView sizeRecycler = findViewById(R.id.size_recycler);

        Cursor c = null;
        try {
            // Both branches give the app's data directory followed by databases/, where
            // SQLiteOpenHelper databases normally live.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databasePath = databaseDir + databaseName;
            // Creates an empty file if none exists; the query below then throws, the catch runs,
            // and schoolId and studentId stay null.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            c = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws, which the catch below handles.
            c.moveToFirst();
            String uemail_ = c.getString(c.getColumnIndex("uemail"));
            String name = c.getString(c.getColumnIndex("student_name"));
            String mute = c.getString(c.getColumnIndex("mute"));
            String ulogin = c.getString(c.getColumnIndex("ulogin"));
            String class_id = c.getString(c.getColumnIndex("class_id"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));
            c.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null)
                c.close();
            // Closes on the failure path as well, since the try only closes when every read
            // succeeds.
            if (database != null)
                database.close();
        }

        // Set by ProductAdapter when the row's button is pressed in mode 1.
        productId = getIntent().getStringExtra("product_id");
        if (new NetworkChecker(this).isConnected()) {
            try {
                JSONObject JO = new JSONObject();
                JO.put("school_id", schoolId);
                JO.put("product_id", productId);
                String SERVER_URL = serverConfig.getApiUrl() + "getProduct.php";
                loadProduct(JO, SERVER_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, no product is loaded, so the spinner stays empty and the price stays blank
            // until the screen is opened again.
            Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject JO = new JSONObject();
                    JO.put("school_id", schoolId);
                    JO.put("student_id", studentId);
                    JO.put("product_id", productId);
                    // Null until an attribute is chosen, and org.json's put with a null value
                    // removes the key, so the field is then left out of the request.
                    JO.put("product_attribute_id", selectedAttributeId);
                    JO.put("cart_product_id", "");
                    // The count is taken from the view's text, which the spinner and the quantity
                    // buttons keep equal to quantity.
                    JO.put("quantity", countView.getText().toString());
                    String SERVER_URL = serverConfig.getApiUrl() + "addProducttoCart.php";
                    Log.e("addtoCart_sending", JO + SERVER_URL);
                    addToCart(JO, SERVER_URL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Setting the adapter in loadProduct selects position 0, which runs this and shows the
        // first attribute's price without a tap.
        attributeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedName = attributeSpinner.getSelectedItem().toString();
                // Valid because the spinner's adapter is built over attributeNames, which runs
                // parallel to attributeIds.
                selectedAttributeId = attributeIds.get(position);
                // Prices are looked up by attribute name, so two attributes with the same name
                // share whichever price was stored last. A name with no stored price yields an
                // empty amount, and the quantity buttons then change only the count.
                SharedPreferences prefs = getSharedPreferences("attribute_details", MODE_PRIVATE);
                String selectedPrice = prefs.getString(selectedName, ""); // default if not found
                amountView.setText(selectedPrice);
                // A new attribute starts again at one unit, so the total equals the unit price and
                // no earlier count carries over.
                quantity = 1;
                countView.setText("1");
                finalAmountView.setText(selectedPrice);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Quantity buttons recompute the total as price * count
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity--;
                // At 1, a press gives 0 and is clamped back, so the count stays at 1.
                if (quantity < 1) quantity = 1;
                countView.setText(String.valueOf(quantity));

                String amount = amountView.getText().toString();
                String finalcount = countView.getText().toString();
                Log.e("one", amount + finalcount);
                // Without a price (the product has not loaded) only the count changes.
                if (amount.isEmpty()) return;
                // The amount text is parsed as a decimal, so the price stored for an attribute
                // must be a numeric string such as 250 or 12.50.
                BigDecimal price = new BigDecimal(amount);
                BigDecimal count = new BigDecimal(finalcount);
                // For example, a price of 250 with a count of 3 gives 750, and 12.50 gives 37.50.
                totalAmount = price.multiply(count);

                finalAmountText = String.valueOf(totalAmount);
                finalAmountView.setText(finalAmountText);
                Log.e("last amount", ""+finalAmountText);


            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit; a price of 250 pressed up to 4 shows 1000.
                quantity++;
                countView.setText(String.valueOf(quantity));
                String amt = amountView.getText().toString();
                String finalcount = countView.getText().toString();
                if (amt.isEmpty()) return;
                BigDecimal price = new BigDecimal(amt);
                BigDecimal count = new BigDecimal(finalcount);
                totalAmount = price.multiply(count);
                finalAmountText = String.valueOf(totalAmount);
                finalAmountView.setText(finalAmountText);
                Log.e("last amount", String.valueOf(finalAmountView));
                Log.e("finalcount", String.valueOf(totalAmount));


            }
        });


    }
    /**
     * JsonPostTask posts the object and passes the reply body to onResponse; a null or empty reply
     * shows a retry toast.
     */
    private void addToCart(JSONObject JO, String SERVER_URL) {

        JsonPostTask jsonPostTask = new JsonPostTask(this, JO, SERVER_URL, new JsonResponseListener() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {
                    try {
                        Log.e("getaddcartResult", result);
                        JSONObject jo = new JSONObject(result);
                        String stus = jo.getString("status");
                        Log.d("stus", stus);
                        // Only a status of success shows anything; any other status, or a reply
                        // without a status field, ends silently.
                        if (stus.equals("success")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SingleProductAct.this);
                            builder.setMessage("Your Product Added to Cart Successfully");
                            // The dialog cannot be dismissed by touching outside or pressing back,
                            // so the user must choose one of its two buttons.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Add More Products", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(getApplicationContext(), CategoriesPage.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            });

                            builder.setNeutralButton("View Cart", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(getApplicationContext(), CartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            });

                            // Show the dialog
                            builder.show();



                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        jsonPostTask.execute();
    }
    /**
     * Posts the school and product ids the same way; the reply drives the title, the image, the
     * stored prices and the spinner.
     */
    private void loadProduct(JSONObject JO, String SERVER_URL) {
        JsonPostTask jsonPostTask = new JsonPostTask(this, JO, SERVER_URL, new JsonResponseListener() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {
                    try {
                        Log.e("getproductResult", result + " - - " + JO.toString());
                        JSONObject jo = new JSONObject(result);
                        String stus = jo.getString("status");
                        Log.d("stus", stus);
                        if (stus.equals("success")) {
                            basePrice = 0;
                            JSONObject product = jo.getJSONObject("product");
                            pendingNames.clear();
                            pendingValues.clear();
                            String id = product.getString("id");
                            String product_category_id = product.getString("product_category_id");
                            productName = product.getString("product_name");
                            Log.e("product_name", productName);
                            imageName = product.getString("image");
                            // A reply without an attributes array throws here and the catch runs,
                            // so neither the image nor the title is set.
                            JSONArray attributeList = product.getJSONArray("attributes");

                            // The spinner is filled only when the product has at least one attribute;
                            // the image and title are shown either way.
                            Glide.with(getApplicationContext()).load(serverConfig.getBaseUrl() + "uploads/schools/" + schoolId + "/" + imageName).into(productImage);
                            titleView.setText(productName);
                            if (attributeList.length() != 0) {
                                for (int j = 0; j < attributeList.length(); j++) {
                                    JSONObject attributeJson = attributeList.getJSONObject(j);
                                    String attributeId = attributeJson.getString("attribute_id");
                                    String attribute = attributeJson.getString("attribute");
                                    String price = attributeJson.getString("price");
                                    String createdDate = attributeJson.getString("created_date");
                                    attributeNames.add(attribute);

                                    // apply updates the in-memory preferences at once, so the
                                    // selection listener can read a price before it is written to
                                    // disk; an attribute name repeated in the list keeps the last
                                    // price.
                                    attributePrefs = getSharedPreferences("attribute_details", MODE_PRIVATE);
                                    attributePrefs.edit().putString(attribute, price).apply();

                                    attributeIds.add(attributeId);


                                }
                                // Populate Spinner
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                        SingleProductAct.this,
                                        android.R.layout.simple_spinner_item,
                                        attributeNames
                                );
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Attaching the adapter selects the first attribute, which fills
                                // the amount and count through the selection listener.
                                attributeSpinner.setAdapter(adapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        jsonPostTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the cart menu appear in the action bar.
        getMenuInflater().inflate(R.menu.cart, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The badge item opens the cart and the home arrow acts as back; both still pass the item
        // on to the parent class.
        if (id == R.id.badge) {
            startActivity(new Intent(this, CartActivity.class));
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
