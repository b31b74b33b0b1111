/*
 * Encrypts a string parameter with an RSA public key held in the class and returns it as
 * URL-encoded text. The key is decoded from an embedded Base64 X.509 string when the class loads.
 * A static block then builds one shared RSA/ECB/PKCS1Padding cipher in encrypt mode, so publicKey
 * must be set before that block runs. encrypt cuts the input into 60-character chunks, encrypts
 * and Base64-encodes each one, ends each with '#', and URL-encodes the joined text. The hex and
 * Base64 helpers convert between strings, bytes and their text forms.
 */
package com.torberia.bus.commen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * 加密参数
 * 
 */
public class ParamEncryptor {
	
	public final static String X509_FORMAT = "X.509";
	public final static String KEYSTORE_TYPE = "JKS";
	private static String PUBLIC_KEY_STRING = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEyAfm19aIj6lNNrw7YuXDJ354h3bwDgXwDtEr1w7zeH2gy3R/2VmpS1wUTXLFiKfr37wku6zpbYpOjv8t+hg9MWbGVYxZH9yhci8D7A7b4+dKORAzDqulqAmXnpmacaQJVNbRxgiVEQrnXEXURPpz4o65vjGNboyXFt8X2ocHHwIDAQAB";
	/**
	 * Static initializers run in textual order, so this must stay above the static block that
	 * passes publicKey to cipher.init; loadPublicKey returns null on any failure.
	 */
	private static PublicKey publicKey = loadPublicKey(PUBLIC_KEY_STRING);
	
	private static Cipher cipher;
	
	static {
		 try {
			 cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			 cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		 } catch (NoSuchAlgorithmException e) {
			 e.printStackTrace();
		 } catch (NoSuchPaddingException e) {
			 e.printStackTrace();
		 } catch (InvalidKeyException e) {
		    e.printStackTrace();
		 }
	}
	
	/**
	 * Base64's +, / and = and the '#' separators are percent-escaped, e.g. '#' becomes %23; the
	 * empty string comes back only if URL encoding itself fails.
	 */
	public final static String encrypt(String openId){
		String result = "";
		try {
			result = URLEncoder.encode(encryptLongString(openId, publicKey), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static byte[] rsaEncrypt(byte[] data, PublicKey publicKey) throws Exception {
		// Uses the shared cipher from the static block; doFinal returns it to its initialized
		// state for the next chunk.
		return cipher.doFinal(data);
	}
	public static String toBase64(byte[] b) throws Exception {
		return Base64.toBase64String(b);
	}
	/**
	 * Cuts the trimmed source into pieces of strIndex characters with a shorter last piece, e.g.
	 * 130 characters with 60 gives 60, 60 and 10; a blank source gives an empty list.
	 */
	public static List<String> splitByLength(String strSource, int strIndex) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strSource.trim().length(); i += strIndex) {
			if (strSource.trim().length() - i >= strIndex) {
				list.add(strSource.trim().substring(i, i + strIndex));
			} else {
				list.add(strSource.trim().substring(i, strSource.trim().length()));
			}
		}
		return list;
	}
	private final static String encryptLongString(String content, PublicKey publicKey) {
		StringBuffer sb = new StringBuffer("");
		try {
			List<String> asList = splitByLength(content, 60);
			for(int i=0; i<asList.size();i++){
				// Chunks are cut by characters, but getBytes uses the platform default charset, so
				// a chunk's byte length can exceed 60 for non-ASCII text.
				sb.append(toBase64(rsaEncrypt(asList.get(i).toString().getBytes(),
						 publicKey)));
				// Every chunk, the last included, is followed by '#', so two chunks produce A#B#.
				sb.append("#");
			}
		} catch (Exception e) {
			// An exception ends the loop, and the chunks encoded so far are still returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public static byte[] fromBase64(String s) throws Exception {
		return Base64.decode(s);
	}
	
	public static String stringToHex(String s)
	{
		String str="";
		for (int i=0;i<s.length();i++)
		{
			int ch = (int)s.charAt(i);
			// Hex digits are not padded, so 'A' (65) gives 41 but a newline (10) gives just a; the
			// output turns back through hexToString only for character codes 16 to 127.
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}
	
    public static String hexToString(String hex) {
        // An odd-length input drops its last digit; a pair that fails to parse leaves 0 in its
        // byte; the bytes are read as UTF-8, so 4869 gives Hi.
        byte[] bts = new byte[hex.length() / 2];
        for (int i = 0; i < bts.length; i++) {
        	try
        	{
        		bts[i] = (byte) (Integer.parseInt(
                    hex.substring(2 * i, 2 * i + 2), 16)&0xFF);
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}      
        }
        try {
            hex = new String(bts, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }
    
    public static String bytesToHex(byte[] b) {
        String ret = "";
        for (int i=0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            // Each byte becomes exactly two digits, so 0x0A gives 0A, not A, and the result is
            // uppercased.
            if (hex.length() == 1) {hex = '0' + hex;}
            ret += hex;
        }
        return ret.toUpperCase();
    }

	/**
	 * Takes ASCII hex digits as bytes, two per output byte; odd length throws
	 * IllegalArgumentException and a non-hex pair throws NumberFormatException, while FF gives -1
	 * because the cast keeps the low eight bits.
	 */
	public static byte[] hexToBytes(byte[] b) {
		if ((b.length % 2) != 0){
			throw new IllegalArgumentException("RSA_DECODE_ERROR");
		}
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
	
	/**
	 * 加载公钥
	 * 
	 * @param publicKeyStr
	 *            公钥数据字符串
	 */
	public static PublicKey loadPublicKey(String publicKeyStr) {
		try {
			// Adding a provider that is already installed does nothing. The "BC" lookup below
			// needs it to be registered, and the default provider is used if that lookup fails.
			// Any other failure yields null.
			Security.addProvider(new BouncyCastleProvider());
			byte[] pub = Base64.decode(publicKeyStr.getBytes());
			// The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, the form
			// X509EncodedKeySpec expects.
			X509EncodedKeySpec x509ks = new X509EncodedKeySpec(pub);
			KeyFactory keyFactory;
			try {
				keyFactory = KeyFactory.getInstance("RSA", "BC");
			} catch (Exception e) {
				keyFactory = KeyFactory.getInstance("RSA");
			}
			return keyFactory.generatePublic(x509ks);
		} catch (Exception e) {
			return null;
		}
	}
}
