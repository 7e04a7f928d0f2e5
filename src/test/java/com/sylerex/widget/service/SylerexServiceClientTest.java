/*
 * Tests SylerexServiceClient against the real SylerexService and BootCompleteReceiver. setUp makes
 * Robolectric answer the client's bind intent with the service's binder, then registers a
 * Recorder. broadcast carries a system event through the manifest receiver to a service start and
 * on to the service, then idles the main looper so the callbacks arrive. The tests check which
 * callbacks are heard and in what order, that scan state follows the scanner broadcasts, and that
 * queries throw before connection and after destroy.
 */
package com.sylerex.widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SylerexServiceClientTest {

    private Application mApp;
    private SylerexService mService;
    private SylerexServiceClient mClient;
    private Recorder mListener;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The host's part: the real service's binder for the client's bind intent.
        mService = Robolectric.buildService(SylerexService.class).create().get();
        // The bind intent is an action plus the default category, limited to this package;
        // resolving it first confirms the manifest maps it to SylerexService.
        Intent bind = new Intent("com.sylerex.widget.service.SylerexService");
        bind.addCategory("android.intent.category.Default");
        bind.setPackage(mApp.getPackageName());
        assertEquals(SylerexService.class.getName(),
                mApp.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        // Robolectric does not bind to the service by itself, so the binder from onBind is
        // registered as the answer to this exact intent.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(mApp, SylerexService.class), mService.onBind(bind));
        mClient = new SylerexServiceClient(mApp);
        mListener = new Recorder();
        mClient.addListener(mListener);
    }

    /** Delivers a system broadcast to the receiver the manifest names and the start it asks for to the service. */
    private void broadcast(String action, String data) {
        // A null data builds an action-only intent, for events such as boot that carry no URI.
        Intent event = data == null ? new Intent(action) : new Intent(action, Uri.parse(data));
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(event, 0);
        assertEquals(BootCompleteReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // The host's delivery of manifest broadcasts ignores the filter's data scheme, so deliver it here.
        new BootCompleteReceiver().onReceive(mApp, event);
        // The receiver passes the event on as a service start whose "action" extra and data match
        // the broadcast; the test then runs onStartCommand itself with start id 1.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(SylerexService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getStringExtra("action"));
        assertEquals(data, started.getDataString());
        mService.onStartCommand(started, 0, 1);
        // Idling runs the callbacks posted to the main thread, so heard is complete when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        assertTrue(mClient.connect());
        // Idling delivers the connection, which is what produces onConnect.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mApp).clearStartedServices(); // the host records the bind request as a start too
    }

    @Test
    public void mountedBroadcastReachesConnectedListenerOnMainThread() {
        connect();
        assertEquals(Arrays.asList("onConnect"), mListener.heard);
        broadcast(Intent.ACTION_MEDIA_MOUNTED, "file:///sdcard");
        assertEquals(Arrays.asList("onConnect", "onMounted"), mListener.heard);
    }

    @Test
    public void scanStateFollowsScannerBroadcasts() {
        // Before any connect, both scan queries throw.
        assertThrows(RuntimeException.class, () -> mClient.isExternalScanning());
        assertThrows(RuntimeException.class, () -> mClient.isExternalScanFinished());
        connect();
        broadcast(Intent.ACTION_MEDIA_SCANNER_STARTED, "file:///sdcard");
        // SCANNER_STARTED gives scanning true and finished false; SCANNER_FINISHED reverses both.
        assertTrue(mClient.isExternalScanning());
        assertFalse(mClient.isExternalScanFinished());
        broadcast(Intent.ACTION_MEDIA_SCANNER_FINISHED, "file:///sdcard");
        assertFalse(mClient.isExternalScanning());
        assertTrue(mClient.isExternalScanFinished());
        assertEquals(Arrays.asList("onConnect", "onScanStarted", "onScanFinished"), mListener.heard);
    }

    @Test
    public void systemEventsWithNoDataReachTheListener() {
        connect();
        broadcast(Intent.ACTION_BOOT_COMPLETED, null);
        broadcast(Intent.ACTION_SHUTDOWN, null);
        broadcast(Intent.ACTION_LOCALE_CHANGED, null);
        broadcast(Intent.ACTION_WALLPAPER_CHANGED, null);
        // Each data-less event maps to one callback, heard in the order the events were sent.
        assertEquals(Arrays.asList("onConnect", "onBootComplete", "onShutDown", "onLocaleChanged",
                "onWallPaperChanged"), mListener.heard);
    }

    @Test
    public void beforeTheServiceArrivesTheClientIsNotConnectedAndDisconnects() {
        // connect returns true as soon as the bind is asked for, but the main looper is never
        // idled, so the service has not arrived and the queries throw.
        assertTrue(mClient.connect());
        assertEquals("service is not connected",
                assertThrows(RuntimeException.class, () -> mClient.isExternalScanning()).getMessage());
        assertEquals("service is not connected",
                assertThrows(RuntimeException.class, () -> mClient.isExternalScanFinished()).getMessage());
        // Disconnecting before the service arrives still succeeds and leaves no bound connection.
        assertTrue(mClient.disconnect());
        assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void otherVolumesRemovedListenersAndDestroyedClientsHearNothing() {
        connect();
        // An unmount of /mnt/usb rather than /sdcard yields no onUnMounted; after removal even the
        // /sdcard unmount goes unheard, so heard stays [onConnect].
        broadcast(Intent.ACTION_MEDIA_UNMOUNTED, "file:///mnt/usb");
        assertTrue(mClient.removeListener(mListener));
        broadcast(Intent.ACTION_MEDIA_UNMOUNTED, "file:///sdcard");
        assertEquals(Arrays.asList("onConnect"), mListener.heard);

        // destroy unbinds, and the queries throw again as they did before connecting.
        mClient.destroy();
        assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
        assertThrows(RuntimeException.class, () -> mClient.isExternalScanning());
    }

    /** Records each callback it hears, marking one that comes off the main thread. */
    public static class Recorder implements SylerexServiceClient.ClientListener {
        final List<String> heard = new ArrayList<String>();

        private void hear(String event) {
            heard.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off main thread");
        }

        public void onShutDown() { hear("onShutDown"); }
        public void onBootComplete() { hear("onBootComplete"); }
        public void onScanStarted() { hear("onScanStarted"); }
        public void onScanFinished() { hear("onScanFinished"); }
        public void onUnMounted() { hear("onUnMounted"); }
        public void onMounted() { hear("onMounted"); }
        public void onLocaleChanged() { hear("onLocaleChanged"); }
        public void onWallPaperChanged() { hear("onWallPaperChanged"); }
        public void onConnect() { hear("onConnect"); }
    }
}
