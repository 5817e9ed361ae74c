/*
 * Generic activity base that holds a view model of an AccountViewModel subtype, set through
 * setViewModel and null until then. On each creation it asks Play services to start SMS retrieval,
 * and navigateHome restarts the app at HomeActivity. The view setup, listener and click hooks are
 * empty overrides.
 */
package com.velrelin.carlo.masters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import com.velrelin.carlo.views.CarloUser.HomeActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewModelActivity<T extends AccountViewModel> extends BaseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    protected T viewModel;

    @Override
    public void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onClick(View view) {

    }

    public void navigateHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task first, so HomeActivity
        // becomes its only activity and Back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();

        // Success only means listening has begun; a matching SMS arrives later through a Play
        // services broadcast, not through this Task.
        task.addOnSuccessListener(result -> {
            // Nothing to do once the retriever has started
        });

        task.addOnFailureListener(e -> {
            // A failure to start the retriever is ignored
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, including recreation after a configuration change.
        startSmsRetriever();
    }

    protected final T getViewModel(){
        return viewModel;
    }
    protected final void setViewModel(T model){
        viewModel = model;
    }
}
