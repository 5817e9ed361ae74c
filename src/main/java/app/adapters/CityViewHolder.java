package app.adapters;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.OnCityPickedListener;
import com.squareup.picasso.Picasso;

import databinding.ItemCityBinding;
import app.model.PaymentProvider;
import app.util.Intrinsics;

public final class CityViewHolder extends RecyclerView.ViewHolder {
    private ItemCityBinding binding;

    public CityViewHolder(ItemCityBinding binding) {
        super(binding.getRoot());
        Intrinsics.f(binding, "binding");
        this.binding = binding;
    }

    /**
     * Tapping the row and tapping the radio button both report the same city.
     */
    private static final void onRootClick(OnCityPickedListener onCityPicked, PaymentProvider city, View view) {
        Intrinsics.f(onCityPicked, "$onCityPicked");
        Intrinsics.f(city, "$city");
        onCityPicked.onCityPicked(city);
    }

    private static final void onSelectClick(OnCityPickedListener onCityPicked, PaymentProvider city, View view) {
        Intrinsics.f(onCityPicked, "$onCityPicked");
        Intrinsics.f(city, "$city");
        onCityPicked.onCityPicked(city);
    }

    public final void bind(PaymentProvider city, String selectedItem, OnCityPickedListener onCityPicked) {
        Intrinsics.f(city, "city");
        Intrinsics.f(selectedItem, "selectedItem");
        Intrinsics.f(onCityPicked, "onCityPicked");
        binding.cityName.setText(city.getName());
        // The spinner uses a 5 stroke width and a 20 radius in the primary color, and is shown
        // while the image loads. The logo is shown if the load fails.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(binding.cityImage.getContext());
        circularProgressDrawable.l(5.0f);
        circularProgressDrawable.f(20.0f);
        circularProgressDrawable.g(ContextCompat.getColor(binding.cityImage.getContext(), R.color.colorPrimary));
        circularProgressDrawable.start();
        Picasso.get().l(city.getImageUrl()).c(R.drawable.ic_original_logo).i(circularProgressDrawable).into(binding.cityImage);
        // Selection is decided by comparing ids, not by object identity.
        if (Intrinsics.a(selectedItem, city.getId())) {
            binding.radioButton.setImageResource(R.drawable.selected_radio_button);
        } else {
            binding.radioButton.setImageResource(R.drawable.unselected_radio_button);
        }
        binding.getRoot().setOnClickListener(view -> onRootClick(onCityPicked, city, view));
        binding.radioButton.setOnClickListener(view -> onSelectClick(onCityPicked, city, view));
    }
}
