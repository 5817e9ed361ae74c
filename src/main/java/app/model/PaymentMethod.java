/*
 * Base for payment options; it holds an id, a display name, a debited name and an enabled flag,
 * all fixed at construction. Subclasses call the public constructor with a null marker, which
 * forwards to the private one, and toString returns the name.
 */
package app.model;

import java.io.Serializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;

/**
 * Base type for payment method options.
 */
public abstract class PaymentMethod implements Serializable {

    private final int id;
    private final String name;
    private final String debitedName;
    private final boolean enabled;

    private PaymentMethod(int id, @NotNull String name, @NotNull String debitedName, boolean enabled) {
        this.id = id;
        this.name = name;
        this.debitedName = debitedName;
        this.enabled = enabled;
    }

    /**
     * The marker argument is ignored, which is why subclasses can pass null.
     */
    public PaymentMethod(int id, String name, String debitedName, boolean enabled, DefaultConstructorMarker marker) {
        this(id, name, debitedName, enabled);
    }

    public final int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
