/*
 * String keys for click events, one constant per user action, each described in Chinese above it.
 * The values run from 1001 to 1007 with no repeats.
 */
package android.yjy.connectall.statistics;

public class StatisticsEvent {

    //收藏
    public static final String CLICK_EVENT_COLLECT = "1001";

    //取消收藏
    public static final String CLICK_EVENT_CANCEL_COLLECT = "1002";

    //清空查询历史
    public static final String CLICK_EVENT_CLEAR_QUERY = "1003";

    //跳转到城市修改页
    public static final String CLICK_EVENT_CLICK_TO_CITY = "1004";

    //点击搜索按钮
    public static final String CLICK_EVENT_CLICK_SEARCH_BUTTON = "1005";

    //点击热门关键词
    public static final String CLICK_EVENT_CLICK_SEARCH_HOTWORD = "1006";

    //点击搜索历史
    public static final String CLICK_EVENT_CLICK_SEARCH_HISTORY = "1007";

}
