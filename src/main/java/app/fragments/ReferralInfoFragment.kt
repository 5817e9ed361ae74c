/*
 * Shows the user's referral screen: a card built from stored referral settings and the user's
 * referral code, a horizontal list of months, and a paged list of referred friends for the
 * selected month. On creation, loadDates fetches the months, builds the date adapter with one
 * entry preselected and then calls loadInvitees, which requests one page for that month. The
 * fields page, loading and lastPageReached are shared by loadInvitees, the scroll listener,
 * pull-to-refresh and the date-selection handler. Both refresh and date selection set page to 1
 * and clear lastPageReached before loading again. Invitee requests carry tag and date requests
 * carry the fragment itself, so either set can be cancelled.
 */
package app.fragments

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import analytics.AnalyticsEvents
import api.customer.CommonRequest
import api.customer.PaymentRequests
import app.adapters.FilterAdapter2
import app.adapters.ReferralHistoryAdapter
import app.cache.ApiClient
import app.ids.ViewIds
import app.model.MonthlySummary
import com.velrelin.carlo.R
import com.velrelin.carlo.views.CarloUser.InviteFriendsActivity
import com.velrelin.carlo.views.CarloUser.InviteesListActivity
import com.velrelin.carlo.views.CarloUser.MyReferrerActivity
import com.velrelin.carlo.views.CarloUser.ReferralActivity
import com.velrelin.carlo.views.Utils.CarloPreferences
import com.velrelin.carlo.views.Utils.EndlessScrollListener

/**
 * Registered as the date adapter's listener in loadDates, so a month tap arrives in
 * onFilterSelected.
 */
class ReferralInfoFragment : BaseFragment(), FilterAdapter2.OnFilterSelectedListener {

  private lateinit var mProgressView: ProgressBar
  private lateinit var refreshLayout: SwipeRefreshLayout
  private lateinit var emptyView: View
  private lateinit var adapter: ReferralHistoryAdapter
  private lateinit var dateAdapter: FilterAdapter2

  private lateinit var rvDates: RecyclerView
  private lateinit var tvPeopleReferred: TextView
  private lateinit var btnInvite: Button

  /**
   * True only from loadMore until that page's response or error; the error handler uses it to tell
   * a load-more failure from a first-page failure.
   */
  private var loading = false
  /**
   * Set once a response holds fewer than pageSize friends.
   */
  private var lastPageReached = false

  private val tag = "ReferralInfoFragment"

  private val pageSize = 20
  /**
   * One-based page number sent with each invitee request.
   */
  private var page = 1

  private lateinit var tvCardLabel: TextView
  private lateinit var inviteMessage: TextView
  private lateinit var label: TextView

  private fun bindViews(root: View) {
    mProgressView = root.findViewById(ViewIds.proccess_indicator)
    emptyView = root.findViewById<ConstraintLayout>(ViewIds.container_invite)
    refreshLayout = root.findViewById(ViewIds.swipeToRefresh)
    rvDates = root.findViewById(ViewIds.dates_recyclerView)

    tvPeopleReferred = root.findViewById(ViewIds.tv_people_referred)
    label = root.findViewById(ViewIds.tv_label)

    tvCardLabel = root.findViewById(ViewIds.tv_card_label)
    inviteMessage = root.findViewById(ViewIds.invite_message)

    btnInvite = root.findViewById(ViewIds.btn_invite)

    adapter = ReferralHistoryAdapter(context)
    root.findViewById<RecyclerView>(ViewIds.history_recyclerView).adapter = adapter

    // The listener casts the layout manager to LinearLayoutManager, so the history list must use
    // one or construction fails at the cast.
    root.findViewById<RecyclerView>(ViewIds.history_recyclerView)
        .addOnScrollListener(LoadMoreListener(root.findViewById<RecyclerView>(ViewIds.history_recyclerView).layoutManager))

    rvDates.addOnItemTouchListener(DatesTouchListener())

    // Refresh restarts from the month list, so the date adapter and its preselection are rebuilt
    // before invitees load.
    refreshLayout.setOnRefreshListener {
      page = 1
      lastPageReached = false
      loadDates()
    }
  }

