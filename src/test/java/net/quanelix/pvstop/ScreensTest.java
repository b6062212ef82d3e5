/*
 * Opens each screen from its intent under Robolectric with no server, and checks what the screen
 * shows or starts next, reading started activities from the shadow's queue in the order they were
 * started. The subscription test follows the GPS path: with the provider off, the screen sends the
 * user to the location settings. After the screen stops and restarts with the provider on, one fix
 * finishes it.
 */
package net.quanelix.pvstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/** Each screen opens from the intent that starts it (no server needed). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void mainScreenOpensFromTheLauncherWithItsMap() {
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage("net.quanelix.pvstop");
		PVStopMainActivity main = Robolectric.buildActivity(PVStopMainActivity.class, launch).setup().get();
		// Idling runs what the start posted before the views and the map fragment are checked.
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.buttonSignal).isShown());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
	}

	@Test
	public void menuOpensTheSettingsAndSharesTheAppByMail() {
		PVStopMainActivity main = Robolectric.setupActivity(PVStopMainActivity.class);
		RoboMenu menu = new RoboMenu(main);
		// onCreateOptionsMenu fills the RoboMenu so its items can be clicked as the real menu's
		// would be.
		main.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(R.id.action_settings)).click();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		((RoboMenuItem) menu.findItem(R.id.action_shareApp)).click();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Sharing goes through a SENDTO intent with a bare mailto: address, which leaves the
		// recipient to the user.
		assertEquals("mailto:", mail.getDataString());
		assertEquals("PVStop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.mail_text), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void subscriptionScreenWithGpsOffOpensTheLocationSettingsAndTakesTheFixOnReturn() {
		ShadowLocationManager gps = shadowOf(Host.app().getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<AbonneMoiActivity> screen = Robolectric.buildActivity(AbonneMoiActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
		// Stopping and restarting stand for leaving for the settings screen and coming back. The
		// provider is enabled in between so that the screen listens again on return.
		screen.pause().stop();
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		screen.restart().resume();
		Host.gpsFix(48.8566, 2.3522);
		// The fix that arrives after the restart is what finishes the screen.
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void alertScreenCancelRaisesNothing() {
		AlertDialogActivity alert = Robolectric.setupActivity(AlertDialogActivity.class);
		alert.findViewById(R.id.buttonCancel).performClick();
		assertTrue(alert.isFinishing());
		// The cancel result comes from AlertDialogActivity.onStart, which sets RESULT_CANCELED
		// before any fix could set RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alert).getResultCode());
	}

	@Test
	public void noticeScreenShowsItsIntent() {
		Intent intent = new Intent(Host.app(), PVStopNotificationActivity.class)
				.setAction("net.quanelix.pvstop.Information").putExtra("Title", "Information")
				.putExtra("Message", "Bonjour").putExtra("Heure", "14:05");
		PVStopNotificationActivity notice = Robolectric.buildActivity(PVStopNotificationActivity.class, intent).setup().get();
		assertEquals("Information", ((TextView) notice.findViewById(R.id.TitleNotification)).getText().toString());
		assertEquals("Bonjour", ((TextView) notice.findViewById(R.id.MessageNotification)).getText().toString());
		assertEquals("14:05", ((TextView) notice.findViewById(R.id.textViewTime)).getText().toString());
		// For the Information action, buttonMerci is hidden, and Close finishes the screen.
		assertEquals(View.GONE, notice.findViewById(R.id.buttonMerci).getVisibility());
		notice.findViewById(R.id.buttonClose).performClick();
		assertTrue(notice.isFinishing());
	}
}
