package android.yjy.connectall;

import android.content.Context;
import android.net.Uri;
import android.widget.EditText;
import android.yjy.connectall.context.UserContext;
import android.yjy.connectall.function.login.LoginActivity;
import android.yjy.connectall.util.PermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sylanor.netmodule.JxlVolley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the backend stand-in, started for each test on the
 * ports of the app's settings (res/values/config.xml).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected BackendServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.REQUIRED_PERMISSIONS);
        forgetLogin();
        // a fresh image loader: one left by an earlier test may wait on a delivery its looper dropped
        JxlVolley.imageLoader = null;
        server = BackendServer.start(Uri.parse(context.getString(R.string.api_url)).getPort(),
                Uri.parse(context.getString(R.string.chat_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The uid that UserContext keeps from the last login of an earlier test is dropped. */
    public static void forgetLogin() throws Exception {
        Field uid = UserContext.class.getDeclaredField("mUid");
        uid.setAccessible(true);
        uid.set(null, null);
    }

    /** One API call to the stand-in as the app makes it; returns the answer's info. */
    public static JSONObject api(String loginId, String action, String data) throws Exception {
        String[] login = loginId == null ? new String[]{"0", ""} : loginId.split("_", 2);
        JSONObject body = new JSONObject().put("action", action).put("uid", Long.parseLong(login[0]))
                .put("randcode", login[1]).put("data", new JSONObject(data));
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.api_url)).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals(answer.toString(), 1, answer.getInt("status"));
            return answer.optJSONObject("info");
        }
    }

    /** Logs in on the login screen and returns the main screen it opens. */
    protected static MainActivity login(String user, String password) {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        Robo.until("login", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return Robo.follow(activity);
    }

    /** From now on the stand-in answers the API calls of this action with this status and body. */
    protected void httpAnswers(final String action, final int status, String body) throws Exception {
        Field field = BackendServer.class.getDeclaredField("http");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        final Method handle = BackendServer.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        http.removeContext("/");
        http.createContext("/", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (!new String(request, StandardCharsets.UTF_8).contains("\"action\":\"" + action + "\"")) {
                exchange.setStreams(new ByteArrayInputStream(request), null);
                try {
                    handle.invoke(server, exchange);
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
                return;
            }
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void until(String what, Callable<Boolean> condition) {
        Robo.until(what, 10000, condition);
    }

}
