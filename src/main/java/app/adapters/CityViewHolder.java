/*
 * Binds one city row: its name, an icon loaded from the network, and a radio image showing whether
 * this row is the selected one. Taps on the whole row and taps on the radio image both go to the
 * same listener with the row's city, so either one picks it.
 */
package app.adapters;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.OnCityPickedListener;
import com.squareup.picasso.Picasso;

import com.velrelin.carlo.databinding.ItemCityBinding;
import app.model.PaymentProvider;
import kotlin.jvm.internal.Intrinsics;

public final class CityViewHolder extends RecyclerView.ViewHolder {
    private ItemCityBinding binding;

    public CityViewHolder(ItemCityBinding binding) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
    }

    /**
     * Handler for taps on the row; it reports the city captured when the row was bound.
     */
    private static final void onRootClick(OnCityPickedListener onCityPicked, PaymentProvider city, View view) {
        Intrinsics.checkNotNullParameter(onCityPicked, "$onCityPicked");
        Intrinsics.checkNotNullParameter(city, "$city");
        onCityPicked.onCityPicked(city);
    }

    /**
     * Handler for taps on the radio image; it reports the city the same way a row tap does.
     */
    private static final void onSelectClick(OnCityPickedListener onCityPicked, PaymentProvider city, View view) {
        Intrinsics.checkNotNullParameter(onCityPicked, "$onCityPicked");
        Intrinsics.checkNotNullParameter(city, "$city");
        onCityPicked.onCityPicked(city);
    }

    public final void bind(PaymentProvider city, String selectedItem, OnCityPickedListener onCityPicked) {
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(selectedItem, "selectedItem");
        Intrinsics.checkNotNullParameter(onCityPicked, "onCityPicked");
        binding.cityName.setText(city.getName());
        // A new spinner is made on each bind and used as the placeholder while Picasso loads the
        // icon. It is tinted with the primary colour and started so that it animates.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(binding.cityImage.getContext());
        circularProgressDrawable.setStrokeWidth(5.0f);
        circularProgressDrawable.setCenterRadius(20.0f);
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(binding.cityImage.getContext(), R.color.colorPrimary));
        circularProgressDrawable.start();
        // If the icon fails to load, the app logo is shown in place of the spinner.
        Picasso.get().load(city.getIcon()).error(R.drawable.ic_original_logo).placeholder(circularProgressDrawable).into(binding.cityImage);
        // Compares ids with a null-safe equality check: a city with id "7" is marked when
        // selectedItem is "7". Otherwise the unselected image is set explicitly, so a recycled row
        // does not keep an old mark.
        if (Intrinsics.areEqual(selectedItem, city.getId())) {
            binding.radioButton.setImageResource(R.drawable.selected_radio_button);
        } else {
            binding.radioButton.setImageResource(R.drawable.unselected_radio_button);
        }
        // Both listeners are replaced on every bind, so a recycled holder reports the city it now
        // shows and not an earlier one.
        binding.getRoot().setOnClickListener(view -> onRootClick(onCityPicked, city, view));
        binding.radioButton.setOnClickListener(view -> onSelectClick(onCityPicked, city, view));
    }
}
