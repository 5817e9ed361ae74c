/*
 * Holds one int string resource id, assigned at class load.
 */
package resources;

public final class StringIds {
   public static final int stringId;

   static {
      stringId = 2132017391;
   }
}
