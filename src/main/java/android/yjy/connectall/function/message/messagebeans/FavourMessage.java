/*
 * A received favour notice; it always uses the right-side favour layout whatever its sender. Its
 * own name field is separate from BaseMessage's private name, so getName() does not return it.
 */
package android.yjy.connectall.function.message.messagebeans;

/**
 * 收到的收藏消息，用于显示
 *
 */
public class FavourMessage extends BaseMessage {
    //收藏者的uid
    public long uid;
    //收藏者的名字
    public String name;
    //描述的文字
    public String text;

    @Override
    public int getViewType() {
        return ChatViewType.CHAT_VIEWTYPE_RIGHT_FAVOUR_TEXT;
    }

    @Override
    public String toString() {
        return "uid:" + uid + " name:" + name + " text:" + text + " " + super.toString();
    }
}
