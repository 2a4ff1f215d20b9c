/*
 * One sent chat message row, linked to its receiving Person through uid_to. Its session arrives
 * from the DAO on load or insert, and getPerson needs it to load the receiver, caching the result
 * with the uid it was loaded for.
 */
package android.yjy.connectall.database;

import android.yjy.connectall.database.DaoSession;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "MESSAGE_SEND".
 */
public class MessageSend implements java.io.Serializable {

    private Long id;
    private Long uid_to;
    private String text;
    private int type;
    /**
     * status and type are primitives, so unset values are stored as 0 in their NOT NULL columns.
     */
    private int status;
    private java.util.Date date;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageSendDao myDao;

    private transient Person person;
    /**
     * Null until the first getPerson or setPerson call.
     */
    private transient Long person__resolvedKey;


    public MessageSend() {
    }

    public MessageSend(Long id) {
        this.id = id;
    }

    public MessageSend(Long id, Long uid_to, String text, int type, int status, java.util.Date date) {
        this.id = id;
        this.uid_to = uid_to;
        this.text = text;
        this.type = type;
        this.status = status;
        this.date = date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageSendDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid_to() {
        return uid_to;
    }

    public void setUid_to(Long uid_to) {
        this.uid_to = uid_to;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        Long __key = this.uid_to;
        // Loads again only when uid_to differs from the cached key: receiver 3 cached, then
        // setUid_to(5), and the next call loads 5.
        if (person__resolvedKey == null || !person__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                // Thrown for an entity built with new and never inserted or loaded, since no DAO
                // has given it a session.
                throw new DaoException("Entity is detached from DAO context");
            }
            PersonDao targetDao = daoSession.getPersonDao();
            Person personNew = targetDao.load(__key);
            // Just the assignment is guarded; concurrent callers may each run the load before one
            // of them stores its result.
            synchronized (this) {
                person = personNew;
            	person__resolvedKey = __key;
            }
        }
        return person;
    }

    public void setPerson(Person person) {
        synchronized (this) {
            this.person = person;
            // Keeps uid_to and the cache key matching the new receiver; null clears both.
            uid_to = person == null ? null : person.getUid();
            person__resolvedKey = uid_to;
        }
    }

}
