/*
 * Adapter for a fee list view that fills one recycled row per FeeItem from its getters and shows a
 * pay button only for payable fees. A tap on that button hands the fee's amounts and ids to a
 * FeeSelectionListener, if one has been set, and that listener does the paying.
 */
package app.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pridevio.progress.R;

import java.util.ArrayList;

import ja.FeeItem;

/**
 * The fee list: one row per fee with its name, term date, total, discount, net amount and
 * balance, and a pay button where the school's gateway is on and the fee is due.
 */
public class FeeAdapter extends BaseAdapter {

    public interface FeeSelectionListener {
        void payFee(int position, String amount, String feeTermId, String totalAmount, String feeType,
                    String feeDtsId, String discountAmount);
    }

    final Context context;
    final ArrayList<FeeItem> fees;
    /**
     * May be null; it is read when the button is clicked, not when the row is bound, so setting it
     * after the list is shown still takes effect.
     */
    FeeSelectionListener listener;

    public FeeAdapter(Context context, ArrayList<FeeItem> fees) {
        this.context = context;
        this.fees = fees;
    }

    public void setFeeSelectionListener(FeeSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fees.size();
    }

    @Override
    public Object getItem(int position) {
        return fees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are stable only while the list is not
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            // Only new rows are inflated; a recycled row keeps its old views, so every field below
            // is overwritten on each bind.
            row = LayoutInflater.from(context).inflate(R.layout.fee_item, parent, false);
        }
        final FeeItem fee = fees.get(position);
        ((TextView) row.findViewById(R.id.tvFeeName)).setText(fee.getFeeName());
        ((TextView) row.findViewById(R.id.tvTermDate)).setText(fee.getTermDate());
        ((TextView) row.findViewById(R.id.tvTotal)).setText("Total: " + fee.getTotalFee());
        ((TextView) row.findViewById(R.id.tvDiscount)).setText("Discount (" + fee.getDiscountPercent() + "%): " + fee.getDiscountAmount());
        ((TextView) row.findViewById(R.id.tvNetAmount)).setText("Net amount: " + fee.getNetAmount());
        ((TextView) row.findViewById(R.id.tvBalance)).setText("Balance: " + fee.getBalance());
        Button pay = row.findViewById(R.id.btnPay);
        // Both checks are case-sensitive and put the constant first, so null statuses hide the
        // button: gateway "Yes" with payment status "2" shows it, while "yes" or status "1" hides
        // it.
        boolean payable = "Yes".equals(fee.getGatewayStatus()) && "2".equals(fee.getPaymentStatus());
        pay.setVisibility(payable ? View.VISIBLE : View.GONE);
        // A new click listener is set on every bind because a recycled row must stop referring to
        // the fee it showed before.
        pay.setOnClickListener(v -> {
            if (listener != null) {
                // The net amount is passed as the amount to pay, alongside the total and the
                // discount.
                listener.payFee(position, fee.getNetAmount(), fee.getFeeDtsId(), fee.getTotalFee(),
                        fee.getFeeName(), fee.getFeeDtsId(), fee.getDiscountAmount());
            }
        });
        return row;
    }
}
