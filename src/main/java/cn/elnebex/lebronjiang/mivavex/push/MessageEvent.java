/*
 * Empty event type; posting an instance signals an occurrence without carrying data.
 */
package cn.elnebex.lebronjiang.mivavex.push;

public class MessageEvent {
}
