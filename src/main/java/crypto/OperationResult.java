/*
 * Pairs an OperationState with an optional message as an immutable result; only the state is
 * null-checked, so the message may be null.
 */
package crypto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OperationResult {
    private final OperationState state;

    private final String message;

    public OperationResult(OperationState state, String message) {
        Intrinsics.checkNotNullParameter(state, "state");
        this.state = state;
        this.message = message;
    }

    // Default-argument constructor: when bit 2 of the mask is set, the message is left null.
    public OperationResult(OperationState operationState, String str, int mask, DefaultConstructorMarker marker) {
        // Example: mask 3 also yields a null message since 3 & 2 is 2, while mask 0 or 1 keeps
        // str.
        this(operationState, (mask & 2) != 0 ? null : str);
    }

    public final OperationState getState() {
        return this.state;
    }

    public final String getMessage() {
        return this.message;
    }
}
