package verify.dialog;

import json.JsonName;

/**
 * Dialog kinds as they appear in JSON; each name is the same as its serialized value.
 */
public enum DialogType {
   @JsonName("BLOCKED")
   BLOCKED("BLOCKED"),
   @JsonName("WARNING_AUTH")
   WARNING_AUTH("WARNING_AUTH");

   private final String value;

   private DialogType(String value) {
      this.value = value;
   }
}
