/*
 * ViewModel holding one observable MonthlySummary; its LiveData is created in the constructor and
 * starts with a null value.
 */
package app.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ItemsViewModel extends ViewModel {

    private MutableLiveData<MonthlySummary> items;

    public ItemsViewModel() {
        this.items = new MutableLiveData<>();
    }

    public MutableLiveData<MonthlySummary> getItems() {
        return this.items;
    }
}
