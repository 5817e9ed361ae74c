/*
 * Pairs the list of invited people with the referral messages. The constructor rejects a null for
 * either list through Kotlin's parameter checks. Equality and hashing compare both lists by value,
 * and toString prints both.
 */
package app.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ReferralMessages {
    private List<Invited> invitedList;
    private List<ReferralMessage> messages;

    public final List<Invited> getInvitedList() {
        return this.invitedList;
    }

    public final List<ReferralMessage> getMessages() {
        return this.messages;
    }

    public ReferralMessages(List<Invited> invitedList, List<ReferralMessage> messages) {
        Intrinsics.checkNotNullParameter(invitedList, "invitedList");
        Intrinsics.checkNotNullParameter(messages, "messages");
        this.invitedList = invitedList;
        this.messages = messages;
    }

    /**
     * Returns true at once for the same object. Otherwise the other object must be a
     * ReferralMessages whose two lists are equal by Intrinsics.areEqual, which also treats two
     * nulls as equal.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ReferralMessages) {
                ReferralMessages other = (ReferralMessages)o;
                if (Intrinsics.areEqual(this.invitedList, other.invitedList) && Intrinsics.areEqual(this.messages, other.messages)) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Combines the two list hashes as invitedList times 31 plus messages. For example, hashes
        // 2 and 5 give 67. It relies on the constructor having refused nulls.
        return this.invitedList.hashCode() * 31 + this.messages.hashCode();
    }

    public String toString() {
        return "ReferralMessages(invitedList=" + this.invitedList + ", messages=" + this.messages + ')';
    }
}
