/*
 * Heartbeat payload holding only a preset type field.
 */
package android.yjy.connectall.bean;

/**
 * 心跳消息，服务器回复 pong
 */
public class MessagePing {
    public String type = "ping";
}
