/*
 * Holds the server base URL, which the mivavex.url system property can override.
 */
package cn.elnebex.lebronjiang.mivavex;

public class Config {

	public static final String Url = System.getProperty("mivavex.url", "http://203.0.113.10:8080//MivaVex/");
}
