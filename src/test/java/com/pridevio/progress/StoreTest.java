/*
 * Exercises the store against the test server's product data: a tap on the home screen's second
 * entry opens the category grid, a product opens with the id of its row, and the product screen
 * prices a chosen attribute times a quantity. Some tests change the server's JSON state before
 * opening a product, and the cart test reads that state back after adding a line. Attribute
 * changes go through the spinner and are followed by idle before the displayed amounts are read.
 */
package com.pridevio.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevio.progress.Products.CartActivity;
import com.pridevio.progress.Products.CategoriesPage;
import com.pridevio.progress.Products.SingleProductAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoreTest extends AppTestCase {

    /**
     * Opens the product screen for the given "product_id" extra, the same extra the store grid's
     * button sends.
     */
    private SingleProductAct openProduct(String id) {
        return launch(SingleProductAct.class, new Intent(RuntimeEnvironment.getApplication(), SingleProductAct.class)
                .putExtra("product_id", id));
    }

    private static String text(SingleProductAct product, int id) {
        return ((TextView) product.findViewById(id)).getText().toString();
    }

    @Test
    public void storeFromHomeListsProductsAndViewOpensOne() {
        GridActivity home = launch(GridActivity.class);
        GridView entries = home.findViewById(R.id.grid);
        // Position 1 of the home grid is the store entry.
        entries.performItemClick(null, 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoriesPage.class.getName(), next.getComponent().getClassName());

        CategoriesPage store = launch(CategoriesPage.class, next);
        GridView grid = store.findViewById(R.id.products_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds the row for position 1 directly, so its title and button can be checked
        // without a layout pass.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Uniform Shirt", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.paynow).performClick();
        Intent view = shadowOf(store).getNextStartedActivity();
        assertEquals(SingleProductAct.class.getName(), view.getComponent().getClassName());
        // The second row (position 1) opens product "2".
        assertEquals("2", view.getStringExtra("product_id"));
    }

    @Test
    public void productShowsItsAttributesAndThePriceOfTheChosenOne() {
        SingleProductAct product = openProduct("1");
        assertEquals("School Bag", text(product, R.id.text_title));
        Spinner spinner = product.findViewById(R.id.spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Small", spinner.getAdapter().getItem(0));
        // The first attribute, "Small", is selected at first and its price 450 is shown.
        assertEquals("450", text(product, R.id.text_amount));

        spinner.setSelection(1);
        // Idle lets the spinner's selection callback run before the amount is read.
        idle();
        assertEquals("650", text(product, R.id.text_amount));
        product.findViewById(R.id.plus).performClick();
        product.findViewById(R.id.plus).performClick();
        assertEquals("3", text(product, R.id.item_count));
        // Two plus taps raise the count from 1 to 3, and 3 × 650 = 1950.
        assertEquals("1950", text(product, R.id.final_amount));

        spinner.setSelection(0);
        idle();
        product.findViewById(R.id.minus).performClick();
        assertEquals("1", text(product, R.id.item_count));
        // After switching back to "Small", one minus tap leaves the count at 1 and the total at 1
        // × 450 = 450.
        assertEquals("450", text(product, R.id.final_amount));
    }

    @Test
    public void quantityButtonsTakeAPriceWithDecimalsOrNone() throws Exception {
        // The server state is a shared JSON object read by the server thread, so it is changed
        // only while holding its lock.
        synchronized (server.state()) {
            JSONArray attributes = server.state().getJSONArray("products").getJSONObject(0).getJSONArray("attributes");
            attributes.getJSONObject(0).put("price", "12.50");
            // The first attribute gets a price with decimals and the second an empty price.
            attributes.getJSONObject(1).put("price", "");
        }
        SingleProductAct product = openProduct("1");
        product.findViewById(R.id.plus).performClick();
        // Count 2 × 12.50 shows as "25.00", keeping two decimal places.
        assertEquals("25.00", text(product, R.id.final_amount));

        ((Spinner) product.findViewById(R.id.spinner)).setSelection(1);
        idle();
        product.findViewById(R.id.plus).performClick();
        product.findViewById(R.id.minus).performClick();
        // With an empty price the plus and minus buttons still change the count, back to 1 here.
        assertEquals("1", text(product, R.id.item_count));
    }

    @Test
    public void addToCartStoresTheLineAndItsDialogLeadsOn() throws Exception {
        SingleProductAct product = openProduct("1");
        ((Spinner) product.findViewById(R.id.spinner)).setSelection(1);
        idle();
        product.findViewById(R.id.plus).performClick();
        product.findViewById(R.id.addcart).performClick();
        idle();

        // The stored cart line must carry student "101", attribute id "12" for the second
        // attribute, and quantity 2 from one plus tap.
        synchronized (server.state()) {
            JSONArray cart = server.state().getJSONArray("cart");
            assertEquals(1, cart.length());
            JSONObject line = cart.getJSONObject(0);
            assertEquals("101", line.getString("student_id"));
            assertEquals("12", line.getString("product_attribute_id"));
            assertEquals(2, line.getInt("quantity"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Product Added to Cart Successfully", shadowOf(dialog).getMessage().toString());
        // The same dialog is used for both buttons: positive leads back to CategoriesPage and
        // neutral to CartActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CategoriesPage.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(CartActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
    }
}
