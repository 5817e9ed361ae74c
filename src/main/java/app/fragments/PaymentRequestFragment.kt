package app.fragments

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.PaymentRequestAdapter
import app.cache.ApiClient
import app.ids.ViewIds
import app.model.PaymentTransaction
import api.customer.CommonRequest
import api.customer.PaymentRequests
import analytics.AnalyticsEvents
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.BaseFragment
import com.velrelin.carlo.views.Utils.CarloPreferences
import com.velrelin.carlo.views.Utils.EndlessScrollListener
import com.velrelin.carlo.views.payment.PaymentProcessActivity
import verify.dialog.DialogType
import verify.dialog.VerificationDialogHelper

class PaymentRequestFragment: BaseFragment(), PaymentRequestAdapter.RequestActionListener {

    override fun clearViewCache() {
        viewCache.clear()
    }

    private lateinit var emptyView: TextView
    private lateinit var progressView:ProgressBar
    private lateinit var adapter: PaymentRequestAdapter
    private lateinit var refreshLayout: SwipeRefreshLayout

    private val pageSize = 20
    private var page = 1
    private var isLastPage: Boolean = false
    private var isLoadingMore = false


    /**
     * The launcher is registered as a property so it exists before the fragment is created, as the
     * Activity Result API requires.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onActivityResult(it)
    }

    private fun onActivityResult(result: ActivityResult) {
        // The list is reloaded only when the payment screen reports RESULT_OK. A cancelled flow
        // leaves the list unchanged.
        if (result.resultCode == Activity.RESULT_OK) refresh2()
    }

    private fun bindViews(view: View) {
        progressView = view.findViewById(ViewIds.progressIndicator)
        emptyView = view.findViewById(ViewIds.noDataText)
        refreshLayout = view.findViewById(ViewIds.swipeToRefresh)
        adapter = PaymentRequestAdapter().also {
            it.setCardAdapter(this)
        }
        val recycler: RecyclerView = view.findViewById(ViewIds.recyclerView)
        recycler.adapter = adapter
        // The cast needs the recycler's layout manager to be set in the layout as a
        // LinearLayoutManager. A null or other type throws here.
        recycler.addOnScrollListener(PaginationListener(recycler.layoutManager as LinearLayoutManager))
        refreshLayout.setOnRefreshListener { refresh2() }
    }

    private fun showDeclineDialog(request: PaymentTransaction) {
        val dialog = Dialog(requireContext()).apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setContentView(R.layout.dialog_decline_request)
            // The dialog is not cancelable, so it closes only through its two buttons or a
            // successful decline.
            setCancelable(false)
        }
        dialog.show()
        dialog.findViewById<Button>(ViewIds.declineConfirmButton).setOnClickListener { onDeclineConfirmed(dialog, request) }
        dialog.findViewById<Button>(ViewIds.declineCancelButton).setOnClickListener { onDeclineCancelled(dialog) }
    }

    private fun onDeclineCancelled(dialog: Dialog) {
        dialog.dismiss()
    }

    private fun onDeclineConfirmed(dialog: Dialog, request: PaymentTransaction) {
        // The dialog content is swapped for a spinner while the decline runs. On error it is
        // restored so the user can confirm again or cancel.
        dialog.findViewById<View>(ViewIds.declineContentLayout).visibility = View.INVISIBLE
        dialog.findViewById<View>(ViewIds.progressIndicator).visibility = View.VISIBLE
        PaymentRequests.create(CommonRequest(context) {_, message ->
            dialog.findViewById<View>(ViewIds.declineContentLayout).visibility = View.VISIBLE
            dialog.findViewById<View>(ViewIds.progressIndicator).visibility = View.GONE
            showDebugToast(message)
        }).declinePaymentRequest(this, request.id) {_,_ ->
            dialog.dismiss()
            refresh2()
        }
    }

    private fun loadPage() {
        // The centre spinner and the clearing apply only to a fresh first-page load. A swipe
        // already shows its own indicator and clears on success.
        if(!refreshLayout.isRefreshing) {//Is it a fresh load without having pull down to refresh
            if(page == 1) {
                adapter.clearItems()
                progressView.visibility = View.VISIBLE
            }
        }
        emptyView.visibility = View.GONE
        val listener = CommonRequest(context) { errorType, error ->
            progressView.visibility = View.GONE
            refreshLayout.isRefreshing = false
            showDebugToast(error)
            // A failed further page keeps its footer spinner; the next scroll asks for the same page
            // again and the response removes the spinner.
            if(isLoadingMore) {
                isLoadingMore = false
                page--
            }
        }
        PaymentRequests.create(listener).getPaymentRequests(this, page) { it, s ->
            if(refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
                adapter.clearItems()
            }
            progressView.visibility = View.GONE
            isLoadingMore = false
            adapter.hideProgress()
            adapter.addItems(it)
            // A page shorter than pageSize, including an empty one, ends paging. A full page of
            // exactly 20 shows the footer spinner, and the next scroll asks for another page even
            // if it turns out empty.
            if (pageSize > it.size) {
                isLastPage = true
            } else {
                adapter.showProgress()
            }
            emptyView.visibility = if(adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * The page and the last-page flag are reset together before loading, or a refresh after
     * reaching the end would never page again.
     */
    private fun refresh2() {
        page = 1
        isLastPage = false
        loadPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_payment_request, container, false)
        bindViews(view)
        loadPage()
        val events = AnalyticsEvents(requireContext())
        events.logScreenView("PaymentRequestFragment")
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        // Requests are started with this fragment as their tag, so all of them still pending are
        // cancelled together on detach.
        ApiClient.getInstance(context).cancelAll(this)
    }

    override fun onCancel(request: PaymentTransaction) {
        showDeclineDialog(request)
    }

    override fun onSubmit(request: PaymentTransaction) {
        val isBlocked = CarloPreferences(requireContext()).isAccountBlocked
        // The Java helper's static Companion field, read as a value (the nested class shadows it in a call chain).
        val dialogHelper: VerificationDialogHelper.Companion = VerificationDialogHelper.Companion
        dialogHelper.show(
            parentFragmentManager,
            isBlocked,
            DialogType.BLOCKED,
            {
                launcher.launch(PaymentProcessActivity.createPaymentRequestIntent(requireContext(), request))
            },
            null
        )
    }

    inner class PaginationListener(layoutManager: LinearLayoutManager) : EndlessScrollListener(layoutManager) {
        override fun isLoading() = isLoadingMore

        // The fragment's flag: a bare isLastPage here is this listener's own isLastPage().
        override fun isLastPage() = this@PaymentRequestFragment.isLastPage

        override fun loadMore() {
            // The page number is advanced before loading, so loadPage requests the next page.
            isLoadingMore = true
            page++
            loadPage()
        }
    }
}
