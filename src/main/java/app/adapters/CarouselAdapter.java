/*
 * Supplies a RecyclerView with a repeating run of three onboarding pages. getItemViewType maps
 * each of the 1000 positions onto the types 0, 1 and 2 in turn. onCreateViewHolder inflates the
 * page binding that matches the type. onBindViewHolder then fills only the second and third kinds
 * of page and leaves the first as inflated.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import com.velrelin.carlo.databinding.OnboardingPage1Binding;
import com.velrelin.carlo.databinding.OnboardingPage2Binding;
import com.velrelin.carlo.databinding.OnboardingPage3Binding;
import kotlin.jvm.internal.Intrinsics;

public final class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Page kinds in the order they repeat; the size of this list sets the cycle length that
     * getItemViewType uses.
     */
    private final List<Integer> viewTypes;

    public CarouselAdapter() {
        super();
        viewTypes = CollectionsKt.listOf(0, 1, 2);
    }

    @Override
    public int getItemCount() {
        // A fixed count rather than the number of page kinds, so the three pages repeat many times
        // over; with three kinds this is 333 full cycles plus one extra first page at position
        // 999.
        return 1000;
    }

    @Override
    public int getItemViewType(int position) {
        // Cycles by remainder: position 4 gives 4 % 3 = 1, the second page, and position 999 gives
        // 999 % 3 = 0, the first page.
        return viewTypes.get(position % viewTypes.size()).intValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The first page needs no binding, so its holder is left untouched.
        if (holder instanceof OnboardingPage1ViewHolder) {
            return;
        }
        if (holder instanceof OnboardingPage2ViewHolder) {
            ((OnboardingPage2ViewHolder) holder).bindImage();
        } else if (holder instanceof OnboardingPage3ViewHolder) {
            ((OnboardingPage3ViewHolder) holder).bindImage();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        RecyclerView.ViewHolder onboardingPage3ViewHolder;
        // Type 0 builds the first page and type 1 the second; every other value, 2 included, falls
        // through to the third page. Each binding is inflated without attaching to the parent,
        // since RecyclerView attaches item views itself.
        if (viewType == 0) {
            OnboardingPage1Binding binding = OnboardingPage1Binding.inflate(LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               \u2026lse\n                    )");
            onboardingPage3ViewHolder = new OnboardingPage1ViewHolder(binding);
        } else if (viewType == 1) {
            OnboardingPage2Binding binding = OnboardingPage2Binding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               \u2026lse\n                    )");
            onboardingPage3ViewHolder = new OnboardingPage2ViewHolder(binding);
        } else if (viewType != 2) {
            OnboardingPage3Binding binding = OnboardingPage3Binding.inflate(LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               \u2026lse\n                    )");
            onboardingPage3ViewHolder = new OnboardingPage3ViewHolder(binding);
        } else {
            OnboardingPage3Binding binding = OnboardingPage3Binding.inflate(LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(\n               \u2026lse\n                    )");
            onboardingPage3ViewHolder = new OnboardingPage3ViewHolder(binding);
        }
        return onboardingPage3ViewHolder;
    }
}
