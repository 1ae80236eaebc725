/*
 * Binds ticket comments to rows of the comment_item layout, one row per comment in list order.
 * Each holder looks up its three TextViews once, when it is created. onBindViewHolder then only
 * sets texts, so recycled rows are refilled without repeating the lookups.
 */
package supportticket;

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
 * A ticket's comments: the commenter, the comment and its date.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {
    final Context context;
    /**
     * The comments list is held by reference. Comments the caller adds appear only after the
     * adapter is notified.
     */
    final ArrayList<TicketComment> comments;

    public CommentsAdapter(Context context, ArrayList<TicketComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        TicketComment comment = comments.get(position);
        holder.commenter.setText(comment.getFirstName());
        holder.comment.setText(comment.getComments());
        // customDate is shown exactly as stored, with no parsing or reformatting here.
        holder.date.setText(comment.getCustomDate());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView commenter, comment, date;

        CommentHolder(View itemView) {
            super(itemView);
            commenter = itemView.findViewById(R.id.tvCommenter);
            comment = itemView.findViewById(R.id.tvComment);
            date = itemView.findViewById(R.id.tvCommentDate);
        }
    }
}
