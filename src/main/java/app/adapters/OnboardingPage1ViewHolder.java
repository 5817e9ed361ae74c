/*
 * Holds the generated binding for the first onboarding page and does no binding of its own, only
 * handing RecyclerView the binding's root view.
 */
package app.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.databinding.OnboardingPage1Binding;

public final class OnboardingPage1ViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    private final OnboardingPage1Binding binding;

    public OnboardingPage1ViewHolder(@NonNull OnboardingPage1Binding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
