/*
 * Event wrapping one received message, with a toString that renders the message's fields on a
 * single line.
 */
package android.yjy.connectall.event;

import android.yjy.connectall.database.MessageReceive;

public class ReceiveMessageEvent {
    public MessageReceive message;


    public ReceiveMessageEvent(MessageReceive message){
        this.message = message;
    }

    /**
     * Joins id, sender, type, text, date and read flag as label:value pairs separated by spaces; a
     * null message makes this throw a NullPointerException.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder .append("id:").append(message.getId())
                .append(" from:").append(message.getUid_from())
                .append(" type:").append(message.getType())
                .append(" content:").append(message.getText())
                .append(" date:").append(message.getDate())
                .append(" read:").append(message.getRead());
        return builder.toString();
    }
}
