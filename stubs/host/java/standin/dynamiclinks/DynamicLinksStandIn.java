// Stand-in for Firebase Dynamic Links' link service (the shortener behind the served DynamicLink.Builder, and Play
// services, which opens a short link on the phone), neither of which can be reached from a test. A Robolectric shadow of
// the served builder's buildShortDynamicLink: the library still builds the long link from the parameters, and the
// stand-in gives it a short link under the same domain, kept so that open() can hand the app the link's deep link as Play
// services does. Enabled for every test in src/test/resources/robolectric.properties (instrumentedPackages takes
// com.google.firebase.dynamiclinks).
package standin.dynamiclinks;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(DynamicLink.Builder.class)
public class DynamicLinksStandIn {
    /** Short link → the long link it stands for. */
    private static final Map<String, Uri> LINKS = new HashMap<>();

    @RealObject
    private DynamicLink.Builder builder;

    @Implementation
    public Task<ShortDynamicLink> buildShortDynamicLink() {
        Uri longLink = builder.buildDynamicLink().getUri();
        Uri shortLink;
        synchronized (LINKS) {
            // The path is the count of links made so far plus 1296, written in base 36, so the
            // first link gets /100 and the next /101. The real service picks the suffix itself,
            // and its task can fail, while this one always succeeds.
            shortLink = longLink.buildUpon().clearQuery().path("/" + Integer.toString(LINKS.size() + 1296, 36)).build();
            LINKS.put(shortLink.toString(), longLink);
        }
        Uri preview = shortLink.buildUpon().appendQueryParameter("d", "1").build();
        return Tasks.forResult(new ShortDynamicLink() {
            @Override
            public Uri getShortLink() {
                return shortLink;
            }

            @Override
            public Uri getPreviewLink() {
                return preview;
            }

            @Override
            public List<? extends Warning> getWarnings() {
                return Collections.emptyList();
            }
        });
    }

    /**
     * The suffix option is ignored here, where the real builder uses it to ask the service for a
     * short or an unguessable suffix.
     */
    @Implementation
    public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
        return buildShortDynamicLink();
    }

    /**
     * What the phone does when a dynamic link is tapped: the app's activity for it, with the link's deep link in the
     * extra that Play services adds and FirebaseDynamicLinks.getDynamicLink reads. A short link must be one the stand-in
     * made; a long link (with its "link" parameter) is taken as it is, as the service does.
     */
    public static Intent open(Uri link) {
        Uri longLink;
        synchronized (LINKS) {
            longLink = LINKS.get(link.toString());
        }
        if (longLink == null && link.getQueryParameter("link") != null) longLink = link;
        if (longLink == null) throw new IllegalArgumentException("no dynamic link " + link);
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        String minimumVersion = longLink.getQueryParameter("amv");
        DynamicLinkData data = new DynamicLinkData(link.toString(), longLink.getQueryParameter("link"),
                minimumVersion == null ? 0 : Integer.parseInt(minimumVersion), System.currentTimeMillis(), null, null);
        SafeParcelableSerializer.serializeToIntentExtra(data, intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }
}
