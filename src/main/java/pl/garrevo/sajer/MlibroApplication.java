/*
 * Sets up the storage folders at process start, before any activity runs AppConfig.init, then
 * starts a local HTTP server on port 8081, logging any start failure instead of rethrowing it.
 */
package pl.garrevo.sajer;

import android.app.Application;

import app.error.LoggedException;
import app.common.core.http.LocalHttpServer;

public class MlibroApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.initFolders(this);

        try {
            LocalHttpServer localHttpServer = new LocalHttpServer(8081);
            localHttpServer.start();
        } catch (Exception e) {
            new LoggedException(e);
        }
    }
}
