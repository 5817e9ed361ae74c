/*
 * Looks a customer up by a typed code, then lets the user send them a friend request. The found
 * field carries the searched customer from the search result to the send step. Each call uses a
 * fresh CustomerApi whose failure handler stops the progress and shows the message but keeps the
 * screen open, whereas a sent request closes it.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.cache.ErrorType;
import app.model.FriendsViewModel;

/**
 * Finds a customer by the code they share (GET customer_info) and sends them a friend request
 * (POST friends). The request appears in the sent list once sent.
 */
public class RequestFriendActivity extends BaseActivity {
    private TextInputLayout codeLayout;
    private EditText codeField;
    private TextView nameView;
    private Button sendButton;
    /**
     * The customer from the last successful search; it is null before any search and while a new
     * one runs, and sendRequest does nothing while it is null.
     */
    private FriendsViewModel found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_friend);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_friend));
    }

    /**
     * Fills the fields used by initListeners and the callbacks; sendButton must be set before
     * initListeners runs.
     */
    @Override
    protected void bindViews() {
        codeLayout = findViewById(R.id.til_friend_code);
        codeField = findViewById(R.id.et_friend_code);
        nameView = findViewById(R.id.tv_friend_name);
        sendButton = findViewById(R.id.btn_send_request);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_search_friend).setOnClickListener(this::searchFriend);
        sendButton.setOnClickListener(this::sendRequest);
    }

    /**
     * A new instance for every call, each with onRequestFailed as its failure handler.
     */
    private CustomerApi api() {
        return CustomerApi.create(new CommonRequest(this, this::onRequestFailed));
    }

    private void searchFriend(View v) {
        String code = codeField.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeLayout.setError(getString(R.string.error_field_required));
            return;
        }
        // Clears the old error and result first, so a failed search leaves no stale name or send
        // button behind.
        codeLayout.setError(null);
        found = null;
        nameView.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        showProgress(true);
        api().getCustomerInfo(code, this::onFriendFound);
    }

    private void onFriendFound(FriendsViewModel friend, String message) {
        showProgress(false);
        found = friend;
        nameView.setText(friend.getFirstName() + " " + friend.getLastName());
        nameView.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    private void sendRequest(View v) {
        if (found == null)
            return;
        showProgress(true);
        api().addFriend(found.getId(), this::onRequestSent);
    }

    private void onRequestSent(String result, String message) {
        showProgress(false);
        showMessage(message);
        finish();
    }

    private void onRequestFailed(ErrorType type, String message) {
        showProgress(false);
        showMessage(message);
    }
}
