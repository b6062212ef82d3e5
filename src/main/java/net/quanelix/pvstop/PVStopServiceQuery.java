/*
 * Runs one SOAP call to the PVStop service off the main thread; the first execute argument names
 * the remote method and the others fill its properties. doInBackground returns the reply envelope,
 * or null after a network or parsing failure, and records the kind of network failure in
 * serverError. onPostExecute then reports a null result with a toast or a dialog on the context
 * passed in. The main activity waits for the result with get().
 */
package net.quanelix.pvstop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PVStopServiceQuery extends AsyncTask <String, Integer,SoapSerializationEnvelope> {


	private static final int NETWORK_NO_ERROR = -1;
	private static final int NETWORK_HOST_UNREACHABLE = 1;
	private static final int NETWORK_NO_ACCESS_TO_INTERNET  = 2;
	private static final int NETWORK_TIME_OUT = 3;
	private static final String SOAP_ACTION = "urn:pvstop.dupont#pvstop";
	/**
	 * URL is static and rebuilt by each constructor from the host string, so all tasks share the
	 * last value.
	 */
	private static String URL ="";
	private static final String NAMESPACE = "urn:PVStopService";
	/**
	 * Stays NETWORK_NO_ERROR unless a connect, unknown-host or timeout failure is caught.
	 */
	Integer serverError = NETWORK_NO_ERROR;
	Context context = null; 
	
	public PVStopServiceQuery (Context context) {
	       this.context = context;
	       URL = context.getString(R.string.host) + "/PVStop1.php";

	}
	@Override
	protected SoapSerializationEnvelope doInBackground (String... Method) {

		SoapObject request = new SoapObject(NAMESPACE, Method[0]);
		// Methods taking only a device id use Method[1]. registerDevice adds a country code, and
		// abonne_moi and raise_alert add latitude and longitude, so callers must pass that many
		// arguments. Any other name, such as getCurrentVersion, is sent with no properties.
		if (Method[0].equals("unregisterDevice") || Method[0].equals("desabonne_moi") || 
				Method[0].equals("is_abonne") || Method[0].equals("getAlertes")) {
			request.addProperty("deviceId", Method[1]);

		} else if (Method[0].equals("registerDevice")) {
			request.addProperty("deviceId", Method[1]);
			request.addProperty("countryCode", Method[2]);

		} else if (Method[0].equals("abonne_moi") || Method[0].equals("raise_alert")) {
			request.addProperty("deviceId", Method[1]);
			request.addProperty("latitude", Method[2]);
			request.addProperty("longitude",Method[3]);

		}

		SoapSerializationEnvelope envelope = 
				new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		envelope.dotNet = true;

		HttpTransportSE se = new HttpTransportSE(URL);
		try{
			se.call(SOAP_ACTION, envelope);
		} catch (XmlPullParserException e) { 
			e.printStackTrace();
			return null;
		} catch (ConnectException e) {
			serverError = NETWORK_NO_ACCESS_TO_INTERNET;
			return null;
		} catch (UnknownHostException e) {
			serverError = NETWORK_HOST_UNREACHABLE;
			return null;
		} catch (SocketTimeoutException e) {
			serverError = NETWORK_TIME_OUT;
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return envelope;

	}

	@Override
	protected void onPostExecute (SoapSerializationEnvelope result) {

		if (result == null) {

			// A null result with NETWORK_NO_ERROR means a parse or other I/O failure. The three
			// network codes share one dialog, whose button only closes it.
			switch (serverError) {
			case NETWORK_NO_ERROR:

				Toast.makeText(context, "Maintenance en cours.Merci de reessayer dans quelques instants", Toast.LENGTH_LONG).show();
				break;
			case  NETWORK_HOST_UNREACHABLE:
			case  NETWORK_NO_ACCESS_TO_INTERNET:
			case  NETWORK_TIME_OUT:
				AlertDialog.Builder mesAlert = new AlertDialog.Builder(context);
				mesAlert.setTitle("Erreur Réseau");
				mesAlert.setMessage("Probleme de connection. Verifier que vous etes connectes sur internet");
				mesAlert.setNeutralButton("Fermer", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
					}
				});
				mesAlert.show();
				break;
			default:
				break;
			}
		}
	}
}