  private fun loadInvitees() {
    // Only a first page outside pull-to-refresh clears the list and shows the spinner; during a
    // refresh the old rows stay until the response clears them.
    if (!refreshLayout.isRefreshing && page == 1) {
      this.adapter.clear()
      mProgressView.visibility = View.VISIBLE
    }

    emptyView.visibility = View.GONE
    // dateAdapter is lateinit and assigned only when loadDates gets a nonempty month list, so this
    // method must not run before that.
    val date = dateAdapter.selectedItem

    // With no month selected, no request is sent and the count and label are hidden.
    if (date != null) {
      val requests = PaymentRequests.create(CommonRequest(context, { _, message ->
        mProgressView.visibility = View.GONE
        refreshLayout.isRefreshing = false
        showErrorMessage(message)
        // A failed load-more keeps its loading row; the next scroll asks for the same page again
        // and the response removes the row.
        if (loading) {
          loading = false
          // Undoes the increment from loadMore so the next scroll retries the same page.
          page--
        }
      }))

      requests.getReferralProgram(tag, date.month, date.year, page) { response, _ ->
        if (refreshLayout.isRefreshing) {
          refreshLayout.isRefreshing = false
          adapter.clear()
        }

        mProgressView.visibility = View.GONE
        loading = false

        // Drops the footer row added after the previous page so it does not end up between two
        // pages.
        adapter.removeLoading()
        adapter.addAll(response.friends)
        tvPeopleReferred.visibility = View.VISIBLE
        label.visibility = View.VISIBLE

        tvPeopleReferred.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
        // The count is the size of response.requests, not the number of friends on this page.
        tvPeopleReferred.text = getString(R.string.invitees_title_count, response.requests.size)
        tvPeopleReferred.setOnClickListener { startActivity(Intent(context, InviteesListActivity::class.java)) }

        // With pageSize 20, a page of 20 friends adds a loading row and allows another request. A
        // page of 7 marks the last page. If the last page holds exactly 20, the next request
        // returns 0 friends, which removes the row and sets lastPageReached.
        if (response.friends.size < pageSize) {
          lastPageReached = true
        } else {
          adapter.addLoading()
        }

        emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
      }
    } else {
      tvPeopleReferred.visibility = View.GONE
      label.visibility = View.GONE
    }
  }

