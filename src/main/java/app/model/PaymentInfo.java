/*
 * Immutable pairing of a payment method with an optional card number and account number. Equality
 * and hashing cover all three fields, so two instances with the same values are interchangeable.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class PaymentInfo implements Serializable {
   private final String accountNumber;
   private final String cardNumber;
   private final PaymentMethod paymentMethod;

   public PaymentInfo(PaymentMethod paymentMethod, String cardNumber, String accountNumber) {
      // Throws when paymentMethod is null; the two numbers may be null.
      Intrinsics.checkNotNullParameter(paymentMethod, "paymentMethod");
      this.paymentMethod = paymentMethod;
      this.cardNumber = cardNumber;
      this.accountNumber = accountNumber;
   }

   public final String getAccountNumber() {
      return this.accountNumber;
   }

   public final String getCardNumber() {
      return this.cardNumber;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof PaymentInfo)) {
         return false;
      } else {
         PaymentInfo other = (PaymentInfo)o;
         // Compares fields in declaration order; Intrinsics.areEqual treats two nulls as equal.
         if (!Intrinsics.areEqual(this.paymentMethod, other.paymentMethod)) {
            return false;
         } else if (!Intrinsics.areEqual(this.cardNumber, other.cardNumber)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.accountNumber, other.accountNumber);
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines as (31·h(method) + h(card))·31 + h(account), with null as 0. For example, hashes
      // 1, 2 and null give (31 + 2)·31 + 0 = 1023, which keeps it consistent with equals.
      int result = this.paymentMethod.hashCode() * 31;
      String cardNumber = this.cardNumber;
      result = (result + (cardNumber == null ? 0 : cardNumber.hashCode())) * 31;
      String accountNumber = this.accountNumber;
      return result + (accountNumber != null ? accountNumber.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "PaymentInfo(paymentMethod=" + this.paymentMethod + ", cardNumber=" + this.cardNumber + ", accountNumber=" + this.accountNumber + ")";
   }
}
