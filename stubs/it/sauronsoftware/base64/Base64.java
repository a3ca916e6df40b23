/*
 * Encodes the text's UTF-8 bytes with the JDK's Base64.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

/**
 * Replacement for the Base64 library, which is not served: hands on to the JDK's Base64.
 */
public class Base64 {
	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
