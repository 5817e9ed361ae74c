/*
 * Keeps a display name and three counters (total, pending and sent) in LiveData so observers get
 * each change. The counters start at 0, and the name starts with no value. Each getter returns the
 * MutableLiveData object itself, so callers write new values through it directly.
 */
package app.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BadgeViewModel extends ViewModel {
    private final MutableLiveData<String> nameLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> totalLive = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> pendingLive = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> sentLive = new MutableLiveData<>(0);


    public MutableLiveData<Integer> getPendingLive() {
        return pendingLive;
    }

    public MutableLiveData<Integer> getTotalLive() {
        return totalLive;
    }

    public MutableLiveData<String> getNameLive() {
        return nameLive;
    }

    public MutableLiveData<Integer> getSentLive() {
        return sentLive;
    }
}
