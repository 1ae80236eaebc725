/*
 * Shows a list of Bitmaps as grid cells. Tapping a cell's image opens it full-screen in a dialog,
 * and its remove icon deletes that bitmap by index and refreshes the grid. The list is held by
 * reference, not copied, so removals also change the caller's list. updateData swaps in a new list
 * and context.
 */
package app.assignments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridevio.progress.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    Context context;
    ArrayList<Bitmap> bitmaps;
    int layoutId;
    String label;
    LayoutInflater inflater;

    public ImageGridAdapter(Context context, int layoutId, ArrayList<Bitmap> bitmaps,String label) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.layoutId = layoutId;
        this.label = label;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Removes by index, which shifts later bitmaps down one place, then redraws so each row
     * rebinds to its new position.
     */
    private void removeBitmap(int position) {
        bitmaps.remove(position);
        notifyDataSetChanged();
    }

    public void showPreview(Bitmap bmp) {
        // A title-less dialog with a transparent background holds one full-size ImageView, and
        // tapping the image dismisses it. requestWindowFeature must come before any content is
        // added.
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        ImageView viewPreview = new ImageView(this.context);
        viewPreview.setImageBitmap(bmp);
        dialog.addContentView(viewPreview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
        viewPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Cached in the row's tag so recycled rows skip findViewById.
     */
    class ImageHolder {
        ImageView imageView;
        ImageView removeButton;
    }

    @Override
    public int getCount() {
        return this.bitmaps.size();
    }

    /**
     * getItem and getItemId give null and 0 for every position; getView reads the list directly.
     */
    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    public void updateData(Context context, ArrayList<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View row, ViewGroup viewGroup) {
        ImageHolder imgholder;
        // A new row is inflated and its holder stored only when there is no row to reuse.
        if (row == null) {
            row = this.inflater.inflate(this.layoutId, viewGroup, false);
            imgholder = new ImageHolder();
            imgholder.imageView = row.findViewById(R.id.image);
            imgholder.removeButton = row.findViewById(R.id.imageView2);
            row.setTag(imgholder);
        } else {
            imgholder = (ImageHolder) row.getTag();
        }
        // set on every bind so a recycled row acts on its current position
        imgholder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPreview(ImageGridAdapter.this.bitmaps.get(position));
            }
        });
        imgholder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeBitmap(position);
            }
        });
        imgholder.imageView.setImageBitmap(this.bitmaps.get(position));
        return row;
    }
}
