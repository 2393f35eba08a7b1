/*
 * Encrypts and decrypts strings with AES-GCM under a 256-bit key derived by PBKDF2 with
 * HMAC-SHA256. getSecretKeySpecSpec builds the key from caller salts extended with built-in
 * constants. encrypt puts a random 12-byte nonce in front of the cipher text and its 16-byte tag,
 * then Base64-encodes the result; decrypt splits that layout apart again. Both log a warning and
 * return an empty string on failure, so an empty result can mean an error or an empty plain text.
 */
package org.belledex.vaadin.dvirtual.utils;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class EncryptionUtil implements Serializable {

	private static final long serialVersionUID = 2532266829412328750L;

	private static final Logger LOGGER = LoggerUtil.getLogger();

	/**
	 * One generator, shared by all callers, supplies every nonce.
	 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	private static final int IV_LENGTH = 12;
	private static final int SALT_KEY_LENGTH = 32;
	private static final int SALT_LENGTH = 32;
	private static final int SECRET_KEY_ITERACTION_COUNT = 65536;
	private static final int SECRET_KEY_LENGTH = 256;
	private static final int TAG_LENGTH = 16;

	private static final String CIPHER_INSTANCE = "AES/GCM/NoPadding";
	private static final String ENCRYPT_ERROR = "Error while encrypting/decrypting!";
	private static final String IV_STRING = "POs4HuexT6wa";
	private static final String SALT_KEY_STRING = "XqBwYSrpANODyJILVPzRClyspNpseV2j";
	private static final String SALT_STRING = "DeIMDempGvCBy2FMLlLfd659gx8FyAWQ";
	private static final String SECRET_KEY_INSTANCE = "PBKDF2WithHmacSHA256";
	private static final String SECRET_KEY_SPEC = "AES";

	/**
	 * Each caller string has its constant appended and is then cut to 32 characters. A 5-character
	 * saltKey keeps those 5 and takes the first 27 of SALT_KEY_STRING, while a saltKey of 32 or
	 * more characters uses none of the constant. A null argument becomes the text "null". Returns
	 * null when the algorithm or the key spec is rejected.
	 */
	public static SecretKeySpec getSecretKeySpecSpec(String salt, String saltKey) {
		try {
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(SECRET_KEY_INSTANCE);
			KeySpec keySpec = new PBEKeySpec(StringUtils.left(saltKey + SALT_KEY_STRING, SALT_KEY_LENGTH).toCharArray(),
							StringUtils.left(salt + SALT_STRING, SALT_LENGTH).getBytes(), SECRET_KEY_ITERACTION_COUNT,
							SECRET_KEY_LENGTH);
			SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
			SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), SECRET_KEY_SPEC);
			return secretKeySpec;
		} catch (NoSuchAlgorithmException | InvalidKeySpecException exception) {
		}
		return null;
	}

	/**
	 * Takes the first 12 characters of saltIV followed by IV_STRING and encodes them with the
	 * platform charset. Neither encrypt nor decrypt uses the result.
	 */
	public static byte[] getSecureIV(String saltIV) {
		return StringUtils.left(saltIV + IV_STRING, IV_LENGTH).getBytes();
	}

	/**
	 * GCM must never use a nonce twice under one key, so each message gets a fresh random nonce,
	 * kept in front of its cipher text; secureIV is not used for it.
	 */
	public static String encrypt(String value, SecretKeySpec secretKeySpec, byte[] secureIV) {
		byte[] encryptedText = null;
		try {
			final byte[] nonce = new byte[IV_LENGTH];
			SECURE_RANDOM.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE);
			GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LENGTH * 8, nonce);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, gcmParameterSpec);
			// The layout is nonce, then cipher text with the tag at its end. A 5-byte value gives
			// 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters. A null value ends in the
			// catch and gives "".
			encryptedText = ArrayUtils.addAll(nonce, cipher.doFinal(value.getBytes()));
		} catch (BadPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
				| InvalidKeyException | NullPointerException | NoSuchAlgorithmException | NoSuchPaddingException exception) {
			LOGGER.warn(ENCRYPT_ERROR);
		}
		return (Objects.nonNull(encryptedText) ? Base64.getEncoder().encodeToString(encryptedText) : "");
	}

	public static String decrypt(String value, SecretKeySpec secretKeySpec, byte[] secureIV) {
		byte[] decryptedText = null;
		try {
			final byte[] encrypted = Base64.getDecoder().decode(value);
			Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE);
			// The first 12 decoded bytes are the nonce and the rest is cipher text plus tag,
			// matching encrypt. A wrong key or altered data fails the tag check and ends in the
			// catch.
			GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LENGTH * 8, encrypted, 0, IV_LENGTH);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);
			decryptedText = cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
		} catch (BadPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
				| IllegalArgumentException | InvalidKeyException | NullPointerException | NoSuchAlgorithmException | NoSuchPaddingException exception) {
			LOGGER.warn(ENCRYPT_ERROR);
		}
		return (Objects.nonNull(decryptedText) ? new String(decryptedText) : "");
	}
	
}
