package com.beltarex.tusheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltarex.tusheng.bean.UserInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import tusheng.server.ApiServer;

/**
 * Runs each test against the API server stand-in, started in-process on a free port; the JVM proxy
 * setting points every host name the app calls at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() {
        server = new ApiServer(0, new File("stubs/server/seed.json"));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the screen and waits until its loading bar hides (its data has come, or failed). */
    protected static <T extends Activity> T loaded(Class<T> screen) throws Exception {
        T a = Robolectric.buildActivity(screen).setup().get();
        View bar = a.findViewById(R.id.progressBar);
        waitFor(() -> bar.getVisibility() != View.VISIBLE);
        return a;
    }

    /** Lays the list out on a phone-sized screen, so that its rows exist as child views. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Points the app at a server that answers every request with this body (status 200); stop it after use. */
    protected static HttpServer answeringWith(String body) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        return other;
    }

    protected static TuShengApp app() {
        return (TuShengApp) RuntimeEnvironment.getApplication();
    }

    /** Signs in the seed user (uid 1), as a finished login leaves it. */
    protected static UserInfo signInSeedUser() {
        UserInfo user = new UserInfo();
        user.setUid("1");
        user.setuName("13800000000");
        user.setNikeName("图省旅客");
        app().setUserInfo(user);
        return user;
    }
}
