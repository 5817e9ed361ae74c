/*
 * Holds the second onboarding page's binding and picks that page's image by the stored app
 * language, falling back to the English image.
 */
package app.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import com.velrelin.carlo.databinding.OnboardingPage2Binding;

public final class OnboardingPage2ViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    private final OnboardingPage2Binding binding;

    public OnboardingPage2ViewHolder(@NonNull OnboardingPage2Binding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public final void bindImage() {
        String language = CarloPreferences.getInstance(binding.getRoot().getContext()).getLanguage();
        // The drawable name is the prefix plus the language value, so a stored language of fr
        // looks up onboarding2_fr.
        String imageName = "onboarding2_" + language;

        int imageResourceId = binding.getRoot().getContext().getResources().getIdentifier(
                imageName, "drawable", binding.getRoot().getContext().getPackageName());

        // getIdentifier returns 0 when no drawable of that name exists, so a language without its
        // own image gets the English one.
        if (imageResourceId != 0) {
            binding.image.setImageResource(imageResourceId);
        } else {
            binding.image.setImageResource(R.drawable.onboarding2_en);
        }
    }
}
