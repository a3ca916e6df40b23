/*
 * Public and non-final, so its "yes" default can be replaced at run time.
 */
package com.quadalor.util;

/**
 * Values SplashActivity reads from config.properties.
 */
public class Resource {
	public static String moRegister = "yes";
}
