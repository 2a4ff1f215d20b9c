/*
 * Holds the two integer read states, unread 1 and read 2.
 */
package android.yjy.connectall.function.message.messagebeans;

/**
 * 消息状态
 *
 */
public class MessageStatus {
    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_READ   = 2;
}