  private fun loadDates() {
    if (!refreshLayout.isRefreshing)
      mProgressView.visibility = View.VISIBLE

    val requests = PaymentRequests.create(CommonRequest(context, { _, message ->
      mProgressView.visibility = View.GONE
      refreshLayout.isRefreshing = false
      showErrorMessage(message)
    }))

    requests.getReferralProgramDates(this) { response, _ ->
      if (response.dates.size == 0) {
        emptyView.visibility = View.VISIBLE
        label.visibility = View.GONE
        mProgressView.visibility = View.GONE
        refreshLayout.isRefreshing = false
      } else {
        emptyView.visibility = View.GONE
        // The second date is preselected when there are at least two; otherwise the first.
        dateAdapter = FilterAdapter2(response.dates, if (response.dates.size >= 2) 1 else 0, true)
            .apply { setOnFilterSelectedListener(this@ReferralInfoFragment) }
        rvDates.adapter = dateAdapter
        loadInvitees()
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
      : View? {
    val root = inflater.inflate(R.layout.fragment_referral_info, container, false)
    bindViews(root)

    // Read once per view creation; the menu and share handlers read loggedInUser again when
    // clicked.
    val user = CarloPreferences.getInstance(context).loggedInUser
    val referralDetails = CarloPreferences.getInstance(context).referralSettings

    tvCardLabel.text = referralDetails.title
    btnInvite.text = referralDetails.buttonText

    tvCardLabel.text = referralDetails.title ?: ""
    btnInvite.text = referralDetails.buttonText ?: ""

    referralDetails.body?.let {
      // Trailing whitespace left by the HTML conversion is dropped, so the message ends at its
      // last visible character.
      inviteMessage.text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).trimTrailingWhitespace() as Spanned
    }

    root.findViewById<TextView>(ViewIds.tv_referral_text)
        .text = referralDetails.referralText ?: ""

    setupUser(user)

    root.findViewById<TextView>(ViewIds.tv_nickname)
        .text = user.referralCode ?: ""

    // Tapping the code copies it.
    root.findViewById<TextView>(ViewIds.tv_nickname).setOnClickListener {
      copyToClipboard(user.referralCode)
    }

    root.findViewById<ImageView>(ViewIds.iv_menu).setOnClickListener {
      // Skips the menu once the fragment has no context, since requireContext would throw.
      if (context != null) {
        PopupMenu(requireContext(), root.findViewById<ImageView>(ViewIds.iv_menu))
            .run {
              menu.add(0, 100, 0,
                  getString(R.string.invitees_title))

              // A nonzero invitationId selects item 101, which opens the referrer screen;
              // otherwise 102 offers to add one.
              val hasReferrer = CarloPreferences.getInstance(context).loggedInUser.invitationId != 0
              menu.add(0, if (hasReferrer) 101 else 102, 0,
                  getString(if (hasReferrer) R.string.my_referrer else R.string.add_referrer))

              setOnMenuItemClickListener { item ->
                startActivity(
                    when (item.itemId) {

                      100 -> {
                        Intent(requireContext(), InviteesListActivity::class.java)
                      }

                      101 -> {
                        Intent(requireContext(), MyReferrerActivity::class.java)
                      }

                      102 -> {
                        Intent(context, ReferralActivity::class.java)
                            .apply { putExtra("from_menu", true) }
                      }
                      else -> return@setOnMenuItemClickListener true
                    }
                )
                // Returning true marks the click as handled, including for unknown ids.
                return@setOnMenuItemClickListener true
              }
              show()
            }
      }
    }

    root.findViewById<ImageButton>(ViewIds.btn_share).setOnClickListener {
      shareInvite(CarloPreferences.getInstance(context).loggedInUser)
    }

    root.findViewById<Button>(ViewIds.btn_invite).setOnClickListener {
      startActivity(Intent(context, InviteFriendsActivity::class.java))
    }

    // The month list is fetched each time the view is created.
    loadDates()

    AnalyticsEvents(requireContext()).logScreenView("ReferralInfoFragment")

    return root
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Cancelling by tag discards a page still in flight for the previous month, so it cannot be
   * appended to the new month's list.
   */
  override fun onFilterSelected(filterDate: MonthlySummary) {
    page = 1
    lastPageReached = false
    ApiClient.getInstance(context).cancelAll(tag)
    loadInvitees()
  }

  override fun onDetach() {
    super.onDetach()
    // Both tags are cancelled, so neither date nor invitee responses arrive after detaching.
    ApiClient.getInstance(context).cancelAll(this)
    ApiClient.getInstance(context).cancelAll(tag)
  }

  /**
   * Inner so it can read and change the fragment's paging fields.
   */
  inner class LoadMoreListener(layoutManager: RecyclerView.LayoutManager?)
    : EndlessScrollListener(layoutManager as LinearLayoutManager) {

    override fun isLoading(): Boolean = lastPageReached

    override fun isLastPage(): Boolean = loading

    override fun loadMore() {
      // Set before page is incremented; the error handler relies on it to roll page back.
      loading = true
      page++
      loadInvitees()
    }
  }

  // Keeps the parent from taking over horizontal drags on the dates list.
  class DatesTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
      if (e.action == MotionEvent.ACTION_MOVE) {
        rv.parent.requestDisallowInterceptTouchEvent(true)
      }
      // Returning false leaves the touch to the list's own scrolling; only the parent's
      // interception is blocked.
      return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

  }

  // Returns the text without trailing whitespace; null gives an empty string.
  fun CharSequence?.trimTrailingWhitespace(): CharSequence {

    if (this == null)
      return ""

    // For "ab  " (length 4), i walks from 3 down to 1 and subSequence(0, 2) gives "ab".
    // All-whitespace text ends with i at -1 and yields an empty sequence.
    var i = this.length - 1

    while (i >= 0 && Character.isWhitespace(this[i])) {
      i--
    }

    return this.subSequence(0, i + 1)
  }

}
