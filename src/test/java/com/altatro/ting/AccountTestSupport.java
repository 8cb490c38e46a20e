package com.altatro.ting;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.altatro.server.ContentServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The account tests' ground: a stand-in server on an empty data folder, and waiting. */
public class AccountTestSupport {
    /** Starts the stand-in on a data folder and points the app at it. */
    public static ContentServer serve(File data) throws IOException {
        ContentServer server = ContentServer.start(data);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_server_host", server.url()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks answer through it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Gives a user check-ins on these days before today (0 = today) in the data folder. */
    public static void checkedIn(File data, String user, int... daysAgo) throws IOException {
        ObjectMapper json = new ObjectMapper();
        File file = new File(data, "users.json");
        ObjectNode users = (ObjectNode) json.readTree(file);
        ArrayNode days = ((ObjectNode) users.get(user)).putArray("checkins");
        for (int ago : daysAgo) days.add(LocalDate.now().minusDays(ago).toString());
        json.writeValue(file, users);
    }
}
