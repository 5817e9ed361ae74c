/*
 * Pages through shop images, one page for each URL in the given list, each page an image view
 * filled by Picasso. Pages are added to and removed from the container here, and the page view
 * itself is the key that isViewFromObject compares.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.velrelin.carlo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopImagePagerAdapter extends PagerAdapter {


    /**
     * The caller's list is kept as given, so the page count follows its current size.
     */
    private ArrayList<String> imageUrls;

    public ShopImagePagerAdapter(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_shop_image, container, false);

        try {
            // Loads the URL at this page's position into the page's image view.
            Picasso.get().load(imageUrls.get(position)).into((ImageView) view.findViewById(R.id.imageView));
        }catch (Exception e){
            // a failed image load leaves the page without an image
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
