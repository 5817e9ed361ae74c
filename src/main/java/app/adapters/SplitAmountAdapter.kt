/*
 * Divides a total among participant rows at two decimal places and keeps the rows summing to it as
 * the user edits them. The constructor rounds the total and splits it evenly. After that, an
 * amount typed in a row is written into that Friend, and the rest of the total is spread over the
 * other unlocked rows, while locked rows keep their amounts. Friend objects in the passed list are
 * changed in place, so the caller reads amounts and lock flags from them directly.
 */
package app.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrelin.carlo.R
import com.velrelin.carlo.masters.CarloApplication
import com.velrelin.carlo.views.Utils.CarloPreferences
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso

import java.math.BigDecimal
import java.math.RoundingMode

import app.color.ImageTransform

import app.drawable.AvatarPlaceholder

import app.model.Friend

class SplitAmountAdapter(
    private val participantFriends: ArrayList<Friend>,
    private var totalAmount: BigDecimal
) : RecyclerView.Adapter<SplitAmountAdapter.ParticipantViewHolder>() {

    /**
     * Decimal places used for every division, for the zeros that start the sums, and as the digit
     * limit on typed amounts.
     */
    private val scale = 2
    /**
     * Row that absorbs rounding remainders. Nothing in this class changes it from 0.
     */
    private var CURRENT_USER_POSITION = 0

    init {
        totalAmount = totalAmount.setScale(scale, RoundingMode.HALF_UP)
        splitEqually()
    }

    private fun countUnlocked(): Int {
        return participantFriends.count { !it.isLocked }
    }

    private fun sumAmounts(): BigDecimal {
        return participantFriends.fold(BigDecimal.ZERO.setScale(scale)) { acc, friend -> acc + friend.amount }
    }

    private fun sumLockedAmounts(): BigDecimal {
        return participantFriends
            .filter { it.isLocked }
            .fold(BigDecimal.ZERO.setScale(scale)) { acc, friend -> acc + friend.amount }
    }

    /**
     * Gives every row the rounded share and unlocks them all, then adds the leftover to the
     * current user's row. For example, 10.00 over 3 rows gives 3.33 each with a remainder of 0.01,
     * so the rows become 3.34, 3.33, 3.33. Rows are not notified.
     */
    fun splitEqually() {
        if (itemCount != 0) {
            val equallySplittedAmount = totalAmount.divide(BigDecimal(itemCount), scale, RoundingMode.HALF_UP)
            val remainder = totalAmount - (equallySplittedAmount * BigDecimal(itemCount))
            participantFriends.forEach {
                it.amount = equallySplittedAmount
                it.isLocked = false
            }
            if (remainder.compareTo(BigDecimal.ZERO) != 0) {
                getItem(CURRENT_USER_POSITION).amount += remainder
            }
        }
    }

    /**
     * Puts the gap between the total and the sum onto the current user's row, without notifying
     * it. For example, total 10.00 with rows 2.00, 2.67, 2.67, 2.67 sums to 10.01, so that row
     * loses 0.01.
     */
    fun adjustCurrentUser() {
        if (itemCount > 0) {
            val remainder = totalAmount - sumAmounts()
            if (remainder.compareTo(BigDecimal.ZERO) != 0) {
                getItem(CURRENT_USER_POSITION).amount += remainder
            }
        }
    }

    /**
     * Redistributes totalAmount minus the excluded participant's amount and the locked amounts
     * among the other unlocked participants
     */
    private fun redistributeExcluding(excludedParticipant: Friend) {
        // With total 10.00, one locked row at 2.00 and the edited row at 3.00, 5.00 is left for
        // the others. With no other unlocked row, nothing changes.
        val availableAmount = totalAmount - excludedParticipant.amount - sumLockedAmounts()
        val unlockedCount = countUnlocked() - 1 // exclude one user
        if (unlockedCount != 0) {
            val eachAmount = availableAmount.divide(BigDecimal(unlockedCount), scale, RoundingMode.HALF_UP)
            participantFriends.forEachIndexed { index, friend ->
                if (!friend.isLocked && friend != excludedParticipant) {
                    friend.amount = eachAmount
                    // The edited row is not notified, so its EditText is not rebound while the
                    // user types.
                    notifyItemChanged(index)
                }
            }
        }
    }

    inner class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById<ShapeableImageView>(R.id.imageView)
        val nameView: TextView = itemView.findViewById(R.id.textView_name)
        val emailView: TextView = itemView.findViewById(R.id.email_textView)
        val lockButton: ImageButton = itemView.findViewById(R.id.imageBtn_lock)
        val amountEdit: EditText = itemView.findViewById(R.id.et_amount)

        init {
            lockButton.setOnClickListener { onLockClicked() }
            amountEdit.addTextChangedListener(AmountTextWatcher(this))
        }

        /**
         * Changes only the flag and this row's views. Amounts are not redistributed.
         */
        private fun onLockClicked() {
            val position = getAdapterPosition()
            if (position == RecyclerView.NO_POSITION) return
            val friend = getItem(position)
            friend.isLocked = !friend.isLocked
            amountEdit.isEnabled = !friend.isLocked
            lockButton.setImageResource(if (friend.isLocked) R.drawable.ic_lock else R.drawable.ic_lock_opened)
        }

        inner class AmountTextWatcher(val holder: ParticipantViewHolder) : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val friend = getItem(holder.getAdapterPosition())
                val text = holder.amountEdit.text.toString()
                // An empty field or a lone point counts as 0.
                val input = if (text.isEmpty() || text == ".") "0" else text
                val splitList = input.split(".")
                val newValue = BigDecimal(input)
                // With no other unlocked row to take the difference, a change is undone. For
                // example, with amount 5.00 and text 5.01, the field is cleared and the watcher
                // reruns, reads 0 and appends 5.00. That rerun then matches and stops.
                if (countUnlocked() - 1 == 0) {
                    if (friend.amount.compareTo(newValue) != 0) {
                        // restore previous value
                        if (text.isNotEmpty()) holder.amountEdit.setText("")
                        else holder.amountEdit.append(friend.amount.toString())
                    }
                } else if (splitList.size == 2 && splitList[1].length > scale) {
                    // Extra decimals are cut, not rounded, so 1.234 becomes 1.23. Clearing first
                    // reruns the watcher on empty text, so the amount passes through 0 before the
                    // cut text is appended.
                    holder.amountEdit.setText("")
                    holder.amountEdit.append(input.substring(0, input.indexOf(".") + scale + 1))
                } else {
                    try {
                        // The amount is written and redistributed only when it actually changes.
                        if (friend.amount.compareTo(newValue) != 0) {
                            friend.amount = newValue
                            redistributeExcluding(friend)
                        }
                    } catch (ex: NumberFormatException) {
                    }
                }
            }

        }

    }

    fun getItem(position: Int): Friend {
        return participantFriends[position]
    }

    /**
     * Compares by value, so 0.00 counts as zero.
     */
    fun hasNonPositiveAmount(): Boolean {
        return participantFriends.any { it.amount <= BigDecimal.ZERO }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_friend_editable_amount, parent, false)
        return ParticipantViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val participantFriend = participantFriends[position]
        holder.nameView.text = participantFriend.name
        holder.emailView.text = participantFriend.email

        // Built from the name's initials and color and sized to the image view. It is used alone
        // when there is no image URL, otherwise as Picasso's placeholder and error image.
        val avatarPlaceholder: AvatarPlaceholder = CarloApplication.avatarBuilder().configure()
            .width(holder.imageView.layoutParams.width)
            .height(holder.imageView.layoutParams.height)
            .done()
            .build(
                CarloPreferences.getInitials(participantFriend.name),
                ImageTransform.DEFAULT.colorFor(participantFriend.name)
            )

        if (participantFriend.imageUrl.isNullOrEmpty()) {
            holder.imageView.setImageDrawable(avatarPlaceholder)
        } else {
            Picasso.get()
                .load(participantFriend.imageUrl)
                .placeholder(avatarPlaceholder)
                .error(avatarPlaceholder)
                .into(holder.imageView)
        }
        holder.lockButton.setImageResource(if (participantFriend.isLocked) R.drawable.ic_lock else R.drawable.ic_lock_opened)
        holder.amountEdit.isEnabled = !participantFriend.isLocked
        // This fires AmountTextWatcher. Zero is shown empty, which the watcher reads as 0, so the
        // text matches the stored amount and nothing is redistributed.
        holder.amountEdit.setText(
            if (participantFriend.amount.compareTo(BigDecimal.ZERO) == 0) ""
            else String.format(participantFriend.amount.toString())
        )
    }

    override fun getItemCount(): Int {
        return participantFriends.size
    }
}
