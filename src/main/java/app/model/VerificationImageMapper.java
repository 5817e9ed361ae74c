/*
 * Maps each VerificationType constant to a drawable resource id for its image.
 */
package app.model;

import com.velrelin.carlo.R;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class VerificationImageMapper {

    public static final int getImageResource(@NotNull VerificationType $this$imageResource) {
        Intrinsics.checkNotNullParameter($this$imageResource, "<this>");
        // Covers all three constants; the default throws, so a constant added to the enum without
        // a case fails at call time instead of returning a wrong image.
        switch ($this$imageResource) {
            case EMAIL:
                return R.drawable.img_verify_account;
            case PHONE:
                return R.drawable.img_verify_phone;
            case RESTRICTED:
                return R.drawable.img_cat_blocked;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
