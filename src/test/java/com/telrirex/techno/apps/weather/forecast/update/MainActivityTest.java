package com.telrirex.techno.apps.weather.forecast.update;

import android.widget.TextView;

import com.natasa.progressviews.CircleSegmentBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String ip = ((TextView) activity.findViewById(R.id.text1)).getText().toString().replace("Your IP Address : ", "");
        assertNotNull("not an address of this machine: " + ip, NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));

        TextView weather = activity.findViewById(R.id.text2);
        // The stand-in places loopback callers in Berlin: 279.8 K.
        waitFor(() -> weather.getText().toString().contains("Berlin"));
        assertEquals("Humidity : 87\nPressure : 1005.0\nTemperature : 6\nYour City : Berlin", weather.getText().toString());

        CircleSegmentBar bar = activity.findViewById(R.id.segment_bar1);
        idle(3000);
        assertEquals(6, bar.getProgress(), 0);
    }

    @Test
    public void aFailingServiceLeavesTheTextAsItWas() throws Exception {
        servicesDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle(3000);
        assertEquals("Waiting for the weather...", ((TextView) activity.findViewById(R.id.text2)).getText().toString());
    }
}
