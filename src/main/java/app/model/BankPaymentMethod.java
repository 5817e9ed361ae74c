/*
 * Bank variant of PaymentMethod: it passes its four values and a null fifth argument to the
 * parent, then null-checks name and debitedName.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class BankPaymentMethod extends PaymentMethod {
   public BankPaymentMethod(int id, String name, String debitedName, boolean enabled) {
      super(id, name, debitedName, enabled, null);
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(debitedName, "debitedName");
   }
}
