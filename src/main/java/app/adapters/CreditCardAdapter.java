/*
 * Shows saved payment cards in a RecyclerView, styling each row as default or non-default and as
 * expired or valid. onCreateViewHolder inflates the row and records the parent's Context, which
 * dpToPx, bind and onBindViewHolder all read, so no row can be bound before a holder has been
 * created. onBindViewHolder fills the number and expiry fields, then calls bind for colours and
 * buttons, wires the delete and make-default buttons to the listener and fades the row in. Cards
 * are only ever appended, through addItems.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import app.model.SavedCard;
import app.util.ResourceUtils;

public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.CreditCardViewHolder> {

    /**
     * Rows in display order; addItems appends to it and nothing here removes entries.
     */
    private final List<SavedCard> items = new ArrayList<>();
    private OnCardActionListener listener;
    /**
     * Set in onCreateViewHolder and read by dpToPx, bind and onBindViewHolder; null until the
     * first holder is created.
     */
    private Context context;

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before the int cast truncates so
     * the result rounds to nearest: 12 dp at density 2.625 is 31.5, plus 0.5 gives 32 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    @Override
    public CreditCardAdapter.CreditCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new CreditCardAdapter.CreditCardViewHolder(inflater.inflate(R.layout.item_credit_card, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each position is its own view type, so RecyclerView never reuses one position's holder for
     * another and creates a holder per row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    class CreditCardViewHolder extends RecyclerView.ViewHolder {
        TextView tvCreditNumber;
        TextView tvExpired;
        TextView tvExpiry;
        TextView tvLabelExpiry;
        ConstraintLayout container;
        ImageView ivCard;
        MaterialButton buttonDelete;
        Button viewDefaultCard, buttonMakeDefault;

        CreditCardViewHolder(View view) {
            super(view);
            tvCreditNumber = view.findViewById(R.id.tv_credit_number);
            tvExpired = view.findViewById(R.id.tv_expired);
            tvExpiry = view.findViewById(R.id.tv_expiry);
            tvLabelExpiry = view.findViewById(R.id.tv_label_expiry);
            container = view.findViewById(R.id.container);
            ivCard = view.findViewById(R.id.iv_card);
            viewDefaultCard = view.findViewById(R.id.view_default_card);
            buttonMakeDefault = view.findViewById(R.id.button_make_default);
            buttonDelete = view.findViewById(R.id.button_delete);
        }

        /**
         * Fades the whole row from transparent to opaque over 500 ms; it runs on every bind, so a
         * row fades again each time it is rebound.
         */
        private void animateIn() {
            android.view.animation.Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            itemView.startAnimation(anim);
        }

        /**
         * Both branches set the full set of colours, drawables and button visibilities, so nothing
         * from an earlier bind survives: the default card gets the primary background, white text
         * and a hidden make-default button, others the plain card style with make-default shown.
         */
        public void bind(SavedCard item) {
            int paddingVal = dpToPx(12);


            if (item.isDefaultCard()) {
                container.setBackground(ResourceUtils.getDrawable(context, R.drawable.bg_rounded_primary_18));
                ivCard.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.ic_white_credit_card));
                tvCreditNumber.setTextColor(context.getResources().getColor(R.color.white));
                tvExpiry.setTextColor(context.getResources().getColor(R.color.transparent_white_67));
                tvLabelExpiry.setTextColor(context.getResources().getColor(R.color.white));
                tvExpired.setTextColor(context.getResources().getColor(R.color.pink));
                tvExpired.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(context, R.drawable.ic_warning_pink), null, null, null);
                buttonMakeDefault.setVisibility(View.GONE);
                viewDefaultCard.setVisibility(View.VISIBLE);
            } else {
                container.setBackground(ResourceUtils.getDrawable(context, R.drawable.bg_card_rounded_18));
                ivCard.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.ic_credit_card));
                tvCreditNumber.setTextColor(context.getResources().getColor(R.color.general_text));
                tvExpiry.setTextColor(context.getResources().getColor(R.color.dirty_white));
                tvLabelExpiry.setTextColor(context.getResources().getColor(R.color.general_text));
                tvExpired.setTextColor(context.getResources().getColor(R.color.orange));
                tvExpired.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(context, R.drawable.ic_warning_delete), null, null, null);
                buttonMakeDefault.setVisibility(View.VISIBLE);
                viewDefaultCard.setVisibility(View.GONE);
            }
            // Padding is reapplied after the background change, because a background drawable that
            // has its own padding replaces the view's padding.
            container.setPadding(paddingVal,paddingVal,paddingVal,paddingVal);

        }
    }

    @Override
    public void onBindViewHolder(final CreditCardViewHolder creditCardHolder, final int posicion) {
        SavedCard item = items.get(posicion);
        creditCardHolder.tvCreditNumber.setText(item.getMaskedNumber());

        // Expired cards show the warning and hide the date; the label goes INVISIBLE rather than
        // GONE so it keeps its space in the layout.
        if (item.isExpired()) {
            creditCardHolder.tvExpired.setVisibility(View.VISIBLE);
            creditCardHolder.tvExpiry.setVisibility(View.GONE);
            creditCardHolder.tvLabelExpiry.setVisibility(View.INVISIBLE);
        } else {
            creditCardHolder.tvExpired.setVisibility(View.GONE);
            creditCardHolder.tvExpiry.setVisibility(View.VISIBLE);
            creditCardHolder.tvLabelExpiry.setVisibility(View.VISIBLE);
            creditCardHolder.tvExpiry.setText(item.getExpirationAt());
        }

        // The delete icon follows the card's background: white on the default card, gray
        // otherwise.
        creditCardHolder.buttonDelete.setIcon(
                item.isDefaultCard() ? ContextCompat.getDrawable(context, R.drawable.ic_delete_circle_white)
                        : ContextCompat.getDrawable(context, R.drawable.ic_delete_circle_gray));


        creditCardHolder.bind(item);
        // The lambdas capture this bind's item, so a tap reports the card the row showed when it
        // was last bound.
        creditCardHolder.buttonDelete.setOnClickListener(v -> onDeleteClick(item, v));
        creditCardHolder.buttonMakeDefault.setOnClickListener(v -> onDefaultClick(item, v));
        creditCardHolder.animateIn();

    }

    /**
     * The view argument is not read, and the tap is dropped when no listener is set.
     */
    private void onDeleteClick(SavedCard item, View view) {
        if (listener != null) listener.onDelete(item);
    }

    private void onDefaultClick(SavedCard item, View view) {
        if (listener != null) listener.onSetDefault(item);
    }

    /**
     * Appends rather than replaces, then rebinds every row.
     */
    public void addItems(List<SavedCard> Items) {
        items.addAll(Items);
        notifyDataSetChanged();
    }

    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    public interface OnCardActionListener {
        void onSetDefault(SavedCard item);

        void onDelete(SavedCard item);
    }
}
