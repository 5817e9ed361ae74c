/*
 * Lists selectable cities, held as PaymentProvider items, and marks the one whose id matches the
 * current selection. The adapter does not change the selection when a row is tapped. It passes the
 * listener to each CityViewHolder, which reports the tap. The marked row moves only when
 * setSelectedCity is called, which rebinds every row.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.views.CarloUser.OnCityPickedListener;

import java.util.ArrayList;

import com.velrelin.carlo.databinding.ItemCityBinding;
import app.model.PaymentProvider;
import kotlin.jvm.internal.Intrinsics;

public final class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PaymentProvider> cities;
    private PaymentProvider selectedCity;
    private OnCityPickedListener onCityPicked;

    public CityAdapter(ArrayList<PaymentProvider> cities, OnCityPickedListener onCityPicked) {
        super();
        Intrinsics.checkNotNullParameter(cities, "cities");
        Intrinsics.checkNotNullParameter(onCityPicked, "onCityPicked");
        this.cities = cities;
        this.onCityPicked = onCityPicked;
        // Starts with an empty provider, so no row matches until a real city is set; its id must
        // still be non-null, because onBindViewHolder checks it on every bind.
        this.selectedCity = new PaymentProvider();
    }

    public final PaymentProvider getSelectedCity() {
        return selectedCity;
    }

    public final void setSelectedCity(PaymentProvider city) {
        Intrinsics.checkNotNullParameter(city, "city");
        selectedCity = city;
        // A full refresh, because both the previously selected row and the new one must redraw
        // their radio images.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Every row is created as a CityViewHolder by onCreateViewHolder, so this cast always
        // matches.
        CityViewHolder cityHolder = (CityViewHolder) holder;
        PaymentProvider city = cities.get(position);
        Intrinsics.checkNotNullExpressionValue(city, "cities[position]");
        // Only the selected id is handed to the row, which compares it with its own city's id.
        String selectedItem = selectedCity.getId();
        Intrinsics.checkNotNullExpressionValue(selectedItem, "selectedItem.id");
        cityHolder.bind(city, selectedItem, onCityPicked);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemCityBinding binding = ItemCityBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f\u2026.context), parent, false)");
        return new CityViewHolder(binding);
    }
}
