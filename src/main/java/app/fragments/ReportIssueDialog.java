/*
 * Collects a free-text issue about a transaction and sends it to the server, keeping the dialog
 * open until the server answers. The transaction id comes from the arguments under
 * "transaction_id", so the dialog must be shown with an arguments bundle. The context saved in
 * onAttach is the one the request uses, and onDetach clears it. On failure the error is shown and
 * the dialog stays open; on success the server message is shown and the dialog closes.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseDialog;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;

import api.customer.CustomerApi;
import api.customer.CommonRequest;

import analytics.AnalyticsEvents;

public class ReportIssueDialog extends BaseDialog {

    Context context;

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_report_issue;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach((this.context = context));
    }

    @Override
    public void onCreate(final Bundle arguments) {
        super.onCreate(arguments);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onViewCreated(final View root, final Bundle args) {
        super.onViewCreated(root, args);

        final EditText issueText = root.findViewById(R.id.issue_editText);

        if (getActivity() != null)
            AnalyticsHelper.getInstance(getActivity(), "Report an issue");

        // done button
        final Button doneButton = root.findViewById(R.id.done_button);
        // Read once when the view is created; a missing key gives 0.
        final int transactionId = getArguments().getInt("transaction_id", 0);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Only an exactly empty text is rejected, since no trimming is done.
                if (issueText.getText().toString().equals("")) {
                    showMessage(R.string.issue_validation);
                    return;
                }

                root.findViewById(R.id.progress).setVisibility(View.VISIBLE);

                // Errors hide the spinner and show the message but leave the dialog open for
                // another try. Any exception thrown while updating the view is swallowed.
                CommonRequest request = new CommonRequest(context, (errorType, error) -> {
                    try {
                        root.findViewById(R.id.progress).setVisibility(View.GONE);
                        showMessage(error);
                    } catch (Exception e) {
                    }
                });

                CustomerApi.create(request).reportIssue(transactionId, issueText.getText().toString(), (result, message) -> {
                    try {
                        root.findViewById(R.id.progress).setVisibility(View.GONE);
                        showMessage(message);
                        // Dismissed only after the server message has been shown.
                        dismiss();
                    } catch (Exception e) {
                    }
                });
            }
        });

        new AnalyticsEvents(requireContext()).logScreenView("ReportIssueFragment");

        // close button
        root.findViewById(R.id.cancel_button).setOnClickListener(this::onCancelClick);

    }

    private void onCancelClick(View v) {
        dismiss();
    }
}
