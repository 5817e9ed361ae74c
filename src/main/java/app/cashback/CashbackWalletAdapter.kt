/*
 * Shows cashback wallets as cards in a RecyclerView, with a shimmer placeholder state that starts
 * on and is switched by setShimmering, which rebinds every card. onCreateViewHolder picks one
 * layout when the list holds exactly one wallet and another otherwise. WalletViewHolder.bind
 * clears and then shows or animates the balance, sets shimmer state, margins, icon, colors and the
 * click handler. While the balance animates, each frame goes through the companion's
 * updateBalanceText, and a tap leads to openPurchases, which starts PurchasesByActivity.
 */
package app.cashback

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.ids.ViewIds
import app.model.CashbackWallet
import app.model.CategoryStats
import app.model.MonthlySummary

import com.velrelin.carlo.R
import com.velrelin.carlo.views.CarloUser.PurchasesByActivity
import com.velrelin.carlo.views.Utils.setGone
import com.velrelin.carlo.views.Utils.setInvisible
import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.picasso.Picasso

import svg.SvgLoader
import svg.SvgLoadListener

import adapter.BaseListAdapter
import adapter.BaseViewHolder

import app.format.CurrencyFormatter

class CashbackWalletAdapter(context: Context) : BaseListAdapter<CashbackWallet, CashbackWalletAdapter.WalletViewHolder>(context) {

    /**
     * Starts true, so cards show the placeholder until setShimmering(false) is called; every bind
     * reads it.
     */
    private var shimmering = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletViewHolder {
        // The layout is chosen from items.size when the holder is created, not from viewType, so
        // reused holders keep the layout they were first inflated with even if the count changes
        // later.
        val view = if (items.size == 1) {
            provideInflater().inflate(R.layout.item_cashback_wallet_max, parent, false)
        } else {
            provideInflater().inflate(R.layout.item_cashback_wallet_300, parent, false)
        }

        return WalletViewHolder(view)
    }

    fun setShimmering(shimmering: Boolean) {
        this.shimmering = shimmering;
        // Rebinds every visible card so each one picks up the new shimmer state.
        notifyDataSetChanged()
    }

    inner class WalletViewHolder(itemView: View) : BaseViewHolder<CashbackWallet>(itemView) {
        /**
         * Kept so that rebinding a recycled holder can stop an animation still writing the
         * previous wallet's balance.
         */
        private var balanceAnimator: ValueAnimator? = null

        override fun bind(item: CashbackWallet, position: Int) {
            // On Android, cancel() also fires onAnimationEnd, which writes the old item's balance;
            // clearing the text next overwrites that.
            balanceAnimator?.cancel()
            balanceAnimator = null

            itemView.findViewById<TextView>(ViewIds.tv_wallet_balance).text = ""

            // Without an animation, the final balance string is shown at once.
            if (shimmering || !item.hasBalanceChanged()) {
                if (itemView.findViewById<TextView>(ViewIds.tv_wallet_balance).text.trim().isEmpty()) {
                    itemView.findViewById<TextView>(ViewIds.tv_wallet_balance).text = item.balance
                }
            } else {
                // Runs from the previous to the current numeric balance, e.g. 120 to 150 over 2000
                // ms; each frame is formatted by updateBalanceText and the end sets the ready-made
                // item.balance.
                val animator = ValueAnimator.ofFloat(item.previousNumericBalance, item.numericBalance.toFloat())
                animator.addUpdateListener {
                    updateBalanceText(this, this@CashbackWalletAdapter, it)
                }
                animator.addListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }
                    override fun onAnimationEnd(animation: Animator) {
                        itemView.findViewById<TextView>(ViewIds.tv_wallet_balance).text = item.balance
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
                animator.duration = 2000
                balanceAnimator = animator
                animator.start()
            }

            val shimmerFrameLayout = itemView.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_layout)
            val cardView = itemView.findViewById<CardView>(ViewIds.wallet_cover)

            cardView.setGone(!shimmering)
            if (shimmering) {
                shimmerFrameLayout.startShimmer()
            } else {
                shimmerFrameLayout.stopShimmer()
                shimmerFrameLayout.setShimmer(null)
            }

            shimmerFrameLayout.findViewById<TextView>(ViewIds.tv_wallet_balance).setInvisible(shimmering)

            // Converts 11dp to pixels for the screen density, e.g. 22 px at density 2.0.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics).toInt()
            itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                // Only the first and last cards of a multi-card list get the extra outer margin;
                // with 3 items, position 0 gets it on the left and position 2 on the right, while
                // a single card keeps its existing margins.
                setMargins(
                    if (position == 0 && items.size > 1) margin else leftMargin,
                    topMargin,
                    if (position == items.size - 1 && items.size > 1) margin else rightMargin,
                    bottomMargin
                )
            }

