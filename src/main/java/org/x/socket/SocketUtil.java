/*
 * Static, stateless helpers for the socket layer: ids, Base64 without line breaks, UTF-8
 * conversion, a repeating-key XOR paired with Base64, Snappy, an AES-then-Snappy cloud format,
 * file reading and local device identity.
 */
package org.x.socket;

import android.os.Build;
import android.util.Base64;

import org.apache.commons.io.FileUtils;
import org.bson.types.ObjectId;
import org.iq80.snappy.Snappy;
import org.x.db.Aliyun;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SocketUtil {

	public static String newId() {
		return UUID.randomUUID().toString();
	}

	public static String newObjectId() {
		return ObjectId.get().toString();
	}

	public static String encodeBASE64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decodeBASE64(String content) {
		return Base64.decode(content, Base64.NO_WRAP);
	}

	public static String toString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String content) {
		return content.getBytes(StandardCharsets.UTF_8);
	}

	// XORs the UTF-8 bytes with the key's bytes, then BASE64.
	public static String easyEncrypt(String key, String content) {
		return encodeBASE64(xor(key, toBytes(content)));
	}

	public static String easyDecrypt(String key, String content) {
		return toString(xor(key, decodeBASE64(content)));
	}

	/**
	 * Works in place and returns the same array, using key byte i % k.length, so a 3-byte key
	 * covers bytes 0, 1, 2, 0, 1 and so on. Applying it twice with the same key restores the
	 * input, which is why easyEncrypt and easyDecrypt share it. An empty key makes the modulo
	 * throw ArithmeticException whenever there is data.
	 */
	private static byte[] xor(String key, byte[] bytes) {
		byte[] k = toBytes(key);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= k[i % k.length];
		}
		return bytes;
	}

	public static byte[] uncompress(byte[] bytes) {
		return Snappy.uncompress(bytes, 0, bytes.length);
	}

	// The inverse of Aliyun.decryptCloud: AES with the key cut or padded to 16 characters, then snappy.
	public static byte[] encryptCloud(String psw, byte[] bytes) throws Exception {
		// Keys over 16 characters are cut to their first 16, and shorter ones go through
		// Aliyun.fix16. A 16-character ASCII key gives 16 bytes, an AES-128 key, and compression
		// runs after encryption.
		String key = psw.length() > 16 ? psw.substring(0, 16) : Aliyun.fix16(psw);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("ASCII"), "AES"));
		return Snappy.compress(cipher.doFinal(bytes));
	}

	public static byte[] decryptCloud(String psw, byte[] bytes) {
		return Aliyun.decryptCloud(psw, bytes);
	}

	public static byte[] readBytes(String fileName) {
		return readBytes(new File(fileName));
	}

	public static byte[] readBytes(File file) {
		try {
			// Any failure, such as a missing file, returns null instead of throwing.
			return FileUtils.readFileToByteArray(file);
		} catch (Exception e) {
			return null;
		}
	}

	public static String shortFileName(String fileName) {
		return new File(fileName).getName();
	}

	public static String getLocalIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	public static String getLocalName() {
		return Build.MODEL;
	}
}
