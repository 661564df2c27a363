// Stand-in for the network between the app and its company server: starts StandInServer and hands
// OkHttpUtils a client that sends every request to the server the setting djm.server names.
package com.dj.djmshare.standin;

import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Shadows;

import java.io.IOException;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs and tests call {@link #install()} first (each test again: it resets the server to its seed).
 * Every request keeps its path and query; scheme, host and port become those of -Ddjm.server
 * (default: the stand-in's own http://127.0.0.1:port).
 */
public final class StandIns {

    /** Each part's handler, registering that part's endpoints. */
    static final StandInServer.Part[] PARTS = {new ShellHandler(), new SettingsHandler(), new RecordsHandler(),
            new VideoTestHandler(), new LoginAndCustomersHandler(), new PowderAndMaintenanceHandler(), new ConnectionLimitHandler()};

    private static StandInServer server;

    private StandIns() {
    }

    public static synchronized StandInServer install() {
        try {
            if (server == null) {
                StandInServer started = new StandInServer();
                for (StandInServer.Part part : PARTS) {
                    part.register(started);
                }
                server = started.start();
            } else {
                server.reset();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        OkHttpUtils.initClient(client(System.getProperty("djm.server", server.url())));
        return server;
    }

    /** A client whose every request goes to target (scheme, host, port), path and query kept. */
    public static OkHttpClient client(String target) {
        HttpUrl to = HttpUrl.get(target);
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }

    /**
     * Waits (up to 20 s) until no call is in flight and the main looper has run the callbacks,
     * again while those callbacks start new calls.
     */
    public static void settle() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 20000;
        do {
            while (inFlight(dispatcher) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while (inFlight(dispatcher) && System.currentTimeMillis() < end);
    }

    private static boolean inFlight(Dispatcher dispatcher) {
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
    }
}
