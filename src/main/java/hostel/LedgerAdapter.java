/*
 * Binds a list of ledger entries to rows of three text columns. onBindViewHolder asks columns()
 * for an entry's texts and writes them, in order, into the row's three TextViews. A subclass
 * changes what a row shows by overriding columns() alone, as CheckinAdapter does for hostel stays.
 */
package hostel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.progress.R;

import java.util.ArrayList;

/**
 * Pocket-money ledger: one row per entry with its date, credit and debit.
 */
public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.RowHolder> {
    final Context context;
    /**
     * The caller's list is kept by reference, so the caller's later changes show up once the
     * adapter is notified.
     */
    final ArrayList<LedgerEntry> entries;

    public LedgerAdapter(Context context, ArrayList<LedgerEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    /**
     * The three texts a row shows for an entry.
     */
    protected String[] columns(LedgerEntry entry) {
        // An override must return no more than three texts, because a row has only three
        // TextViews. A longer array makes onBindViewHolder throw ArrayIndexOutOfBoundsException.
        return new String[]{entry.getDate(), entry.getCredit(), entry.getDebit()};
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.hostel_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        String[] texts = columns(entries.get(position));
        for (int i = 0; i < texts.length; i++) {
            holder.columns[i].setText(texts[i]);
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView[] columns;

        RowHolder(View itemView) {
            super(itemView);
            // This order fixes which view receives texts[0], texts[1] and texts[2].
            columns = new TextView[]{itemView.findViewById(R.id.tvFirst),
                    itemView.findViewById(R.id.tvSecond), itemView.findViewById(R.id.tvThird)};
        }
    }
}
