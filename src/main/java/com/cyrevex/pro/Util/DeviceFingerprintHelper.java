package com.cyrevex.pro.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Device identity derived from ANDROID_ID and the Build fields, hashed. The fingerprint is stored
 * once, so the key and the pseudo MAC derived from it stay the same on every start of this install.
 */
public class DeviceFingerprintHelper {

    private static final String K_FINGERPRINT = "device_fingerprint_hash";

    private final Context context;
    private final SharedPrefHelper storage;

    public DeviceFingerprintHelper(Context context) {
        this.context = context.getApplicationContext();
        this.storage = ApplicationUtil.getSharedPref(context);
    }

    /**
     * 64 lower-case hex characters (SHA-256).
     */
    public String getOrCreateFingerprint() {
        String fp = storage.getString(K_FINGERPRINT, null);
        if (fp == null || fp.isEmpty()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            fp = toHex(sha256(androidId + "|" + Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL
                    + "|" + Build.DEVICE + "|" + Build.BOARD + "|" + Build.HARDWARE), 32, false);
            storage.putString(K_FINGERPRINT, fp);
        }
        return fp;
    }

    /**
     * A 12-character upper-case hex key.
     */
    public String generateStableDeviceKey() {
        return toHex(sha256("key|" + getOrCreateFingerprint()), 6, true);
    }

    /**
     * XX:XX:XX:XX:XX:XX, a locally administered unicast address.
     */
    public String generateStablePseudoMAC() {
        byte[] b = sha256("mac|" + getOrCreateFingerprint());
        b[0] = (byte) ((b[0] & 0xFC) | 0x02);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) sb.append(':');
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes, int count, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(String.format(upper ? "%02X" : "%02x", bytes[i] & 0xFF));
        return sb.toString();
    }
}
