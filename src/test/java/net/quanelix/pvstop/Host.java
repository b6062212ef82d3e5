package net.quanelix.pvstop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import server.PVStopServer;

/**
 * The host's part under Robolectric, for the start and the tests: GPS fixes, the Geocoder's answer
 * and running the services that the app started.
 */
final class Host {

	private Host() {
	}

	/** The server stand-in, at the address in string host. */
	static PVStopServer startServer(String version) throws IOException {
		// MainScreenTest's replying() also uses port 18080, and only one server can hold the port
		// at a time, so each test stops its own.
		PVStopServer server = new PVStopServer(18080, version);
		server.start();
		return server;
	}

	/** The first value of the server's reply to an operation, sent by the app's own query. */
	static Object call(String... operation) throws Exception {
		// Reads the first property by position, whatever name the server gives it.
		return ((SoapObject) new PVStopServiceQuery(app()).execute(operation).get().bodyIn).getProperty(0);
	}

	/** The markers that the main screen's map holds. */
	static List<MarkerOptions> markers(PVStopMainActivity main) {
		return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A GPS fix, which is also the device's last known position. */
	static void gpsFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = app().getSystemService(LocationManager.class);
		// The same fix becomes the passive provider's last known position and a live update to the
		// GPS listeners.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
		shadowOf(locationManager).simulateLocation(location);
		// Lets the listeners' callbacks run before this returns.
		ShadowLooper.idleMainLooper();
	}

	/** The Geocoder's answer to the next look-ups, for the classes that run with this shadow. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * This field is static, so an answer set by one test stays for later tests until replaced,
		 * and the empty default means no address.
		 */
		static List<Address> answer = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}

	static void geocoderAnswers(String addressLine) {
		Address address = new Address(Locale.FRANCE);
		address.setAddressLine(0, addressLine);
		HostGeocoder.answer = Collections.singletonList(address);
	}

	/** Runs each service that the app started, to the end of its work. */
	static void runStartedServices() throws ClassNotFoundException {
		// Each call takes the next started service, so services started during the loop are run
		// too.
		for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null;
				intent = shadowOf(app()).getNextStartedService()) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// An IntentService works on its own looper, so every looper is idled until its work
			// and whatever it posts have run.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
