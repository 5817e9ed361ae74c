/*
 * Works out a short hash for each signing certificate and writes the list to the debug log;
 * nothing is returned or stored. initialize reads the package's signatures, passes each one to
 * hash, and drops any that fail.
 */
package z9;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app hash the SMS Retriever API expects at the end of a verification SMS: the first 9 bytes
 * of SHA-256("<package name> <signing certificate as chars>"), Base64 without padding, cut to 11
 * characters. initialize works the hashes out once and logs them, so the server side can be given
 * the hash of the build that runs.
 */
public final class AppSignatureHelper {
    private static final String TAG = "AppSignatureHelper";
    /**
     * Nine bytes encode to exactly 12 Base64 characters with no padding, because 9 is a multiple
     * of 3.
     */
    private static final int NUM_HASHED_BYTES = 9;
    /**
     * Of those 12 characters, the first 11 are kept.
     */
    private static final int NUM_BASE64_CHAR = 11;

    private AppSignatureHelper() {
    }

    public static void initialize(Context context) {
        String packageName = context.getPackageName();
        List<String> hashes = new ArrayList<>();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // A null array leads to an empty list being logged.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        hashes.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged here, and the empty list is still logged below.
            Log.e(TAG, "Package not found: " + packageName, e);
        }
        Log.d(TAG, "App hashes for " + packageName + ": " + hashes);
    }

    private static String hash(String packageName, String signature) {
        // A single space separates the package name from the certificate text.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            // NO_WRAP keeps the output on one line, so no newline can reach the substring.
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "SHA-256 not available", e);
            // A null return tells initialize to skip this signature.
            return null;
        }
    }
}
