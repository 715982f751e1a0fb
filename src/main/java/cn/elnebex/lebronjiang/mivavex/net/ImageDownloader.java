/*
 * Declares an empty class with no fields or methods.
 */
package cn.elnebex.lebronjiang.mivavex.net;

public class ImageDownloader {
}
