/*
 * Receives push messages, keeps only alerts close enough to the user's saved position, and shows
 * them as system notifications that open PVStopNotificationActivity. For an "alert" message,
 * onMessage measures the distance from the saved "latitude"/"longitude" preferences to the alert
 * point and compares it with the "prefered_distance" preference. Alerts within range are also
 * rebroadcast locally as "addAlert" before generateNotification builds the notification. "info"
 * messages skip the distance check. onRegistered and onUnregistered send the registration id
 * through PVStopServiceQuery and block on get() until that request ends.
 */
package net.quanelix.pvstop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GCMIntentService extends GCMBaseIntentService {

	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Constructeur
	 */
	public GCMIntentService() {
	    // The superclass receives the sender id given in SENDER_ID.
	    super(SENDER_ID);
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.i("GCMBaseIntentService", "new message type = "+intent.getStringExtra("type"));

		// A message whose type is neither "alert" nor "info" gives no notification.
		if (intent.getStringExtra("type").equals("alert")) {

			//Récupération des coordonnés de l'alerte
			double latitude = Double.valueOf(intent.getStringExtra("latitude"));
			double longitude = Double.valueOf(intent.getStringExtra("longitude"));
			// Used when no last known location exists. Then 9000000 stays larger than the default
			// limit of 1000 m, so the alert is dropped.
			float distance = 9000000;

			//Récupération de la position du user
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only serves as a template for new Location objects. Its coordinates are replaced
			// below by the position saved in the preferences.
			Location location = lManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

			if(location!=null){
				Location userPos = new Location(location);
				if( userPos != null ){
					userPos.setLatitude(Double.valueOf( prefs.getString("latitude", "")));
					userPos.setLongitude(Double.valueOf( prefs.getString("longitude", "")));
				}

				//Calcul de la distance avec le point de l'alerte
				Location alertPos = new Location(userPos);
				if( alertPos!= null ){
					alertPos.setLatitude(latitude);
					alertPos.setLongitude(longitude);
				}
				// Distance in metres between the saved position and the alert point.
				distance = userPos.distanceTo(alertPos);
			}

			String distance_alert = prefs.getString("prefered_distance", "1000");
			// The preference is stored as a string and read as metres, "1000" by default.
			float dmax=Float.valueOf(distance_alert);
			
			// Example: with a distance of 1500 and a limit of 1000, the method returns here, with
			// no broadcast and no notification.
			if (distance > dmax)
				return;

			// The cast truncates the distance, so 842.7 m shows as "842 m".
			String message = this.getString(R.string.message_alert)+" "+intent.getStringExtra("rue")+" "+intent.getStringExtra("ville")+" "+this.getString(R.string.distance_alert)+(int)distance+" m";
			Map<String, String> addVal=new HashMap<String, String>();
			addVal.put("latitude", String.valueOf(latitude));
			addVal.put("longitude", String.valueOf(longitude));
			addVal.put("rue", String.valueOf(intent.getStringExtra("rue")));
			addVal.put("ville", String.valueOf(intent.getStringExtra("ville")));
			addVal.put("pays", String.valueOf(intent.getStringExtra("pays")));

			Intent broadcastIntent = new Intent("addAlert");
			// Copies every extra of the received message, not only the values gathered in addVal.
			broadcastIntent.putExtras(intent);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

			//notification alerte 
			generateNotification(context, message, getString(R.string.alerte),addVal);

			
		}

		if (intent.getStringExtra("type").equals("info")) {

			//notification information
			generateNotification(context, intent.getStringExtra("message"),"Information",null);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
		// If the configuration locale has no country, the UK country code "GB" is sent instead.
		String locale = getApplicationContext().getResources().getConfiguration().locale.getCountry();
		if(locale.equals(""))
			locale=Locale.UK.getCountry();
		AsyncTask<String, Integer, SoapSerializationEnvelope> wst = new PVStopServiceQuery(this)
				.execute(new String[] { "registerDevice", registrationId,locale });

		try {
			// The reply is ignored. The call only waits for the request to finish.
			wst.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "unregistered = " + registrationId);
		AsyncTask<String, Integer, SoapSerializationEnvelope> wst = new PVStopServiceQuery(this)
				.execute(new String[] { "unregisterDevice", registrationId });
		try {
			wst.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Génère la notification à afficher dans la partie Notifications
	 */
	private static void generateNotification(Context context, String message, String title, Map<String,String> addVal) {
		// Choix de l'icône dans la barre
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Création de l'alerte
		Notification notification = new Notification(icon, message, when);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// lancement de l'Activity d'affichage de la vue de l'alerte
		// si l'appli PVStop est déjà lancée, réutilisée
		//FLAG_ACTIVITY_CLEAR_TOP pour effacer l'Activité qui est sur le dessus
		//FLAG_ACTIVITY_SINGLE_TOP : pour s'assurer de ne pas faire une refference si la même Activité est déjà lancée
		Intent notificationIntent = new Intent(context, PVStopNotificationActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// action unique (titre + date) pour que chaque notification ait son propre PendingIntent
		String dateText=new Date().toString();
		// Intents that differ only in their extras count as the same PendingIntent. Without a
		// distinct action, FLAG_UPDATE_CURRENT would overwrite the extras of earlier
		// notifications.
		notificationIntent.setAction("net.quanelix.pvstop."+title+dateText);
		notificationIntent.putExtra("Title", title);
		notificationIntent.putExtra("Message", message);
		
		// Only alerts pass coordinates and the street, city and country. "info" messages pass
		// null.
		if(addVal!=null && addVal.size()>0){
			Set<String> keys = addVal.keySet();
			Iterator<String> keyIter = keys.iterator();
			while(keyIter.hasNext()){
				String theKey = keyIter.next();
				String value = addVal.get(theKey);
				notificationIntent.putExtra(theKey, value);
			}
		}
		
		Date date = new Date();
		// Time of reception as hours and minutes, for example "14:05".
		notificationIntent.putExtra("Heure", new SimpleDateFormat("HH:mm").format(date));

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);

		//nettoyage automatique de la notif lors d'un clic
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The message text serves as the notification tag with id 0. A new notification with the
		// same text replaces the old one, while different texts show side by side.
		notificationManager.notify(message, 0, notification);
	}


}
