package net.quanelix.pvstop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Obtains one GPS fix, raises an alert there with the server and finishes: RESULT_OK when the
 * server answers 0, RESULT_CANCELED otherwise.
 */
public class AlertDialogActivity extends Activity implements LocationListener {

	/**
	 * Set in onCreate and used again in onStop and onLocationChanged.
	 */
	private LocationManager lManager;

	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because Android throws when a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);

		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero time and zero distance deliver every GPS fix, and onLocationChanged acts only on
		// the first.
		lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	public void onStart() {
		super.onStart();
		// Cancelled is the default, so the cancel button, or leaving before a fix, reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
	}

	public void onStop() {
		// Once the screen stops, no more fixes reach it.
		lManager.removeUpdates(this);
		super.onStop();
	}

	public void onLocationChanged(Location location) {
		// Only the first fix raises an alert.
		lManager.removeUpdates(this);
		if (raise_alert(location.getLatitude(), location.getLongitude()) == 0) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	public void onProviderDisabled(String provider) {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Sends the alert to the server; 1 when the server cannot be reached or its reply is unreadable.
	 */
	private int raise_alert(double latitude, double longitude) {
		try {
			// get() waits for the query, and a failed cast of "result" is caught below and gives
			// 1.
			SoapSerializationEnvelope envelope = new PVStopServiceQuery(this).execute("raise_alert",
					PVStopMainActivity.gcmId, String.valueOf(latitude), String.valueOf(longitude)).get();
			if (envelope != null) {
				return (Integer) ((SoapObject) envelope.bodyIn).getProperty("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}
}
