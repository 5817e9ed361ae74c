// Stand-in for Firebase Cloud Messaging's topic service (Play services, which sends a device's topic subscriptions to the
// messaging servers), which can't be reached from a test. A Robolectric shadow of the served FirebaseMessaging's
// subscribeToTopic and unsubscribeFromTopic that keeps the topics of the device (the running application) as the servers
// would, a "/topics/" prefix dropped as the library drops it. Enabled for every test in src/test/resources/
// robolectric.properties (instrumentedPackages takes com.google.firebase.messaging).
package standin.messaging;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

@Implements(FirebaseMessaging.class)
public class FcmTopicsStandIn {
    private static final Map<Application, Set<String>> TOPICS = new WeakHashMap<>();

    /** The topics this device is subscribed to. */
    public static synchronized Set<String> topics() {
        return TOPICS.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new TreeSet<>());
    }

    @Implementation
    public Task<Void> subscribeToTopic(String topic) {
        synchronized (FcmTopicsStandIn.class) {
            topics().add(topic.replaceFirst("^/topics/", ""));
        }
        // The task is already complete and never fails, while the real call's task completes only
        // once the servers accept the change and fails when they can't be reached.
        return Tasks.forResult(null);
    }

    @Implementation
    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (FcmTopicsStandIn.class) {
            topics().remove(topic.replaceFirst("^/topics/", ""));
        }
        return Tasks.forResult(null);
    }
}
