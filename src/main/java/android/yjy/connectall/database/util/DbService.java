/*
 * Wraps the three DAOs of a per-user DaoSession behind simple load, query, save and delete calls
 * for received messages, sent messages and persons. getInstance keeps one instance for each uid
 * from MApplication, so switching users gives a different instance over that user's session, and
 * returning to an earlier uid reuses its cached instance. Every save uses insertOrReplace, so an
 * entity whose key already exists overwrites its row. The "last" queries sort by Id in descending
 * order, which treats the highest id as the newest row.
 */
package android.yjy.connectall.database.util;

import android.content.Context;
import android.util.Log;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.database.DaoSession;
import android.yjy.connectall.database.MessageReceive;
import android.yjy.connectall.database.MessageReceiveDao;
import android.yjy.connectall.database.MessageSend;
import android.yjy.connectall.database.MessageSendDao;
import android.yjy.connectall.database.Person;
import android.yjy.connectall.database.PersonDao;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DbService {

    private static final String TAG = DbService.class.getSimpleName();

    private static Context appContext;
    /**
     * Holds one DbService per user id, shared by all callers; entries are only ever added here and
     * never removed.
     */
    private static ConcurrentHashMap<Long, DbService> instanceMap = new ConcurrentHashMap<Long, DbService>();
    private DaoSession mDaoSession;
    private MessageReceiveDao messageReceiveDao;
    private PersonDao personDao;
    private MessageSendDao messageSendDao;

    private DbService() {

    }

    /**
     * Returns the cached instance for the current uid, or builds one over
     * MApplication.getDaoSession for that uid, fills in the three DAO fields and caches it.
     */
    public static DbService getInstance(Context context) {

        DbService dbService = null;
        long uid = MApplication.getMineUid();
        if ((dbService = instanceMap.get(uid)) == null) {
            dbService = new DbService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            dbService.mDaoSession = MApplication.getDaoSession(context, uid);
            dbService.messageReceiveDao = dbService.mDaoSession.getMessageReceiveDao();
            dbService.personDao = dbService.mDaoSession.getPersonDao();
            dbService.messageSendDao = dbService.mDaoSession.getMessageSendDao();
            instanceMap.put(uid, dbService);
        }
        return dbService;
    }


    //接收的消息操作
    public MessageReceive loadReceiveMessage(long key) {
        return messageReceiveDao.load(key);
    }

    public MessageReceive loadLastReceiveMessage() {
        // limit(1) with a descending Id order fetches at most the row with the largest id; an
        // empty table gives an empty list, and the method then returns null.
        List<MessageReceive> messageList = messageReceiveDao.queryBuilder().limit(1).orderDesc(MessageReceiveDao.Properties.Id).list();
        if (messageList != null && messageList.size() > 0) {
            Log.v(TAG, "loadLastMessage return message id:" + messageList.get(0).getId());
            return messageList.get(0);
        } else {
            Log.v(TAG, "loadLastMessage null");
            return null;
        }
    }

    public List<MessageReceive> loadLastReceiveMessageList(int count) {
        // Returns up to count rows, highest id first; for example, count 20 over ids 1 to 50 gives
        // ids 50 down to 31.
        return messageReceiveDao.queryBuilder().limit(count).orderDesc(MessageReceiveDao.Properties.Id).list();
    }

    public List<MessageReceive> loadAllReceiveMessage() {
        return messageReceiveDao.loadAll();
    }

    public long queryUnreadReceiveCount() {
        // Counts rows whose Read column equals 0; buildCount runs a COUNT query instead of loading
        // the rows.
        return messageReceiveDao.queryBuilder().where(MessageReceiveDao.Properties.Read.eq(0)).buildCount().count();
    }

    /**
     * rawSql is appended to greenDAO's SELECT over this table, usually as a WHERE clause, and its
     * ? placeholders are bound in order from preValues.
     */
    public List<MessageReceive> queryReceiveMessage(String rawSql, String... preValues) {
        return messageReceiveDao.queryRaw(rawSql, preValues);
    }

    public long saveReceiveMessage(MessageReceive messageReceive) {
        // Returns the row id of the inserted or replaced row.
        return messageReceiveDao.insertOrReplace(messageReceive);
    }

    public void saveReceiveMessageLists(final List<MessageReceive> list) {
        // A null or empty list returns before any transaction is opened.
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx commits every row together; if one insert throws, the transaction is rolled back
        // and the exception propagates, so no row from the list is saved.
        messageReceiveDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    MessageReceive messageReceive = list.get(i);
                    messageReceiveDao.insertOrReplace(messageReceive);
                }
            }
        });
    }

    public void deleteAllReceiveMessage() {
        messageReceiveDao.deleteAll();
    }

    public void deleteReceiveMessage(long key) {
        // Deleting a key that has no row changes nothing.
        messageReceiveDao.deleteByKey(key);
        Log.i(TAG, "delete");
    }

    public void deleteReceiveMessage(MessageReceive entity) {
        messageReceiveDao.delete(entity);
    }

    //发送的消息操作
    public MessageSend loadSendMessage(long key) {
        return messageSendDao.load(key);
    }

    public MessageSend loadLastSendMessage() {
        // Uses the same newest-by-id lookup as the received side but on the sent table; the log
        // text is identical, so the two calls cannot be told apart in the log.
        List<MessageSend> messageList = messageSendDao.queryBuilder().limit(1).orderDesc(MessageSendDao.Properties.Id).list();
        if (messageList != null && messageList.size() > 0) {
            Log.v(TAG, "loadLastMessage return message id:" + messageList.get(0).getId());
            return messageList.get(0);
        } else {
            Log.v(TAG, "loadLastMessage null");
            return null;
        }
    }

    public List<MessageSend> loadLastSendMessageList(int count) {
        return messageSendDao.queryBuilder().limit(count).orderDesc(MessageSendDao.Properties.Id).list();
    }

    public List<MessageSend> loadAllSendMessage() {
        return messageSendDao.loadAll();
    }

    public List<MessageSend> querySendMessage(String rawSql, String... preValues) {
        return messageSendDao.queryRaw(rawSql, preValues);
    }

    public long saveSendMessage(MessageSend messageSend) {
        // Overwrites any existing row with the same key and returns the row id.
        return messageSendDao.insertOrReplace(messageSend);
    }

    public void saveSendMessageLists(final List<MessageSend> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Saves the whole list in one transaction, as with received messages.
        messageSendDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    MessageSend messageSend = list.get(i);
                    messageSendDao.insertOrReplace(messageSend);
                }
            }
        });
    }

    public void deleteAllSendMessage() {
        messageSendDao.deleteAll();
    }

    public void deleteSendMessage(long key) {
        messageSendDao.deleteByKey(key);
        Log.i(TAG, "delete");
    }

    public void deleteSendMessage(MessageSend entity) {
        messageSendDao.delete(entity);
    }

    //好友操作
    public List<Person> loadAllPerson() {
        return personDao.loadAll();
    }

    /**
     * Reloads the entity's fields from its row in place, so the entity must already have a key.
     */
    public void refreshPerson(Person entity) {
        personDao.refresh(entity);
    }

    public Person loadPerson(long uid) {
        // The uid is used as the primary key; load returns null when no row matches.
        return personDao.load(uid);
    }

    public List<Person> queryPerson(String rawSql, String... preValues) {
        return personDao.queryRaw(rawSql, preValues);
    }

    /**
     * Inserts a new person, or replaces the row of a person who is already stored.
     */
    public long savePerson(Person person) {
        return personDao.insertOrReplace(person);
    }

    public void savePersonLists(final List<Person> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Writes all persons in one transaction, so a partial list is never committed.
        personDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Person person = list.get(i);
                    personDao.insertOrReplace(person);
                }
            }
        });
    }

    public void deleteAllPerson() {
        personDao.deleteAll();
    }

    public void deletePerson(long key) {
        personDao.deleteByKey(key);
        Log.i(TAG, "delete");
    }

    public void deletePerson(Person entity) {
        personDao.delete(entity);
    }

}
