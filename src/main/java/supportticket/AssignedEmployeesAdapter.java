/*
 * Shows the employees assigned to a ticket, one name per row, using the platform's single-line
 * list item layout. That layout's root is the TextView itself, so the holder keeps the row view
 * directly instead of looking it up by id.
 */
package supportticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The employees a ticket is assigned to, one line per name.
 */
public class AssignedEmployeesAdapter extends RecyclerView.Adapter<AssignedEmployeesAdapter.NameHolder> {
    final Context context;
    /**
     * The names list is held by reference. New names show up only after the caller notifies the
     * adapter.
     */
    final List<String> names;

    public AssignedEmployeesAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @NonNull
    @Override
    public NameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast depends on simple_list_item_1 having a TextView as its root; a layout with any
        // other root would throw ClassCastException here.
        return new NameHolder((TextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NameHolder holder, int position) {
        holder.name.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        final TextView name;

        NameHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
