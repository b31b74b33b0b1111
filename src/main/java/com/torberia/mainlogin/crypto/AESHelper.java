package com.torberia.mainlogin.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录网页交回的数据：Base64 编码的 AES/CBC 密文，解成 UTF-8 文本
 */
public class AESHelper {

    /**
     * 解密失败时返回空串
     */
    public String decrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(iv.getBytes("UTF-8")));
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
