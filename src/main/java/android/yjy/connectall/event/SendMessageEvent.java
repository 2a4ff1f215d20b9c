/*
 * Event pairing a message to send with a Person; both public fields hold the references exactly as
 * passed.
 */
package android.yjy.connectall.event;

import android.yjy.connectall.database.MessageSend;
import android.yjy.connectall.database.Person;

public class SendMessageEvent {
    public Person person;
    public MessageSend send;

    public SendMessageEvent(Person person, MessageSend send){
        this.person = person;
        this.send = send;
    }
}
