package com.allavik.android.roampayapi4x.library;

import android.content.Context;

import org.mindrot.jbcrypt.BCrypt;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The library's ciphers: 3DES for the gateway (the key given on each call), AES for the data kept
 * in the user's database (the key derived from the app, the user and the caller's two key parts),
 * SHA-256 digests and bcrypt password hashes.
 */
public class Crypto {
	private static final String DES3_TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int AES_IV_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec aesKey;

	public Crypto(Context context, String userName, String random1, String random2) throws NoSuchAlgorithmException {
		String keyMaterial = context.getPackageName() + "|" + userName + "|" + random1 + "|" + random2;
		aesKey = new SecretKeySpec(sha256(keyMaterial), "AES");
	}

	/** The digest sent as HASH (hex SHA-256). */
	public static String hashString(String text) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : sha256(text)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** The name of a user's database file. */
	public static String hashDbString(String userName) throws NoSuchAlgorithmException {
		return "roampay_" + hashString(userName) + ".db";
	}

	private static byte[] sha256(String text) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] encryptDesData(byte[] data, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	public byte[] decryptDesData(byte[] data, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] des(int mode, byte[] data, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(DES3_TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher.doFinal(data);
	}

	/** AES of the data, the random IV in front. */
	public byte[] encryptAesData(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] iv = new byte[AES_IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		byte[] result = new byte[AES_IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, AES_IV_LENGTH);
		System.arraycopy(encrypted, 0, result, AES_IV_LENGTH, encrypted.length);
		return result;
	}

	public byte[] decryptAesData(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(data, 0, AES_IV_LENGTH));
		return cipher.doFinal(data, AES_IV_LENGTH, data.length - AES_IV_LENGTH);
	}

	/** The bcrypt hash of a password; hashing with a stored hash as the salt gives that hash again for the same password. */
	public static String bCryptHash(String password, String saltOrHash) {
		return BCrypt.hashpw(password, saltOrHash);
	}

	public static String bCryptGensalt(int logRounds) {
		return BCrypt.gensalt(logRounds);
	}
}
