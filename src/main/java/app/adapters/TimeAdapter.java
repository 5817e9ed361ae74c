/*
 * Lists time intervals as rows, each showing the from and to text of the Interval at that
 * position. The list is supplied once through the constructor and read directly on every bind.
 * TimeViewHolder finds its two text views when it is created, so binding only has to set the text.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;

import java.util.ArrayList;

import app.ids.ViewIds;
import app.model.Interval;
import kotlin.jvm.internal.Intrinsics;

public final class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {
    /**
     * The caller's list is kept as given; rows reflect changes to it only after the adapter is
     * notified.
     */
    private final ArrayList<Interval> days;

    public TimeAdapter(ArrayList<Interval> days) {
        super();
        Intrinsics.checkNotNullParameter(days, "days");
        this.days = days;
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Interval day = days.get(position);
        Intrinsics.checkNotNullExpressionValue(day, "days[position]");
        // The from and to values are shown exactly as Interval returns them, without formatting.
        holder.getFromText().setText(day.getFrom());
        holder.getToText().setText(day.getTo());
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated without attaching, since RecyclerView adds row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(parent.context)\n   \u2026item_time, parent, false)");
        return new TimeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public final class TimeViewHolder extends RecyclerView.ViewHolder {
        private final TextView fromText;
        private final TextView toText;

        public TimeViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // The views are looked up once here; the null checks make a layout that lacks tv_from
            // or tv_to fail when the holder is created rather than later at bind time.
            TextView fromView = itemView.findViewById(ViewIds.tv_from);
            Intrinsics.checkNotNullExpressionValue(fromView, "itemView.tv_from");
            this.fromText = fromView;
            TextView toView = itemView.findViewById(ViewIds.tv_to);
            Intrinsics.checkNotNullExpressionValue(toView, "itemView.tv_to");
            this.toText = toView;
        }

        public final TextView getFromText() {
            return this.fromText;
        }

        public final TextView getToText() {
            return this.toText;
        }
    }
}
