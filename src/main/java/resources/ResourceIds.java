/*
 * Holds two int resource ids, assigned in a static initializer.
 */
package resources;

public final class ResourceIds {
   public static final int idFirst;
   public static final int idSecond;

   static {
      idFirst = 2131099711;
      idSecond = 2131099712;
   }
}
