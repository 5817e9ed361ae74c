package verify.dialog;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads the JSON strings "BLOCKED" and "WARNING_AUTH" into these constants; each constant
 * also stores its name as value.
 */
public enum DialogType {
   @SerializedName("BLOCKED")
   BLOCKED("BLOCKED"),
   @SerializedName("WARNING_AUTH")
   WARNING_AUTH("WARNING_AUTH");

   private final String value;

   private DialogType(String value) {
      this.value = value;
   }
}
