package android.yjy.connectall.database.util;

import android.yjy.connectall.ServerTest;
import android.yjy.connectall.config.SpConfig;
import android.yjy.connectall.database.MessageReceive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DbServiceTest {

    private static MessageReceive message(Long id, int read) {
        return new MessageReceive(id, 7L, 0, "你好" + id, new Date(), read, id);
    }

    @Test
    public void saveReplacesByKeyCountsUnreadAndStoresAListWholeOrNotAtAll() throws Exception {
        SpConfig.setLoginId(RuntimeEnvironment.getApplication(), "4242_abc");
        ServerTest.forgetLogin();
        DbService db = DbService.getInstance(RuntimeEnvironment.getApplication());
        db.deleteAllReceiveMessage();

        db.saveReceiveMessage(message(1L, 0));
        db.saveReceiveMessage(message(2L, 0));
        db.saveReceiveMessage(message(2L, 1));
        assertEquals(2, db.loadAllReceiveMessage().size());
        assertEquals(1, db.queryUnreadReceiveCount());
        assertEquals(2L, (long) db.loadLastReceiveMessage().getId());

        db.saveReceiveMessageLists(Arrays.asList(message(3L, 0), message(4L, 0)));
        assertEquals(3, db.queryUnreadReceiveCount());
        try {
            db.saveReceiveMessageLists(Arrays.asList(message(5L, 0), null));
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals(4, db.loadAllReceiveMessage().size());
    }
}
