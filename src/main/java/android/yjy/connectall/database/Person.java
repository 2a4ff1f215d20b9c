package android.yjy.connectall.database;

import java.util.List;
import android.yjy.connectall.database.DaoSession;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "PERSON".
 */
public class Person implements java.io.Serializable {

    private Long uid;
    private String name;
    private String icon_url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PersonDao myDao;

    private transient List<MessageReceive> receive_messages;
    private transient List<MessageSend> send_messages;

    public Person() {
    }

    public Person(Long uid) {
        this.uid = uid;
    }

    public Person(Long uid, String name, String icon_url) {
        this.uid = uid;
        this.name = name;
        this.icon_url = icon_url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPersonDao() : null;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MessageReceive> getReceive_messages() {
        if (receive_messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageReceiveDao targetDao = daoSession.getMessageReceiveDao();
            List<MessageReceive> receive_messagesNew = targetDao._queryPerson_Receive_messages(uid);
            synchronized (this) {
                if(receive_messages == null) {
                    receive_messages = receive_messagesNew;
                }
            }
        }
        return receive_messages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetReceive_messages() {
        receive_messages = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MessageSend> getSend_messages() {
        if (send_messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageSendDao targetDao = daoSession.getMessageSendDao();
            List<MessageSend> send_messagesNew = targetDao._queryPerson_Send_messages(uid);
            synchronized (this) {
                if(send_messages == null) {
                    send_messages = send_messagesNew;
                }
            }
        }
        return send_messages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSend_messages() {
        send_messages = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
