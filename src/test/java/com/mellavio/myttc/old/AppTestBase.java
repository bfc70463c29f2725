package com.mellavio.myttc.old;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

import app.db.AppDatabase;
import repository.DatabaseContract;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the database as the app opened it, the stand-in transit server on
 * this machine, and waiting for the app's background work. Each test starts with a new database.
 */
public abstract class AppTestBase {
    protected DatabaseContract database() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication(), App.DATABASE_NAME);
    }

    @After
    public void resetStatics() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts stubs/server/TransitServer.java once, unless it already answers on its port. */
    protected static synchronized void startServer() throws Exception {
        if (serverAnswers()) return;
        Process server = new ProcessBuilder("java", "stubs/server/TransitServer.java").redirectErrorStream(true)
                .redirectOutput(new File("target/transit-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !serverAnswers(); i++) Thread.sleep(200);
        assertTrue("stand-in server did not start", serverAnswers());
    }

    private static boolean serverAnswers() {
        try (Socket ignored = new Socket("localhost", 8089)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, as the app's tasks and timers post to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
