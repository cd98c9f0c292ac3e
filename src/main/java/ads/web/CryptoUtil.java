package ads.web;

import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = CryptoUtil.class.getResourceAsStream("/hzw_hosts.properties")) {
            SETTINGS.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host, key and IV of the setting of that name; a system property of the same name replaces
     * the shipped value.
     */
    public static String[] parts(String name) {
        return System.getProperty(name, SETTINGS.getProperty(name, "")).split(",");
    }

    /** AES/CBC with PKCS5 padding, as Base64. */
    public static String encrypt(String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
