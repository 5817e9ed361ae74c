/*
 * Feeds a ViewPager with four fixed guide pages built from one layout. instantiateItem fills the
 * page text from string resources, shows a heading only on the first page and picks the page image
 * by resource name. It then adds the view to the container and returns that view as the page key,
 * which isViewFromObject and destroyItem rely on.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.velrelin.carlo.R;

import androidx.core.text.HtmlCompat;

public class GuidePagerAdapter extends PagerAdapter {


    private Context context;

    public GuidePagerAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        // A fixed page count; the switch in instantiateItem covers positions 0 to 3.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_guide, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.textView);
        TextView tvLabel = view.findViewById(R.id.tv_label);
        int nightModeFlags = context.getResources().getConfiguration().uiMode;

        // Image names are numbered from 1: position 0 uses app_guide_revamp1 and position 3 uses
        // app_guide_revamp4.
        String resName = "app_guide_revamp" + (position + 1);

        String text = "";
        switch (position) {
            case 0:
                tvLabel.setText(context.getString(R.string.welcome_to_carlo));
                text = context.getString(R.string.guid_text1);
                break;
            case 1:
                tvLabel.setText("");
                text = context.getString(R.string.guid_text2);
                break;
            case 2:
                tvLabel.setText("");
                // The third page joins two strings with two HTML line breaks, which fromHtml
                // renders as a blank line between them.
                text = context.getString(R.string.guid_text3) + "<br/><br/>" + context.getString(R.string.guid_text4);
                break;
            case 3:
                tvLabel.setText("");
                text = context.getString(R.string.guid_text5);
                break;
        }
        // The text is parsed as HTML in legacy mode, so markup in the string resources is shown as
        // formatting.
        textView.setText(HtmlCompat.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        if (!TextUtils.isEmpty(resName)) {

            // getIdentifier looks up the drawable by name in this app's package. It returns 0 when
            // no such drawable exists, and that leaves the image empty.
            imageView.setImageResource(context.getResources().getIdentifier(resName, "drawable", context.getPackageName()));

        }

        // PagerAdapter expects instantiateItem to add the view to the container itself;
        // destroyItem removes it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
