package android.yjy.connectall.function.message.messagebeans;

/**
 * 新关注的用户相关信息
 *
 */
public class FavourMessageBean {
    //用户的uid
    public long uid;
    //用户的名字
    public String name;
    //描述的文字 喜欢了你的说说
    public String text;
}