            itemView.findViewById<TextView>(ViewIds.tv_wallet_name).text = item.name
            itemView.findViewById<TextView>(ViewIds.tv_wallet_description).text = item.description

            val icon = item.icon
            if (icon == null) {
                itemView.findViewById<ImageView>(ViewIds.iv_wallet_icon).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(ViewIds.iv_wallet_icon).visibility = View.VISIBLE
                // Icons ending in .svg go through SvgLoader with ImageLoadCallback as listener;
                // any other URL goes straight to Picasso.
                if (!icon.endsWith(".svg")) {
                    Picasso.get().load(icon).into(itemView.findViewById<ImageView>(ViewIds.iv_wallet_icon))
                } else {
                    SvgLoader.create().with(itemView.context)
                            .withListener(ImageLoadCallback(icon, this))
                            .load(Uri.parse(icon), itemView.findViewById<ImageView>(ViewIds.iv_wallet_icon))
                }
            }

            //background
            val backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.bg_card_rounded_18) as LayerDrawable
            // Mutating keeps the color change below from reaching other drawables loaded from the
            // same resource.
            backgroundDrawable.mutate()
            (backgroundDrawable.findDrawableByLayerId(R.id.background_color) as? GradientDrawable)?.apply {
                // Color.parseColor throws IllegalArgumentException if backgroundColor is not a
                // parsable color string.
                setColor(
                        if (shimmering) {
                            ContextCompat.getColor(context, R.color.shimmer)
                        } else {
                            Color.parseColor(item.backgroundColor)
                        }
                )
            }

            itemView.rootView.background = backgroundDrawable

            //text color
            listOf<TextView>(
                    itemView.findViewById<TextView>(ViewIds.tv_wallet_description), itemView.findViewById<TextView>(ViewIds.tv_wallet_name), itemView.findViewById<TextView>(
                    ViewIds.tv_wallet_balance
            )).forEach {
                // Applied whether or not shimmering, and parsed once per text view; a malformed
                // textColor throws here.
                it.setTextColor(Color.parseColor(item.textColor))
            }

            itemView.setOnClickListener { openPurchases(item, it) }
        }

        // Falls back to loading the icon with Picasso when the SVG can't be loaded
        inner class ImageLoadCallback(
                private val url: String,
                private val holder: WalletViewHolder
        ) : SvgLoadListener {
            override fun onResourceReady() {

            }
            /**
             * When the SVG load fails, the same URL is handed to Picasso for the holder's icon
             * view.
             */
            override fun onLoadFailed() {
                Picasso.get().load(url).into(holder.itemView.findViewById<ImageView>(ViewIds.iv_wallet_icon))
            }
        }
    }

    /**
     * Passes the wallet as a CategoryStats carrying its id as a string and its name, a filter of
     * "6", and a MonthlySummary with year and month both "0", then starts the activity from the
     * adapter's context.
     */
    private fun openPurchases(item: CashbackWallet, view: View) {
        val intent = Intent(context, PurchasesByActivity::class.java)

        val categoryItem = CategoryStats().apply {
            id = item.id.toString()
            name = item.name
        }

        intent.putExtra("purchase_group", categoryItem)
        intent.putExtra("filter", "6")

        val summary = MonthlySummary().apply {
            year = "0"
            month = "0"
        }

        intent.putExtra("purchase_date", summary)

        context.startActivity(intent)
    }


    companion object {

        /**
         * animatedValue is the Float from ofFloat; its string form, e.g. "135.5", is passed to
         * CurrencyFormatter.format and the result fills the currency_prefix_parameter string.
         */
        private fun updateBalanceText(holder: WalletViewHolder, adapter: CashbackWalletAdapter, animation: ValueAnimator) {
            val animatedValue = animation.animatedValue
            holder.itemView.findViewById<TextView>(ViewIds.tv_wallet_balance).text = adapter.context.getString(R.string.currency_prefix_parameter, CurrencyFormatter.format(animatedValue.toString()))
        }

    }


}
