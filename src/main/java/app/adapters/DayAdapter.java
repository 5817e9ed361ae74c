/*
 * Supplies rows for a list or spinner of opening-hours days, turning each entry's day-of-week
 * number into a localized day name. getView reuses convertView when one is given and otherwise
 * inflates item_spinner, then writes the name into the view found by ViewIds.v2, adding the today
 * label for the current day.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;

import java.util.ArrayList;

import app.ids.ViewIds;
import app.model.DailyOpeningHours;

/** @noinspection DataFlowIssue,ConstantValue*/
public final class DayAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show on the next
     * getView.
     */
    @NonNull
    private final ArrayList<DailyOpeningHours> days;

    public DayAdapter(@NonNull ArrayList<DailyOpeningHours> days) {
        this.days = days;
    }

    @NonNull
    public DailyOpeningHours getItem(int position) {
        Object obj = this.days.get(position);
        return (DailyOpeningHours) obj;
    }

    public int getCount() {
        return this.days.size();
    }

    /**
     * The position doubles as the id, so an id stays tied to an entry only while the list order is
     * unchanged.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /** @noinspection ConstantValue*/
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        // The Context comes from the parent; with no parent every string lookup below yields null.
        Context context = parent == null ? null : parent.getContext();
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_spinner, (ViewGroup)null);
        }

        DailyOpeningHours day = this.getItem(position);
        String text;
        // Numbers run from 1 for Sunday through 7 for Saturday; any other value gives an empty
        // name.
        switch(day.getDayOfWeek()) {
            case 1:
                text = context == null ? null : context.getString(R.string.sunday);
                break;
            case 2:
                text = context == null ? null : context.getString(R.string.monday);
                break;
            case 3:
                text = context == null ? null : context.getString(R.string.tuesday);
                break;
            case 4:
                text = context == null ? null : context.getString(R.string.wedensday);
                break;
            case 5:
                text = context == null ? null : context.getString(R.string.thursday);
                break;
            case 6:
                text = context == null ? null : context.getString(R.string.friday);
                break;
            case 7:
                text = context == null ? null : context.getString(R.string.saturday);
                break;
            default:
                text = "";
        }

        // For today's entry the label is appended after a space, so Monday becomes Monday followed
        // by the today string.
        text = day.isToday() ? text + ' ' + (context == null ? null : context.getString(R.string.time_today)) : text;
        TextView textView = (TextView)view.findViewById(ViewIds.v2);
        if (textView != null) {
            textView.setText(text);
        }

        return view;
    }
}
