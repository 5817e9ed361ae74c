// Stand-in for RadioGroupPlus, which no registry here serves.
package worker8.com.github.radiogroupplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/** A RadioGroup whose radio buttons may sit at any depth: checking one unchecks the others. */
public class RadioGroupPlus extends LinearLayout {
    /**
     * The group has no setOnCheckedChangeListener and no clearCheck. RadioGroupPlus keeps both
     * from RadioGroup. Here, check(View.NO_ID) does what clearCheck would.
     */
    private int checkedId = View.NO_ID;
    private boolean protect;
    private final CompoundButton.OnCheckedChangeListener watcher = (button, isChecked) -> {
        if (!protect && isChecked) check(button.getId());
    };

    public RadioGroupPlus(Context context) { this(context, null); }
    public RadioGroupPlus(Context context, AttributeSet attrs) { super(context, attrs); setOrientation(VERTICAL); }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        watch(child);
    }

    private void watch(View v) {
        if (v instanceof RadioButton) {
            ((RadioButton) v).setOnCheckedChangeListener(watcher);
            if (((RadioButton) v).isChecked()) check(v.getId());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) watch(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Checks the radio button with this id and unchecks the rest; View.NO_ID (-1) clears the group. */
    public void check(int id) {
        checkedId = id;
        protect = true;
        mark(this, id);
        protect = false;
    }

    private void mark(View v, int id) {
        if (v instanceof RadioButton) ((RadioButton) v).setChecked(v.getId() == id && id != View.NO_ID);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) mark(((ViewGroup) v).getChildAt(i), id);
    }

    public int getCheckedRadioButtonId() { return checkedId; }
}
