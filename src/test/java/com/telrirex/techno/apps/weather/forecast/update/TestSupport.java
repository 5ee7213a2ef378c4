package com.telrirex.techno.apps.weather.forecast.update;

import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ServicesStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Starts the services' stand-in and lets the main thread and the background work run. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The stand-in as the JVM's HTTP proxy; frames come as the clock moves (the endless zoom). */
    public static void services() throws IOException {
        ServicesStandIn.startAsProxy();
        ShadowChoreographer.setPaused(true);
    }

    /** Points the HTTP proxy at a closed port: every request fails on the network. */
    public static void servicesDown() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /** Runs the main thread, 100 ms at a time, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Still not so after 10 s");
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
