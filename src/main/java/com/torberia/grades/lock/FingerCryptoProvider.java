package com.torberia.grades.lock;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 为指纹验证生成绑定在 AndroidKeyStore 中的 AES 密钥，并给出用它初始化的 Cipher。
 * 平台没有 AndroidKeyStore 时返回 null：验证时不带加密对象（回调只看验证是否通过）。
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerCryptoProvider {

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String KEY_NAME = "finger_auth_key";

    public FingerprintManagerCompat.CryptoObject getCipher() throws Exception {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE);
        } catch (KeyStoreException e) {
            return null;
        }
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            key = generator.generateKey();
        }
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
