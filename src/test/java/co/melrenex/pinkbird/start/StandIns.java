package co.melrenex.pinkbird.start;

import standin.server.ApiStandInServer;
import standin.server.StorageStandInServer;

/**
 * Starts the stand-in API and storage servers from stubs/ once per JVM, on free loopback ports, and
 * points the app at them through its settings. Call it before App is created (from @BeforeClass).
 */
public final class StandIns {
    public static ApiStandInServer api;
    public static StorageStandInServer storage;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        // Only the first call starts servers; later calls keep them and their addresses.
        // synchronized stops two classes racing to start them.
        if (api == null) {
            api = new ApiStandInServer();
            System.setProperty("pinkbird.api.url", api.start());
            storage = new StorageStandInServer();
            System.setProperty("pinkbird.storage.endpoint", storage.start());
        }
    }
}
