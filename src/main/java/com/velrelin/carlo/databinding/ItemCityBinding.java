/*
 * Binds a city row from item_city: a LinearLayout root holding an image, a name text and an
 * ImageView used as the radio button. The inflate overloads always inflate detached and add the
 * row to the parent only if asked. Everything goes through bind, which checks the three ids in
 * order and names the first one that is absent.
 */
package com.velrelin.carlo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;

/**
 * View binding for res/layout/item_city.xml, written as the view-binding generator would write it
 * (the build has no generator).
 */
public final class ItemCityBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView cityImage;

    @NonNull
    public final TextView cityName;

    @NonNull
    public final ImageView radioButton;

    private ItemCityBinding(@NonNull LinearLayout rootView, @NonNull ImageView cityImage,
            @NonNull TextView cityName, @NonNull ImageView radioButton) {
        this.rootView = rootView;
        this.cityImage = cityImage;
        this.cityName = cityName;
        this.radioButton = radioButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to true would return the parent instead of the row, so the row
        // is attached separately below.
        View root = inflater.inflate(R.layout.item_city, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCityBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order and stop at the first miss, and id is then the one reported.
        // The labelled break stands in for nested ifs.
        missingId: {
            id = R.id.cityImage;
            ImageView cityImage = rootView.findViewById(id);
            if (cityImage == null) {
                break missingId;
            }

            id = R.id.cityName;
            TextView cityName = rootView.findViewById(id);
            if (cityName == null) {
                break missingId;
            }

            id = R.id.radioButton;
            // radioButton is looked up as an ImageView, so the view with this id must be an
            // ImageView or a subclass, or the assignment throws ClassCastException.
            ImageView radioButton = rootView.findViewById(id);
            if (radioButton == null) {
                break missingId;
            }

            // The root of item_city must be a LinearLayout for this cast to succeed.
            return new ItemCityBinding((LinearLayout) rootView, cityImage, cityName, radioButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
