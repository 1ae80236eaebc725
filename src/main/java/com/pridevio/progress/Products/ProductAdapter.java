/*
 * Binds a list of ProductItem objects to rows of the product_item layout, reusing each row's child
 * views through a ViewHolder kept in the row's tag. Each bind sets the item's name, loads its
 * image with Glide behind a placeholder, and shows or hides the label area by mode. A row's button
 * opens SingleProductAct with the product id and school id when mode is 1, and OrderManagement_Act
 * with the id as Cat_id otherwise. The list and mode come from the constructor and are read again
 * on every bind and every click.
 */
package com.pridevio.progress.Products;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.pridevio.progress.R;

import java.util.ArrayList;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import model.ProductGroup;
import model.ProductItem;

public class ProductAdapter extends BaseAdapter {
    Context context;
    ArrayList<ProductItem> products;
    /**
     * 1 shows the label area and sends clicks to the product detail screen; any other value hides
     * the label and sends clicks to order management.
     */
    int mode;
    String schoolId;

    static {
        // Runs once when the class loads, so vector drawables from resources can be used by views
        // this adapter inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated, not on
     * every recycle.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView titleView;
        RelativeLayout labelLayout;
        Button actionButton;
    }

    public interface ProductListener {
    }

    public ProductAdapter(Context context, ArrayList<ProductItem> shopItems, ArrayList<ProductGroup> shopGroups, int mode) {
        this.context = context;
        this.mode = mode;
        // The caller's list is kept by reference, so later changes to it appear here once the list
        // view rebinds.
        products = shopItems;
    }

    public void setListener(ProductListener listener) {
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ProductItem; code that needs the item must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with the parent for layout parameters but does not attach, since the list
            // view attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
            holder.imageView = convertView.findViewById(R.id.image);
            holder.titleView = convertView.findViewById(R.id.title);
            LinearLayout addLayout = convertView.findViewById(R.id.add_item);
            holder.actionButton = convertView.findViewById(R.id.paynow);
            holder.labelLayout = convertView.findViewById(R.id.productlbl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so both branches set the label visibility; otherwise a reused row
        // would keep the previous row's state.
        if (mode == 1) {
            holder.labelLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setText("view");
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        try {
                            Intent i = new Intent(context, SingleProductAct.class);
                            // The final position is captured, and the id is read from the list at
                            // click time, not at bind time.
                            i.putExtra("product_id", products.get(position).getId());
                            i.putExtra("school_id", schoolId);
                            context.startActivity(i);
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    } else {
                        Intent i = new Intent(context, OrderManagement_Act.class);
                        i.putExtra("Cat_id", products.get(position).getId());
                        context.startActivity(i);
                    }
                }
            });

        } else {
            holder.labelLayout.setVisibility(View.GONE);
        }
        holder.titleView.setText(products.get(position).getName());
        // The target's setResource only defers to the parent, so the loaded bitmap is shown
        // unchanged.
        Glide.with(context).asBitmap().load(products.get(position).getImageUrl()).placeholder(R.drawable.background).into(new BitmapImageViewTarget(holder.imageView) {

            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });
        // Set for every row whatever the mode, replacing a listener assigned above; the mode is
        // checked again when the click happens.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    try {
                        Intent i = new Intent(context, SingleProductAct.class);
                        i.putExtra("product_id", products.get(position).getId());
                        i.putExtra("school_id", schoolId);
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                    }
                } else {
                    // Outside mode 1 the same product id is passed under the Cat_id key.
                    context.startActivity(new Intent(context, OrderManagement_Act.class).putExtra("Cat_id", products.get(position).getId()));
                }
            }
        });
        return convertView;
    }
}
