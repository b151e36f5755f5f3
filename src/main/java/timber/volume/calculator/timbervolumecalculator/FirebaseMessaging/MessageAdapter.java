/*
 * Adapts a list of stored push messages into RecyclerView rows that show title, body, day/month
 * and a link marker, and reports taps by position. Each row's holder reads its text from
 * MessageStorage.Message on bind and forwards clicks to the one adapter-wide listener. Positions
 * index straight into the list given to the constructor, so a caller resolving a tapped position
 * must look it up in a list with the same order.
 */
package timber.volume.calculator.timbervolumecalculator.FirebaseMessaging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import timber.volume.calculator.timbervolumecalculator.R;

public class MessageAdapter  extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>{

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so edits
     * made elsewhere only show after the adapter is notified.
     */
    private List<MessageStorage.Message> messages;
    private OnItemClickListener onItemClickListener;

    public MessageAdapter(List<MessageStorage.Message> messages) {
        this.messages = messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        // The holder captures the listener as it is at creation time, so holders created before
        // setOnItemClickListener keep a null listener and ignore taps.
        return new MessageViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageStorage.Message message = messages.get(position);
        holder.bind(message);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView bodyTextView;
        TextView dateTextView;
        TextView linkTextView;

        MessageViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            bodyTextView = itemView.findViewById(R.id.bodyTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            linkTextView = itemView.findViewById(R.id.linkTextView);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position can be NO_POSITION while the item is being removed or the
                    // layout is pending; such taps are dropped, not passed on.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClicked(position);
                    }
                }
            });


        }

        void bind(MessageStorage.Message message) {
            titleTextView.setText(message.getNotificationTitle());
            bodyTextView.setText(message.getNotificationBody());
            dateTextView.setText(message.getCreationDateAsString());

            // Show link if it exists in the data field
            if (message.hasLink()) {
                linkTextView.setVisibility(View.VISIBLE);
            } else {
                linkTextView.setVisibility(View.GONE);
            }

        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * Call this before the RecyclerView creates its first holders, because each holder keeps the
     * listener it got in onCreateViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
