/*
 * Event handing a list of Person entities to receivers; the list reference is stored exactly as
 * passed.
 */
package android.yjy.connectall.event;

import android.yjy.connectall.database.Person;

import java.util.List;

public class LoadContactEvent {

    public List<Person> personList;

    public LoadContactEvent(List<Person> personList){
        this.personList = personList;
    }
}
