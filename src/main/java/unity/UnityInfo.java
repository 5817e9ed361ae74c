/*
 * Exposes a volatile SDK source string and whether it marks a Unity runtime.
 */
package unity;

public final class UnityInfo {
    private static volatile String sdkSource;
    public static final UnityInfo INSTANCE = new UnityInfo();

    private UnityInfo() {}

    public static final String getSdkSource() {
        return sdkSource;
    }

    /**
     * True only for a non-null source starting with "Unity."; a null source gives false.
     */
    public static final boolean isUnityRuntime() {
        String source = UnityInfo.sdkSource;
        return source != null && source.startsWith("Unity.");
    }

}
