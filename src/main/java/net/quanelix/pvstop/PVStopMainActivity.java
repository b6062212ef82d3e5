/*
 * Runs the main screen. It checks the app version and the GCM registration, asks the SOAP service
 * whether this device is subscribed, and shows the subscribe/unsubscribe button, the saved alert
 * address and a map of nearby alerts. Every server call goes through PVStopServiceQuery and then
 * blocks on get(), so each result is ready when the next line runs. Subscription data goes from
 * AbonneMoiActivity's result into shared preferences (postalAddress, latitude, longitude), where
 * getAlertes reads it to filter alerts by distance and init_map reads it to centre the map.
 * alertLocations is shared: getAlertes rebuilds it, the addAlert receiver appends to it, and
 * init_map draws it.
 */
package net.quanelix.pvstop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import net.quanelix.pvstop.tools.AlertLocation;
import net.quanelix.pvstop.tools.InformationTimerTask;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class PVStopMainActivity extends FragmentActivity {

	/**
	 * Device id sent as deviceId with each subscription query. It is empty until onCreate sets it,
	 * and it is static, so it outlives the activity instance.
	 */
	public static String gcmId = "";
	/**
	 * Last map zoom, updated by the camera listener in init_map. Being static, it lets a new
	 * instance of the activity centre the map with the zoom the user left.
	 */
	private static float zoom = 12.0f;
	private String TAG = "** PVStopMainActivity **";
	private Button buttonSabonne = null;
	private TextView textAlertAdress = null;
	private Button buttonRaiseAlert = null;
	private GoogleMap mMap = null;
	private LinearLayout layoutMap = null;
	/**
	 * Starts true so that the first onResume with a visible address loads alerts. The addAlert
	 * receiver sets it again, so the next resume fetches from the server again.
	 */
	private boolean alerteReceived = true;
	private TextView textInformation = null;
	/**
	 * True while the button offers to subscribe (start AbonneMoiActivity), false while it offers
	 * to unsubscribe.
	 */
	private Boolean   statusButtonSabonne = true;
	/**
	 * Alerts drawn as markers. Only getAlertes clears it, so alerts added by the receiver stay
	 * until the next fetch.
	 */
	private ArrayList<AlertLocation> alertLocations = new ArrayList<AlertLocation>();
	private MenuItem settingsBtn = null;
	private MenuItem shareApp = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pvstop_main);

		// The version check runs first and opens PVStopNotificationActivity when the server
		// reports a newer version. The action contains the package prefix that activity requires,
		// and the appended date makes each action string differ.
		if (!isLastVersion()){
			//Creation of the notification
			Intent notificationIntent = new Intent(this,
					PVStopNotificationActivity.class);
			notificationIntent.putExtra("Title", getString(R.string.information));
			notificationIntent.putExtra("Message", getString(R.string.informationVersion));
			notificationIntent.setAction("net.quanelix.pvstop.Information"+new Date().toString());
			startActivity(notificationIntent);
		}


		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// An empty id means the device has not registered yet.
		String regId = GCMRegistrar.getRegistrationId(this);
		Log.i(TAG,"registration id ====="+"  "+ regId);
		if (regId.equals("")) {

			// Automatically registers application on startup.
			GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
			gcmId = GCMRegistrar.getRegistrationId(this);
		} else {		
			// Now and then the registration is requested again
			if (Math.random() < 0.3) {
				GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
				gcmId = GCMRegistrar.getRegistrationId(this);
			}else {
				gcmId = regId;
			}
			Log.i(TAG,"registration id Already registered=====" + "  "+gcmId);	
		} 
		
		Log.i(TAG,"registration id ================" + "  "+gcmId);

		textAlertAdress = (TextView)  findViewById(R.id.textAlerteAdress);
		textInformation = (TextView)  findViewById(R.id.textInformation);


		layoutMap =	(LinearLayout)  findViewById(R.id.layoutMap);

		buttonSabonne = (Button)  findViewById(R.id.buttonAbonneMoi);
		
		// isAbonne must run after gcmId is set, because it sends gcmId as deviceId. A false result
		// means subscribed, so the button switches to unsubscribing and the saved address is
		// shown.
		statusButtonSabonne = isAbonne();
				
		if (!statusButtonSabonne) {
			buttonSabonne.setText(R.string.labelButtonDesabonneMoi);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(PVStopMainActivity.this);
			String postalAddress = prefs.getString("postalAddress", "");
			textAlertAdress.setText(getText(R.string.AlertAddress) + " " + postalAddress);
			// The address line stays hidden when no address was saved. onResume later uses its
			// visibility to decide whether to load alerts.
			if (!postalAddress.equals("")) {
				textAlertAdress.setVisibility(View.VISIBLE);
			}

		}


		buttonSabonne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Request code 1 is handled in onActivityResult. Unsubscribing changes the screen
				// only when desabonne_moi reports success.
				if (statusButtonSabonne) {
					Intent intent = new Intent(PVStopMainActivity.this,
							AbonneMoiActivity.class);
					startActivityForResult(intent, 1);
				} else if (desabonne_moi()) {
					buttonSabonne.setText(R.string.labelButtonAbonneMoi);
					statusButtonSabonne = true;
					textAlertAdress.setVisibility(View.GONE);
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(PVStopMainActivity.this);
					SharedPreferences.Editor edit = prefs.edit();
					// The coordinates are removed but postalAddress stays. Hiding the address line
					// stops onResume from calling getAlertes, which needs both coordinates.
					edit.remove("latitude");
					edit.remove("longitude");
					edit.commit();
					layoutMap.setVisibility(View.GONE);

				}
			}
		});

		buttonRaiseAlert = (Button)  findViewById(R.id.buttonSignal);

		buttonRaiseAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(PVStopMainActivity.this,
						AlertDialogActivity.class);
				// Request code 2: a successful result shows textInformation briefly in
				// onActivityResult.
				startActivityForResult(intent, 2);

			}
		});
	}

	@SuppressLint("NewApi") 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pvstop_main, menu);

		settingsBtn = menu.findItem(R.id.action_settings);
		settingsBtn.setIcon(android.R.drawable.ic_menu_preferences);

		shareApp = menu.findItem(R.id.action_shareApp);
		shareApp.setIcon(android.R.drawable.ic_menu_share);


		// setShowAsAction exists only from API 11, hence the version check and the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			settingsBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			shareApp.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		}


		// One listener serves both items. Returning false for any other item lets the system
		// handle it.
		MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener()
		{

			public boolean onMenuItemClick(MenuItem m)
			{

				if (m.getItemId() == R.id.action_settings)
				{

					Intent intent = new Intent(PVStopMainActivity.this,
							SettingsActivity.class);
					startActivity(intent);



				}
				else if (m.getItemId() == R.id.action_shareApp)
				{

					// The mailto URI with an empty address opens a mail composer with no
					// recipient, prefilled with the app name and the share text.
					Intent mailActivity = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto","", null));  
					mailActivity.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					mailActivity.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_text));
					startActivity(mailActivity);

				}

				else
					return false;
				return true;
			}
		};

		settingsBtn.setOnMenuItemClickListener(listener);

		shareApp.setOnMenuItemClickListener(listener);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 1) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {

				// A successful subscription flips the button to unsubscribe and stores the address
				// and coordinates the child activity returned. getAlertes and init_map then read
				// those coordinates from the preferences just written.
				buttonSabonne.setText(R.string.labelButtonDesabonneMoi);
				statusButtonSabonne = false;


				String postalAddress = data.getExtras().getString(
						"postalAddress");
				Log.i(TAG, "postalAddress =====" + "  " + postalAddress);

				textAlertAdress.setText(getText(R.string.AlertAddress) + " " + postalAddress);
				textAlertAdress.setVisibility(View.VISIBLE);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(PVStopMainActivity.this);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("postalAddress", postalAddress);
				// The coordinates are stored as strings, which getAlertes and init_map parse back
				// with Double.valueOf.
				edit.putString("latitude", String.valueOf(data.getExtras().getDouble("latitude")));
				edit.putString("longitude", String.valueOf(data.getExtras().getDouble("longitude")));
				edit.commit();


				//Recuperer les alertes recents
				getAlertes();
				init_map();
			} else if (resultCode == -2){
				//Creation of the notification
				Intent notificationIntent = new Intent(this,
						PVStopNotificationActivity.class);
				// A result code of -2 from AbonneMoiActivity shows the informationInit message in
				// the notification activity instead.
				notificationIntent.putExtra("Title", getString(R.string.information));
				notificationIntent.putExtra("Message", getString(R.string.informationInit));
				notificationIntent.setAction("net.quanelix.pvstop.Information"+new Date().toString());
				startActivity(notificationIntent);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				textInformation.setVisibility(View.VISIBLE);
				final Timer t = new Timer();
				// Hides the information text again after 2000 ms, then ends the timer's thread.
				t.schedule(new InformationTimerTask(textInformation, this) {
					public void run() {
						super.run();
						t.cancel();
					}
				}, 2000);

			}
		}
	}

	// service call to know if we are abonne
	private boolean isAbonne() {
		// Returns true when the server answers 0 or when no readable answer comes back, and false
		// for any other result; onCreate treats false as subscribed. Example: result 1 gives
		// false, and the button reads unsubscribe. An interrupted wait returns false, while an
		// execution failure returns true.
		boolean isAbonne = true;

		AsyncTask<String, Integer, SoapSerializationEnvelope> callResult = 
				new PVStopServiceQuery(PVStopMainActivity.this).execute("is_abonne",gcmId);
		SoapSerializationEnvelope envelope = null;

		try {
			// get() blocks the main thread until doInBackground finishes. The error toast or
			// dialog from onPostExecute runs on that same thread, so it appears only after this
			// method returns.
			envelope = callResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return true;
		}
		// A null envelope, from a network or parse failure, leaves the default true.
		if (envelope != null) {
			SoapObject result = (SoapObject) envelope.bodyIn;
			if (result != null) {
				try {
					Integer retour = (Integer) result.getProperty("result");
					// Unboxing a null property throws and is caught below: not subscribed, as with no reply.
					if (retour == 0) {
						isAbonne = true;
					} else {
						isAbonne = false;
					}

				} catch (Exception e) {
					return true;
				}
			} else return true;
		}

		return isAbonne;
	}

	/** True when the server answered 0, so the subscription is gone; the screen changes only then. */
	private boolean desabonne_moi() {
		// The call blocks until the unsubscribe request finishes.
		AsyncTask<String, Integer, SoapSerializationEnvelope> infos = new PVStopServiceQuery(
				PVStopMainActivity.this).execute("desabonne_moi",
				gcmId);

		SoapSerializationEnvelope envelope = null;
		try {
			envelope = infos.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		try {
			// If either wait fails, envelope stays null and the cast here throws. The catch turns
			// that, or any unreadable reply, into false.
			return (Integer) ((SoapObject) envelope.bodyIn).getProperty("result") == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Rebuilds alertLocations with server alerts within the preferred distance of the saved
	 * subscription point, not the device position.
	 */
	private void getAlertes () {
		// The list is cleared first, so when the fetch below fails, the old alerts are dropped
		// too, including those from the receiver.
		alertLocations.clear();

		SoapSerializationEnvelope envelope = null;

		AsyncTask<String, Integer, SoapSerializationEnvelope> infos = new PVStopServiceQuery(
				PVStopMainActivity.this).execute("getAlertes", gcmId);

		try {
			envelope = infos.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return;
		}

		if (envelope == null) return;


		SoapObject result = (SoapObject) envelope.bodyIn;

		Vector alertObjects =null;
		try {
			// The first property of the reply holds the vector of alert objects. A missing or
			// differently typed one ends the method with the list empty.
			alertObjects = (Vector) result.getProperty(0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Recuperer l distance maximum
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PVStopMainActivity.this);

		LocationManager locationManager = (LocationManager)  getSystemService(LOCATION_SERVICE);

		// Only the Location object of the last passive fix is reused, since its coordinates are
		// replaced at once. The latitude and longitude preferences must be set, because
		// Double.valueOf of the empty default throws.
		Location currentLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (currentLocation == null)
			currentLocation = new Location(LocationManager.PASSIVE_PROVIDER);
		currentLocation.setLatitude(Double.valueOf(prefs.getString("latitude","")));
		currentLocation.setLongitude(Double.valueOf(prefs.getString("longitude",""))); 

		for (int i = 0; alertObjects != null && i < alertObjects.size(); i++) {
			SoapObject alertObject = (SoapObject) alertObjects.elementAt(i);
			Double latitude  = Double.valueOf(alertObject.getProperty("latitude").toString());
			Double longitude = Double.valueOf(alertObject.getProperty("longitude").toString());
			String road      = alertObject.getProperty("road").toString();
			String dateInString = alertObject.getProperty("date").toString();
			// kk is the hour from 1 to 24. A date that fails to parse leaves date null, and the
			// alert is still kept.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			Date date = null;
			try {
				date = df.parse(dateInString);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Copying currentLocation and setting the alert coordinates gives a point whose
			// distance from the saved point can be measured.
			Location alertLocation = new Location(currentLocation);
			alertLocation.setLatitude(latitude);
			alertLocation.setLongitude(longitude);

			float distance = 9000000.00f;
			if (currentLocation != null)
				distance = currentLocation.distanceTo(alertLocation);
			// distanceTo gives metres, so prefered_distance is read as metres, 1000 by default.
			// Example: with the default, an alert 800 m away is kept and one 1200 m away is
			// skipped.
			float dmax = Float.valueOf(prefs.getString("prefered_distance","1000"));
			if (distance <= dmax) {

				AlertLocation al = new AlertLocation();
				al.setDate(date);
				al.setLatitude(latitude);
				al.setLongitude(longitude);
				al.setRoad(road);
				alertLocations.add(al);
			}

		}
	}

	/**
	 * Shows the map centred once on the saved point, or else the last known position, then redraws
	 * every marker from alertLocations.
	 */
	private void init_map() {
		layoutMap.setVisibility(View.VISIBLE);

		LatLng currentLoc  = null;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(PVStopMainActivity.this);

		if (!prefs.getString("latitude", "").equals(""))
			currentLoc  = new LatLng(Double.valueOf(prefs.getString("latitude", "")),
					Double.valueOf(prefs.getString("longitude", "")));

		// getMap is fetched once and cached in mMap, so the camera is moved only on this first
		// call and later calls keep the user's pan and zoom.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			Location currentLocation = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

			// Without a saved address, fall back on the last known position
			if (currentLocation != null && currentLoc == null){
				currentLoc  = new LatLng(currentLocation.getLatitude(), 
						currentLocation.getLongitude());
			}

			if (currentLoc != null) {

				// Uses the static zoom: 12 by default, or the last value the camera listener
				// recorded.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(currentLoc, zoom);
				mMap.animateCamera(center);

			}
		}

		// clear removes every marker, so the whole set is rebuilt from alertLocations on each
		// call, plus one marker for the saved or last known position.
		mMap.clear();
		if (currentLoc != null)
			mMap.addMarker(new MarkerOptions().position(currentLoc).title("Position Actuelle").snippet(""));

		for (AlertLocation al : alertLocations) {
			DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd,HH:mm:ss");
			// getAlertes keeps an alert whose date does not parse, with a null date and no date shown.
			String dateString = al.getDate() == null ? "" : dateFormat.format(al.getDate());

			MarkerOptions options = new MarkerOptions();
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));

			mMap.addMarker(options.position(new LatLng(al.getLatitude(), al.getLongitude())).
					title(al.getRoad()).snippet("Date: " + dateString));

		}

		// The listener is set again on each call, replacing the previous one.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				zoom = position.zoom;
			}

		});
	}	

	private boolean isLastVersion() {
		// Returns false only when the server's version string sorts after versionName; any failure
		// counts as current. Strings compare by character: server "1.3" against installed "1.2"
		// gives a positive result, so the method returns false and onCreate opens the version
		// notice.
		boolean isLastVersion = true;

		AsyncTask<String, Integer, SoapSerializationEnvelope> callResult = 
				new PVStopServiceQuery(PVStopMainActivity.this).execute("getCurrentVersion");
		SoapSerializationEnvelope envelope = null;

		try {
			envelope = callResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return true;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return true;
		}
		if (envelope != null) {

			SoapObject result = (SoapObject) envelope.bodyIn;
			if (result != null) {
				try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					String versionName = pinfo.versionName;
					String version = (String) result.getProperty("version");

					int compareTest = version.compareTo(versionName);

					if (compareTest <= 0)
						isLastVersion = true;
					else
						isLastVersion = false;

				} catch (Exception e) {
					return true;
				}
			} else return true;
		}

		return isLastVersion;
	}

	@Override
	public void onResume () {
		super.onResume();
		// The receiver listens only between onResume and onPause, so addAlert broadcasts sent
		// while the activity is paused are not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("addAlert"));
		// The visible address line serves as the subscribed flag. Alerts are fetched again on the
		// first resume or after a broadcast has arrived since the last fetch.
		if (textAlertAdress.getVisibility() == View.VISIBLE && alerteReceived) {
			getAlertes();
			init_map();
			alerteReceived = false;
		}
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}


	// handler for received Intents for the "addAlert" event
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			double latitude = Double.valueOf(intent.getStringExtra("latitude"));
			// The broadcast must carry latitude and longitude as strings, since a missing extra
			// makes Double.valueOf throw. The new alert gets the current time and is drawn at
			// once, and alerteReceived makes the next onResume replace the list with the server's.
			double longitude = Double.valueOf(intent.getStringExtra("longitude"));
			String rue = intent.getStringExtra("rue");

			// Création de l'Alert
			AlertLocation al = new AlertLocation();
			al.setDate(new Date());
			al.setLatitude(latitude);
			al.setLongitude(longitude);
			al.setRoad(rue);
			alertLocations.add(al);
			init_map();
			alerteReceived = true;

		} // onReceive
	}; // BroadcastReceiver

	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}





}
