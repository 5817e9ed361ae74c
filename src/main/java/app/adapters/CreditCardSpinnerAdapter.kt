/*
 * Shows saved cards in a spinner. The closed view and the dropdown rows both go through bindView,
 * which inflates a row from the same layout and fills in the masked number and expiration. The
 * expiration is shown only in the dropdown list.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.velrelin.carlo.R

import app.model.SavedCard

class CreditCardSpinnerAdapter(
    context: Context,
    private val cards: MutableList<SavedCard>
) : ArrayAdapter<SavedCard>(context, R.layout.item_credit_card_spinner, cards) {

    /**
     * Takes the card from the adapter's own list by position. The recycled view passed to the
     * callers is never used, so each call inflates a new row.
     */
    private fun bindView(i: Int, viewGroup: ViewGroup?, showExpiration: Boolean): View {
        val card = cards[i]
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_credit_card_spinner, viewGroup, false)

        view.findViewById<TextView>(R.id.textview_card_number).text = card.maskedNumber
        view.findViewById<TextView>(R.id.textview_card_expiration).text = card.expirationAt
        // GONE rather than INVISIBLE, so the closed spinner's row leaves no space for the hidden
        // expiration.
        view.findViewById<TextView>(R.id.textview_card_expiration).visibility = if (showExpiration) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return view
    }

    override fun getDropDownView(i: Int, view: View?, viewGroup: ViewGroup): View {
        return bindView(i, viewGroup, true)
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        return bindView(i, viewGroup, false)
    }
}
