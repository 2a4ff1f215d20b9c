package android.yjy.connectall.function.message.messagebeans;

/**
 * Recyclerview的消息需要实现的消息功能
 *
 */
public interface IRecyclerViewMessage {

    /**
     * 获得视图格式
     * @return 类型
     */
    int getViewType();
}
