/*
 * One received chat message row, with a to-one link to the sending Person through uid_from. The
 * DAO attaches a session when it loads or inserts the entity; only then can getPerson load the
 * sender, which it caches together with the key it loaded for.
 */
package android.yjy.connectall.database;

import android.yjy.connectall.database.DaoSession;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "MESSAGE_RECEIVE".
 */
public class MessageReceive implements java.io.Serializable {

    private Long id;
    private Long uid_from;
    private int type;
    private String text;
    private java.util.Date date;
    private int read;
    /**
     * Primitive, so a value never set is stored as 0 in its NOT NULL column.
     */
    private long smsg_code;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageReceiveDao myDao;

    private transient Person person;
    /**
     * Uid the cached person was loaded for; null means nothing is cached yet.
     */
    private transient Long person__resolvedKey;


    public MessageReceive() {
    }

    public MessageReceive(Long id) {
        this.id = id;
    }

    public MessageReceive(Long id, Long uid_from, int type, String text, java.util.Date date, int read, long smsg_code) {
        this.id = id;
        this.uid_from = uid_from;
        this.type = type;
        this.text = text;
        this.date = date;
        this.read = read;
        this.smsg_code = smsg_code;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session and becomes null when the session is cleared.
        myDao = daoSession != null ? daoSession.getMessageReceiveDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid_from() {
        return uid_from;
    }

    public void setUid_from(Long uid_from) {
        this.uid_from = uid_from;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public long getSmsg_code() {
        return smsg_code;
    }

    public void setSmsg_code(long smsg_code) {
        this.smsg_code = smsg_code;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        Long __key = this.uid_from;
        // Reloads only when uid_from changed since the last load: sender 7 cached, then
        // setUid_from(9), and the next call loads 9; further calls with 9 return the cache.
        if (person__resolvedKey == null || !person__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PersonDao targetDao = daoSession.getPersonDao();
            Person personNew = targetDao.load(__key);
            // Only the assignment is locked; two threads may both run the load, and the last to
            // finish wins.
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
            // Keeps uid_from and the cache key in step with the new person; passing null clears
            // both.
            uid_from = person == null ? null : person.getUid();
            person__resolvedKey = uid_from;
        }
    }

}
