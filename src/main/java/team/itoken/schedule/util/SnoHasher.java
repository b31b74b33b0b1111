package team.itoken.schedule.util;

import java.security.MessageDigest;

/**
 * 学号摘要（SHA-256，十六进制小写），用于在广播中标识账号而不带出学号本身
 */
public class SnoHasher {

    public static String hash(String sno) {
        if (sno == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sno.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
