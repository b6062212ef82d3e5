package net.quanelix.pvstop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Obtains one GPS fix, registers it with the server and finishes. Results are RESULT_OK with
 * postalAddress, latitude and longitude extras, -2 when the server refuses, or RESULT_CANCELED
 * otherwise.
 */
public class AbonneMoiActivity extends Activity implements LocationListener{
	
	
	private LocationManager lManager;
	private Button cancel = null;
	private String TAG = "** AbonneMoiActivity **";
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abonne_moi);

		cancel = (Button) findViewById(R.id.buttonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
		//demander la position vers le GPS
		lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero interval and zero distance ask for a fix as soon as one exists; the first fix is
		// the only one used.
		lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);   
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.abonne_moi, menu);
		return true;
	}

	/**
	 * Stops GPS updates whenever the screen leaves the foreground, so no fix arrives after the
	 * user has left; onRestart asks for them again.
	 */
	public void onStop() {
		lManager.removeUpdates(this);
		super.onStop();
	}

	public void onRestart() {
		super.onRestart();
		// Only with GPS on, so that returning from the settings with GPS still off does not open
		// them again.
		if (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	public void onStart() {
		super.onStart();
		// Cancelled is the default result until a fix has been handled, so Cancel or Back reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
	}

	// Implémentation des méthodes de l'interface LocationListener

	public void onLocationChanged(Location location) {
		// Unregisters first so that a second fix cannot trigger a second subscription.
		lManager.removeUpdates(this);
		// Runs on the UI thread and blocks until the web service answers.
		int result = abonne_moi(location.getLatitude(),location.getLongitude());
		// Any non-zero value, including an unreadable reply, is treated as a refusal.
		if (result != 0) {
			Intent intent = getIntent();
			setResult(-2, intent);
			finish();
		}
		else {
			//récupérer le libellé de l'adresse postal (localisation)
			Geocoder geo = new Geocoder(this, Locale.getDefault());
			List<Address> adresses;
			String postalAddress ="";
			try {
				adresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
				// Only the first match is used. With no match, or on IOException, the address
				// stays empty but the result is still OK.
				if (adresses != null && adresses.size() >= 1) {
					Address adresse = adresses.get(0); 
					for(int i = 0; i <= adresse.getMaxAddressLineIndex(); i++)   {
						// Each line is prefixed with a space, so a non-empty address starts with a
						// space.
						postalAddress = postalAddress.concat(" ").concat(adresse.getAddressLine(i));
					}
					Log.i(TAG, "postalAddress =====  " + postalAddress);
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Intent intent = getIntent();
			intent.putExtra("postalAddress", postalAddress);
			intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("longitude", location.getLongitude());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Sends the user to the location settings when GPS is off; the activity keeps waiting for a
	 * fix.
	 */
	public void onProviderDisabled(String provider) {
		// appel de l'ecran de demande d'activation du GPS
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	/**
	 * Envoi d'un message au serveur pour s'abonner
	 */
	private int abonne_moi(double latitude, double longitude) {
		// Stays 1 (failure) unless the server replies with a "result" property.
		Integer retour = 1;
		SoapSerializationEnvelope soapResult = null;
		// enregistrer l'abonnement par un appel WebService
		AsyncTask<String, Integer, SoapSerializationEnvelope> wst = new PVStopServiceQuery(this)
				.execute(new String[] { "abonne_moi",
						PVStopMainActivity.gcmId,
						String.valueOf(latitude),
						String.valueOf(longitude) });
		// la requête WebService se déroule en tâche de fond dans l'AsyncTask.
		// la méthode get() bloque jusqu'à se terminer, et retourne sa valeur
		// de retour
		try {
			// Blocking get() turns the AsyncTask into a synchronous call.
			soapResult = wst.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return 1;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return 1;
		}

		if (soapResult != null) {
			SoapObject result = (SoapObject) soapResult.bodyIn;
			if (result != null) {
				try {
					retour = ((Integer) result.getProperty("result"));
				} catch (Exception ex) {
					// réponse illisible : échec (retour reste à 1)
				}
			}
		}
		return retour;
	}
	

}
