/*
 * Drives MainActivity in Robolectric against the services that TestSupport.services() starts. One
 * test checks the shown local address, the weather text and the segment bar, and that the bar's
 * count stops once the activity is destroyed. One holds the background lookup until after destroy
 * and checks that the screen is left untouched. One points the proxy at a closed port and checks
 * the failure text.
 */
package com.telrirex.techno.apps.weather.forecast.update;

import android.widget.TextView;

import com.natasa.progressviews.CircleSegmentBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.NetworkInterface;

import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.idle;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.services;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.servicesDown;
import static com.telrirex.techno.apps.weather.forecast.update.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        services();
    }

    @Test
    public void showsTheLocalAddressAndTheWeatherWhereThePublicAddressIs() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The label's prefix is stripped off, and getByInetAddress returns null unless the address
        // belongs to an interface of this machine.
        String ip = ((TextView) activity.findViewById(R.id.text1)).getText().toString().replace("Your IP Address : ", "");
        assertNotNull("not an address of this machine: " + ip, NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));

        TextView weather = activity.findViewById(R.id.text2);
        // The stand-in places loopback callers in Berlin: 279.8 K.
        waitFor(() -> weather.getText().toString().contains("Berlin"));
        // The assert expects 6 from 279.8 K: 279.8 − 273.15 = 6.65, so the shown temperature drops
        // the fraction rather than rounding it.
        assertEquals("Humidity : 87\nPressure : 1005.0\nTemperature : 6\nYour City : Berlin", weather.getText().toString());

        CircleSegmentBar bar = activity.findViewById(R.id.segment_bar1);
        waitFor(() -> bar.getProgress() == 6);

        // Closed, the activity's count stops.
        controller.destroy();
        idle(200);
        // The count is read 200 ms of clock after destroy; another full second must then leave it
        // unchanged and the bar where it stood.
        int progress = activity.progress;
        idle(1000);
        assertEquals(progress, activity.progress);
        assertEquals(6, bar.getProgress(), 0);
    }

    @Test
    public void aLookupEndingAfterTheActivityIsGoneLeavesItAlone() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now waits in this executor until runAll, so the lookup can
        // only finish after the destroy below.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.destroy();
        background.runAll();
        // Twenty rounds give the result up to 2 s of looper clock and 1 s of real time to be
        // posted back.
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(50);
        }
        assertEquals("Waiting for the weather...", ((TextView) controller.get().findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void aFailedLookupIsShown() throws Exception {
        servicesDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Location not available", ((TextView) activity.findViewById(R.id.text2)).getText().toString());
    }
}
