package net.quanelix.pvstop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (the default test run leaves it out): launches PVStopMainActivity under
 * Robolectric as the manifest's launcher intent names it, against the server at string host, runs
 * the services that it starts, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		// setup() takes the screen through create, start and resume, as a launch would.
		PVStopMainActivity main = Robolectric.buildActivity(PVStopMainActivity.class, launcher).setup().get();
		// Each call takes the next opened screen, and a screen without a "Message" extra prints
		// null.
		for (Intent opened = shadowOf(main).getNextStartedActivity(); opened != null; opened = shadowOf(main).getNextStartedActivity()) {
			System.out.println("Opened: " + opened.getComponent().getShortClassName() + " " + opened.getStringExtra("Message"));
		}
		// Runs the GCM service that main started, so the registration id printed below is set.
		Host.runStartedServices();
		System.out.println("GCM registration id: " + GCMRegistrar.getRegistrationId(main));
		System.out.println("Button: " + ((TextView) main.findViewById(R.id.buttonAbonneMoi)).getText());
		TextView address = (TextView) main.findViewById(R.id.textAlerteAdress);
		System.out.println("Address line: " + (address.getVisibility() == View.VISIBLE ? address.getText() : "(hidden)"));
		// Markers are read only while the map is shown.
		if (main.findViewById(R.id.layoutMap).getVisibility() == View.VISIBLE) {
			for (MarkerOptions marker : Host.markers(main)) {
				System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition().latitude + ", " + marker.getPosition().longitude);
			}
		} else {
			System.out.println("Map: (hidden)");
		}
	}
}
