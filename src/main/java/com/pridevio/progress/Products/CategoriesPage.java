/*
 * Store screen that posts the school id to getProducts.php under the API path, makes a ProductItem
 * from each returned product and shows them in a grid through ProductAdapter. An empty reply asks
 * the user to retry.
 */
package com.pridevio.progress.Products;

import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.Toast;

import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import java.util.ArrayList;

import listeners.JsonResponseListener;
import model.ProductGroup;
import model.ProductItem;

import tasks.JsonPostTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store: the school's products, each with a "view" button that opens the product.
 */
public class CategoriesPage extends BaseActivity {

    private GridView productsGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_categories_page);

        showTitle("STORE");
        productsGrid = findViewById(R.id.products_grid);
        // This store request uses the URL from getApiUrl, which is the base URL plus "api/", while
        // the other screens call scripts at the base URL itself.
        loadProducts(signedIn("school_id"), serverConfig.getApiUrl() + "getProducts.php");
    }

    private void loadProducts(JSONObject request, String url) {
        JsonPostTask jsonPostTask = new JsonPostTask(this, request, url, new JsonResponseListener() {
            @Override
            public void onResponse(String result) {
                // Only a null or empty reply shows the retry message; a reply that fails to parse
                // is just logged.
                if (result != null && !result.equals("")) {
                    try {
                        // The whole reply is written to the log at error level on every load.
                        Log.e("getproductsResult", result);
                        JSONObject reply = new JSONObject(result);
                        // Any status other than "success" leaves the grid empty without a message.
                        if (reply.getString("status").equals("success")) {
                            JSONArray list = reply.getJSONArray("products");
                            ArrayList<ProductItem> products = new ArrayList<>();
                            // A product missing id, product_name or image throws, which skips
                            // setting the adapter, so no products are shown at all.
                            for (int j = 0; j < list.length(); j++) {
                                ProductItem item = new ProductItem();
                                item.setId(list.getJSONObject(j).getString("id"));
                                item.setName(list.getJSONObject(j).getString("product_name"));
                                item.setImageUrl(list.getJSONObject(j).getString("image"));
                                products.add(item);
                            }
                            // A fresh list goes to a new adapter, so each load replaces the grid
                            // rather than adding to it.
                            productsGrid.setAdapter(new ProductAdapter(CategoriesPage.this, products, new ArrayList<ProductGroup>(), 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CategoriesPage.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        jsonPostTask.execute();
    }
}
