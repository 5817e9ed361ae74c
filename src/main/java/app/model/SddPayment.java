/*
 * Payment method backed by a bank account. It passes id, name, debited name and selection state to
 * PaymentMethod with null as the last argument. Afterwards it throws if name or debitedName is
 * null.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class SddPayment extends PaymentMethod {
    public SddPayment(int id, String name, String debitedName, boolean selected) {
        super(id, name, debitedName, selected, null);
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(debitedName, "debitedName");
    }
}
