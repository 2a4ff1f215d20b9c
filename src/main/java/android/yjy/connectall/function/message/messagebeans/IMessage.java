package android.yjy.connectall.function.message.messagebeans;

/**
 * 消息系统需要的消息的基本接口
 *
 */
public interface IMessage {
}
