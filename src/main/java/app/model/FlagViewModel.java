/*
 * ViewModel exposing one observable Boolean; its value is null until something is posted.
 */
package app.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FlagViewModel extends ViewModel {

	private final MutableLiveData<Boolean> flag = new MutableLiveData<>();

	public MutableLiveData<Boolean> getFlag() {
		return this.flag;
	}
}
