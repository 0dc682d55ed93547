package com.tencent.tads.utility;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES方式加密与解密
 *
 */
public class DESUtil {
	/** 算法 */
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";  

	/**
	 * 通过 key 和 iv 加密
	 * 
	 * @param key 加密 key
	 * @param iv 加密向量
	 * @param encryptData 待加密内容
	 * 
	 * @return
	 */
	public static byte[] encode(String key, String iv, byte[] encryptData) {
		if(null == key || null == iv || null == encryptData) {
			return null;
		}

		byte[] encryptedData = null;
		try {
			DESKeySpec deskey = new DESKeySpec(key.getBytes());
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(deskey);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			encryptedData = cipher.doFinal(encryptData);
		} catch (Throwable e) {

		}
		return encryptedData;
	}

	/**
	 * 通过 key 和 iv 解密
	 * 
	 * @param key 随机 key
	 * @param iv 加密向量
	 * @param encryptedData 已加密内容
	 * 
	 * @return byte[] 解密后的数据
	 */
	public static byte[] decode(String key, String iv, byte[] encryptedData) {

		if(null == key || null == iv || null == encryptedData) {
			return null;
		}

		byte[] decryptedData = null;
		try {
			DESKeySpec deskey = new DESKeySpec(key.getBytes());
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(deskey);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
			decryptedData = cipher.doFinal(encryptedData);
		} catch (Exception e) {

		}
		return decryptedData;
	}

}
