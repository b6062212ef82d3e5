/*
 * Drives PVStopMainActivity under Robolectric against a local SOAP server on port 18080, which
 * most tests start through Host and which is stopped after each test; for malformed replies it
 * uses a bare HttpServer on the same port instead. The helpers chain into one path: start builds
 * and resumes the screen, registeredStart runs the GCM registration so the server knows the
 * device, subscribed clicks subscribe and feeds AbonneMoiActivity a fix, and fixFor passes each
 * child screen's result back to main. Every fix is at 48.8566, 2.3522, so all alert distances are
 * measured from there.
 */
package net.quanelix.pvstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PVStopServer;

/** The main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.HostGeocoder.class)
public class MainScreenTest {

	private PVStopServer server;

	/**
	 * Some tests never start the server, and the null check keeps this step from failing them;
	 * stopping the server frees port 18080 for the next test.
	 */
	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	private static ActivityController<PVStopMainActivity> start() {
		return Robolectric.buildActivity(PVStopMainActivity.class).setup();
	}

	/** The main screen of a second start, once the first start's GCM registration reached the server. */
	private static ActivityController<PVStopMainActivity> registeredStart() throws Exception {
		// The first start queues the GCMIntentService registration. Running it sends the device's
		// id to the server, so the second start sees a registered device.
		start();
		Host.runStartedServices();
		return start();
	}

	/** Opens the screen that main started for a result, gives it a GPS fix and hands its result back. */
	private static Activity fixFor(PVStopMainActivity main, Class<? extends Activity> type) {
		// Takes the screen that main started for a result. The fix is sent only after setup, once
		// the screen has asked for location updates, and receiveResult then delivers whatever code
		// and intent the screen set.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
		Host.gpsFix(48.8566, 2.3522);
		shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	private static PVStopMainActivity subscribed(ActivityController<PVStopMainActivity> start) {
		// The answer must be set before the click so that the address look-up made on subscribing
		// returns this line.
		Host.geocoderAnswers("1 rue de Rivoli, Paris");
		start.get().findViewById(R.id.buttonAbonneMoi).performClick();
		fixFor(start.get(), AbonneMoiActivity.class);
		return start.get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTheVersionNoticeAndRegistersWithGcm() throws Exception {
		// A server version of 2.0 makes the start open the notice screen with informationVersion;
		// the queue of started services then holds the GCM registration.
		server = Host.startServer("2.0");
		PVStopMainActivity main = start().get();
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.informationVersion), notice.getStringExtra("Message"));
		assertEquals(main.getString(R.string.labelButtonAbonneMoi), text(main, R.id.buttonAbonneMoi));
		assertEquals("net.quanelix.pvstop.GCMIntentService", shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void subscribingSavesTheAddressAndMapsTheAlertsWithinThePreferredDistance() throws Exception {
		server = Host.startServer("1.0");
		// 48.857 is about 44 m from the fix (0.0004 degrees of latitude at roughly 111 km per
		// degree). 48.9 is about 4.8 km away, outside the default preferred distance, so only the
		// first becomes a marker after the current-position one.
		Host.call("raise_alert", "other", "48.857", "2.3522");
		Host.call("raise_alert", "other", "48.9", "2.3522");
		PVStopMainActivity main = subscribed(registeredStart());
		assertEquals(main.getString(R.string.labelButtonDesabonneMoi), text(main, R.id.buttonAbonneMoi));
		assertEquals("Alertes autour de :  1 rue de Rivoli, Paris", text(main, R.id.textAlerteAdress));
		assertEquals("48.8566", PreferenceManager.getDefaultSharedPreferences(main).getString("latitude", ""));
		List<MarkerOptions> markers = Host.markers(main);
		assertEquals(2, markers.size());
		assertEquals("Position Actuelle", markers.get(0).getTitle());
		assertEquals("48.857, 2.3522", markers.get(1).getTitle());

		PVStopMainActivity next = start().get();
		assertEquals(main.getString(R.string.labelButtonDesabonneMoi), text(next, R.id.buttonAbonneMoi));
		assertEquals(View.VISIBLE, next.findViewById(R.id.textAlerteAdress).getVisibility());
	}

	@Test
	public void aRefusedSubscriptionOpensTheNoticeAndCancelChangesNothing() throws Exception {
		server = Host.startServer("1.0");
		PVStopMainActivity main = start().get();
		main.findViewById(R.id.buttonAbonneMoi).performClick();
		// Without registeredStart the server does not know the device, so AbonneMoiActivity ends
		// with -2 and main opens the informationInit notice.
		assertEquals(-2, shadowOf(fixFor(main, AbonneMoiActivity.class)).getResultCode());
		assertEquals(main.getString(R.string.informationInit), shadowOf(main).getNextStartedActivity().getStringExtra("Message"));

		main.findViewById(R.id.buttonAbonneMoi).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(AbonneMoiActivity.class, request.intent).setup().get();
		// Cancel leaves the RESULT_CANCELED result in place, so receiveResult must change neither
		// the button label nor the saved point.
		screen.findViewById(R.id.buttonCancel).performClick();
		shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(main.getString(R.string.labelButtonAbonneMoi), text(main, R.id.buttonAbonneMoi));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("latitude"));
	}

	@Test
	public void unsubscribingForgetsThePointAndHidesTheMap() throws Exception {
		server = Host.startServer("1.0");
		PVStopMainActivity main = subscribed(registeredStart());
		// A second click on the same button unsubscribes; afterwards the server answers 0 to
		// is_abonne for this device.
		main.findViewById(R.id.buttonAbonneMoi).performClick();
		assertEquals(main.getString(R.string.labelButtonAbonneMoi), text(main, R.id.buttonAbonneMoi));
		assertEquals(View.GONE, main.findViewById(R.id.textAlerteAdress).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layoutMap).getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("latitude"));
		assertEquals(0, Host.call("is_abonne", PVStopMainActivity.gcmId));
	}

	@Test
	public void raisingAnAlertShowsTheInformationLineForTwoSeconds() throws Exception {
		server = Host.startServer("1.0");
		PVStopMainActivity main = registeredStart().get();
		main.findViewById(R.id.buttonSignal).performClick();
		// raise_alert answering 0 gives RESULT_OK, and the server then holds exactly one alert for
		// this device.
		assertEquals(Activity.RESULT_OK, shadowOf(fixFor(main, AlertDialogActivity.class)).getResultCode());
		assertEquals(View.VISIBLE, main.findViewById(R.id.textInformation).getVisibility());
		assertEquals(1, ((Vector<?>) Host.call("getAlertes", PVStopMainActivity.gcmId)).size());
		// Sleeping 2.5 s of real time and then draining the main looper lets the two-second
		// display run out before the check.
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.findViewById(R.id.textInformation).getVisibility());
	}

	@Test
	public void resumingReloadsTheAlertsOnlyWhenOneMayBePending() throws Exception {
		server = Host.startServer("1.0");
		ActivityController<PVStopMainActivity> start = registeredStart();
		PVStopMainActivity main = subscribed(start);
		// This alert is raised after subscribing, while the map holds only the current-position
		// marker; the first resume reloads the alerts and adds it.
		Host.call("raise_alert", "other", "48.857", "2.3522");
		start.pause().resume();
		assertEquals(2, Host.markers(main).size());
		Host.call("raise_alert", "other", "48.8575", "2.3522");
		// A second resume with nothing new signalled does not reload, so the 48.8575 alert stays
		// off the map.
		start.pause().resume();
		assertEquals(2, Host.markers(main).size());

		// The addAlert broadcast maps its alert at once, titled by its rue extra. The next resume
		// then reloads from the server, whose markers are titled latitude, longitude.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("addAlert")
				.putExtra("latitude", "48.8575").putExtra("longitude", "2.3522").putExtra("rue", "rue de Rivoli"));
		ShadowLooper.idleMainLooper();
		assertEquals("rue de Rivoli", Host.markers(main).get(2).getTitle());
		start.pause().resume();
		assertEquals("48.8575, 2.3522", Host.markers(main).get(2).getTitle());
	}

	@Test
	public void aDistanceChosenInTheSettingsIsTheOneGetAlertesUses() throws Exception {
		server = Host.startServer("1.0");
		Host.call("raise_alert", "other", "48.9", "2.3522");
		((ListPreference) Robolectric.setupActivity(SettingsActivity.class).findPreference("prefered_distance")).setValue("5000");
		assertEquals(2, Host.markers(subscribed(registeredStart())).size());
	}

	@Test
	public void anUnreachableServerShowsTheNetworkDialog() {
		// No server is listening, so the start's request fails and the network dialog appears once
		// the looper runs.
		start();
		ShadowLooper.idleMainLooper();
		assertEquals("Erreur Réseau", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A server at string host that gives every request the same reply. */
	private static HttpServer replying(String reply) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
		server.createContext("/", exchange -> {
			// A length of -1 means the response has no body. Otherwise the length counts chars,
			// which equals the byte count only because the reply is written as US-ASCII, so
			// replies must stay ASCII.
			exchange.sendResponseHeaders(200, reply.isEmpty() ? -1 : reply.length());
			exchange.getResponseBody().write(reply.getBytes("US-ASCII"));
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void anAlertWhoseDateDoesNotParseIsStillMapped() throws Exception {
		// Saving a subscription up front makes the first start fetch alerts without a subscribe
		// click.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("postalAddress", "1 rue de Rivoli")
				.putString("latitude", "48.8566").putString("longitude", "2.3522").commit();
		HttpServer dates = replying("<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<e:Body><r><return i:type=\"e:Array\"><item><latitude>48.857</latitude><longitude>2.3522</longitude><road>rue de Rivoli</road>"
				+ "<date>hier</date></item></return><result i:type=\"d:int\">1</result></r></e:Body></e:Envelope>");
		try {
			List<MarkerOptions> markers = Host.markers(start().get());
			assertEquals(2, markers.size());
			// The unparsable date leaves the snippet as its prefix alone, and the marker is still
			// added.
			assertEquals("Date: ", markers.get(1).getSnippet());
		} finally {
			dates.stop(0);
		}
	}

	@Test
	public void anEmptyReplyShowsTheMaintenanceToast() throws Exception {
		// An empty 200 reply makes the start show the maintenance toast rather than the network
		// dialog.
		HttpServer empty = replying("");
		try {
			start();
			ShadowLooper.idleMainLooper();
			assertEquals("Maintenance en cours.Merci de reessayer dans quelques instants", ShadowToast.getTextOfLatestToast());
		} finally {
			empty.stop(0);
		}
	}
}
