/*
 * Formats message times as HH:mm strings for chat separators, the chat header and notifications.
 * It uses one shared formatter with the default locale and time zone.
 */
package android.yjy.connectall.function.message.utils;

import android.yjy.connectall.function.message.messagebeans.BaseMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageTimeUtils{
    public static final long ONE_SECOND = 1000;
    public static final long  ONE_MINUTE = 60*1000;
    public static final long   ONE_HOUR = 60*60*1000;
    public static final long   ONE_DAY =  60*60*1000*24;
    public static final long  FIVE_MINUTE = 5 * 60 * 1000;

    private static final SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
    /** 两条消息可能需要显示时间
     * @param currentMessage
     * @param preMessage
     * @return
     */
    public static String getMessageTime(BaseMessage currentMessage,BaseMessage preMessage){
        Date date1 = currentMessage.getDate();
        Date date2 = preMessage.getDate();
        return getMessageTime(date1,date2);
    }
    /**
     * The gap is taken as an absolute value, so argument order does not matter. A time shows only
     * for gaps from five minutes up to just under a day: messages 6 minutes apart give the current
     * message's HH:mm, while 2 minutes or 2 days apart give an empty string.
     */
    public static String getMessageTime(Date currentDate,Date preDate){
        long loop = Math.abs(currentDate.getTime() - preDate.getTime());
        if (loop < FIVE_MINUTE)
            return "";
        else if (loop >= FIVE_MINUTE && loop < ONE_DAY){
            return hhmm.format(currentDate);
        }
        else {
            return "";
        }
    }

    /** 获得聊天界面的时间
     * @param firstMessage
     * @return
     */
    public static String getMessageDateFormat(BaseMessage firstMessage) {
        return hhmm.format(firstMessage.getDate());
    }

    public static String getNotificationTime(Date sendMessageTime) {
        return hhmm.format(sendMessageTime).toString();
    }
}
