/*
 * Builds one greenDAO session over a SQLiteDatabase that holds three DAOs, for received messages,
 * sent messages and persons. The constructor clones each DAO's config from the shared map, so this
 * session's identity scope stays separate from other sessions built from the same map. It then
 * creates the DAOs and registers each one by entity class, so generic session calls can find the
 * right DAO. clear empties the three identity caches and leaves the database untouched.
 */
package android.yjy.connectall.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageReceiveDaoConfig;
    private final DaoConfig messageSendDaoConfig;
    private final DaoConfig personDaoConfig;

    private final MessageReceiveDao messageReceiveDao;
    private final MessageSendDao messageSendDao;
    private final PersonDao personDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the three DAO classes; a missing entry makes
        // get return null, and clone then throws a NullPointerException.
        messageReceiveDaoConfig = daoConfigMap.get(MessageReceiveDao.class).clone();
        messageReceiveDaoConfig.initIdentityScope(type);

        messageSendDaoConfig = daoConfigMap.get(MessageSendDao.class).clone();
        messageSendDaoConfig.initIdentityScope(type);

        personDaoConfig = daoConfigMap.get(PersonDao.class).clone();
        personDaoConfig.initIdentityScope(type);

        // Each DAO gets this session, which is what getSession returns when callers run
        // transactions.
        personDao = new PersonDao(personDaoConfig, this);
        messageReceiveDao = new MessageReceiveDao(messageReceiveDaoConfig, this);
        messageSendDao = new MessageSendDao(messageSendDaoConfig, this);

        registerDao(Person.class, personDao);
        registerDao(MessageReceive.class, messageReceiveDao);
        registerDao(MessageSend.class, messageSendDao);
    }
    
    /**
     * Drops only the cached entity instances, so rows stay in the database and later loads build
     * fresh objects.
     */
    public void clear() {
        messageReceiveDaoConfig.getIdentityScope().clear();
        messageSendDaoConfig.getIdentityScope().clear();
        personDaoConfig.getIdentityScope().clear();
    }

    public PersonDao getPersonDao() {
        return personDao;
    }

    public MessageReceiveDao getMessageReceiveDao() {
        return messageReceiveDao;
    }

    public MessageSendDao getMessageSendDao() {
        return messageSendDao;
    }

}
