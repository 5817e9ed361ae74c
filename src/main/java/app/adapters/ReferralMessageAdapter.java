/*
 * Displays a list of referral messages, each rendered from HTML into a text row. Before display,
 * trimTrailingWhitespace removes trailing whitespace from the rendered text.
 */
package app.adapters;

import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;

import androidx.core.text.HtmlCompat;

import java.util.List;

import app.model.ReferralMessage;

public class ReferralMessageAdapter extends RecyclerView.Adapter<ReferralMessageAdapter.ReferralMessageViewHolder> {
    private final List<ReferralMessage> messages;

    public ReferralMessageAdapter(List<ReferralMessage> messages) {
        this.messages = messages;
    }


    public static class ReferralMessageViewHolder extends RecyclerView.ViewHolder {
        private final TextView messageView;
        private final ImageView checkView;

        public ReferralMessageViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.refer_friend_tv);
            checkView = itemView.findViewById(R.id.check_iv);
        }
    }

    /**
     * Walks back from the end past whitespace and cuts there. For "Hi \n" (length 4) it checks
     * indexes 3 and 2, stops at 1, and returns "Hi". Empty or all-whitespace input gives an empty
     * sequence, and null gives "". subSequence keeps spans when the input is Spanned.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null)
            return "";
        int i = source.length();
        do {
            --i;
        } while (i >= 0 &&Character.isWhitespace(source.charAt(i)));
        return source.subSequence(0, i + 1);
    }

    @Override
    public void onBindViewHolder(ReferralMessageViewHolder holder, int position) {
        ReferralMessage referralMessage = messages.get(position);
        Log.d("referral msg", referralMessage.getMessage());
        // The cast holds because fromHtml returns a Spanned whose subSequence is also Spanned.
        // Trimming drops the trailing newlines that block tags leave behind.
        Spanned message = (Spanned) trimTrailingWhitespace(HtmlCompat.fromHtml(referralMessage.getMessage(), 0));
        holder.messageView.setText(message);
    }

    @Override
    public ReferralMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.refer_friend_check_item, parent, false);
        return new ReferralMessageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


}
