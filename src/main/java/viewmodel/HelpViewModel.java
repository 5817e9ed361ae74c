/*
 * Loads the help screen's contact details on each loadDetails call and exposes them together with
 * a loading flag. Either callback clears the flag. An error also posts its message as an alert and
 * publishes null contact info, so observers get an update in both cases.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.model.ContactInfo;

import com.velrelin.carlo.masters.BaseViewModel;

/**
 * Help screen state: the contact details from the about request and whether they are loading.
 */
public final class HelpViewModel extends BaseViewModel {
    /**
     * Starts false, so observers see no loading state before the first call.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<ContactInfo> contactInfo = new MutableLiveData<>();

    public HelpViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Boolean> loadingState() {
        return loading;
    }

    public LiveData<ContactInfo> contactInfo() {
        return contactInfo;
    }

    /** GET about; on failure the contact buttons still get their listeners, with the defaults. */
    public void loadDetails() {
        // setValue must run on the main thread, so loadDetails has to be called from it.
        loading.setValue(true);
        CustomerApi.create(new CommonRequest(getApplication(), (errorType, message) -> {
            loading.setValue(false);
            postAlert(message);
            contactInfo.setValue(null);
        })).getAbout((info, message) -> {
            loading.setValue(false);
            contactInfo.setValue(info);
        });
    }
}
