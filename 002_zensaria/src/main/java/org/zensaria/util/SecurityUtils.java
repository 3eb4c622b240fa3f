package org.zensaria.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message signing and decryption for online content plugins (through AbstractUrlExtractor).
 * <p>
 * Encodings of the arguments and results:
 * <ul>
 * <li>MAC: the secret and the message are taken as UTF-8 text; the result is lowercase hex.</li>
 * <li>Decryption: the key and the IV are hexadecimal strings (e.g. a 128-bit AES key is 32 hex
 * digits), the cipher text is Base64 (standard alphabet, with padding). Decrypted text is read as
 * UTF-8; {@link #decryptAsHex(String, String, String)} gives the plain bytes as lowercase hex.</li>
 * <li>Algorithm names are JCE names: "HmacSHA1", "HmacSHA256", ... for MACs; a transformation such
 * as "AES/ECB/PKCS5Padding", "DES/ECB/PKCS5Padding" or "Blowfish" for
 * {@link #decrypt(String, String, String)}, which passes no IV, so modes needing one (CBC) fail
 * there; use {@link #decryptAES(String, String, String)} for AES/CBC.</li>
 * </ul>
 */
public class SecurityUtils {

	/**
	 * HMAC of the message.
	 * 
	 * @param secret
	 *            key, UTF-8 text
	 * @param msg
	 *            message, UTF-8 text
	 * @param algorithm
	 *            e.g. "HmacSHA1"
	 * @return MAC as lowercase hex
	 */
	public static String generateMacAsHex(String secret, String msg, String algorithm) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), algorithm));
		return HexFormat.of().formatHex(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Decrypts AES/CBC/PKCS5Padding cipher text.
	 * 
	 * @param key
	 *            hex (32, 48 or 64 digits)
	 * @param iv
	 *            hex (32 digits)
	 * @param cipherText
	 *            Base64
	 * @return plain text, read as UTF-8
	 * @throws RuntimeException
	 *             wrapping the cause when decryption fails
	 */
	public static String decryptAES(String key, String iv, String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(key), "AES"), new IvParameterSpec(HexFormat.of().parseHex(iv)));
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(String.format("Error decrypting AES: %s", e.getMessage()), e);
		}
	}

	/**
	 * Decrypts cipher text with a transformation that needs no IV.
	 * 
	 * @param key
	 *            hex
	 * @param cipherText
	 *            Base64
	 * @param algorithm
	 *            JCE transformation, e.g. "AES/ECB/PKCS5Padding"; the key algorithm is the part
	 *            before the first '/'
	 * @return plain bytes
	 */
	public static byte[] decrypt(String key, String cipherText, String algorithm) throws GeneralSecurityException {
		String keyAlgorithm = algorithm.indexOf("/") > -1 ? algorithm.substring(0, algorithm.indexOf("/")) : algorithm;
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(key), keyAlgorithm));
		return cipher.doFinal(Base64.getDecoder().decode(cipherText));
	}

	/**
	 * As {@link #decrypt(String, String, String)}, with the plain bytes as lowercase hex.
	 */
	public static String decryptAsHex(String key, String cipherText, String algorithm) throws GeneralSecurityException {
		return HexFormat.of().formatHex(decrypt(key, cipherText, algorithm));
	}
}
