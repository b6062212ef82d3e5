/*
 * Feeds GCM intents straight to GCMIntentService and runs the service through Host, against a
 * server on port 18080 that is started before each test and stopped after it. gcm builds the
 * intent from an action suffix and from alternating extra names and values, so an odd count of
 * extras fails. subscribedAt stores the subscription point and also makes it the device's last
 * known position, from which alert distances are measured.
 */
package net.quanelix.pvstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.PVStopServer;

/** GCM registration and pushes, as GCM hands them to the app's GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private PVStopServer server;

	@Before
	public void startServer() throws Exception {
		server = Host.startServer("1.0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void gcm(String action, String... extras) throws Exception {
		Intent intent = new Intent(Host.app(), GCMIntentService.class).setAction("com.google.android.c2dm.intent." + action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Host.app().startService(intent);
		Host.runStartedServices();
	}

	/** A subscription at the saved point, with the device last seen there. */
	private static void subscribedAt(String latitude, String longitude) {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString("latitude", latitude).putString("longitude", longitude).commit();
		Host.gpsFix(Double.valueOf(latitude), Double.valueOf(longitude));
	}

	private static List<Notification> notifications() {
		return shadowOf(Host.app().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void registrationReachesTheServerAndUnregistrationForgetsTheDevice() throws Exception {
		// This GCMRegistrar issues a new id prefixed APA91 and delivers it through the service,
		// whose registration reaches the server, so abonne_moi for that id answers 0.
		GCMRegistrar.register(Host.app(), GCMIntentService.SENDER_ID);
		Host.runStartedServices();
		String id = GCMRegistrar.getRegistrationId(Host.app());
		assertTrue(id.startsWith("APA91"));
		assertEquals(0, Host.call("abonne_moi", id, "48.8566", "2.3522"));

		// The unregistered extra clears the stored id, and the server then answers 1 to abonne_moi
		// for the old id.
		gcm("REGISTRATION", "unregistered", "net.quanelix.pvstop");
		assertEquals("", GCMRegistrar.getRegistrationId(Host.app()));
		assertEquals(1, Host.call("abonne_moi", id, "48.8566", "2.3522"));

		gcm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// The error extra reaches onError; its log line is the third entry logged under this tag
		// in this test.
		assertEquals("Received error: SERVICE_NOT_AVAILABLE", ShadowLog.getLogsForTag("GCMBaseIntentService").get(2).msg);
	}

	@Test
	public void anAlertWithinThePreferredDistanceIsNotifiedAndMappedAndAFartherOneDropped() throws Exception {
		subscribedAt("48.8566", "2.3522");
		PVStopMainActivity main = Robolectric.setupActivity(PVStopMainActivity.class);
		// 48.857 is about 44 m north of the saved point, the distance the message quotes. 48.9 is
		// about 4.8 km away, beyond the default preferred distance, so it gives neither a
		// notification nor a marker.
		gcm("RECEIVE", "type", "alert", "latitude", "48.857", "longitude", "2.3522", "rue", "rue de Rivoli", "ville", "Paris");
		gcm("RECEIVE", "type", "alert", "latitude", "48.9", "longitude", "2.3522", "rue", "rue Ordener", "ville", "Paris");
		assertEquals(1, notifications().size());
		Intent notice = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(PVStopNotificationActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("Alerte", notice.getStringExtra("Title"));
		assertEquals("Alerte signalée : rue de Rivoli Paris à 44 m", notice.getStringExtra("Message"));
		assertEquals("48.857", notice.getStringExtra("latitude"));
		// Heure carries the time of receipt as two-digit hours and minutes.
		assertTrue(notice.getStringExtra("Heure").matches("\\d\\d:\\d\\d"));
		List<MarkerOptions> markers = Host.markers(main);
		assertEquals(2, markers.size());
		// Index 0 is the current-position marker; the pushed alert follows it, titled by its rue.
		assertEquals("rue de Rivoli", markers.get(1).getTitle());
	}

	@Test
	public void theDistanceChosenInTheSettingsIsTheOneThePushHandlerUses() throws Exception {
		subscribedAt("48.8566", "2.3522");
		ListPreference distance = (ListPreference) Robolectric.setupActivity(SettingsActivity.class).findPreference("prefered_distance");
		// The fifth entry of the distance list reads 10 km; choosing 5000 lets the 4.8 km alert
		// through.
		assertEquals("10 km", distance.getEntries()[4]);
		distance.setValue("5000");
		gcm("RECEIVE", "type", "alert", "latitude", "48.9", "longitude", "2.3522", "rue", "rue Ordener", "ville", "Paris");
		assertEquals(1, notifications().size());
	}

	@Test
	public void anInfoIsNotifiedUnderInformation() throws Exception {
		// An info push needs no subscription or fix; its message becomes the notification text
		// under the title Information.
		gcm("RECEIVE", "type", "info", "message", "Nouvelle version");
		Notification info = notifications().get(0);
		assertEquals("Information", info.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Nouvelle version", info.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
