/*
 * Shows a notice whose title, message and time come from the starting intent's extras Title,
 * Message and Heure. Senders such as the main activity give it an action containing the package
 * prefix. onCreate binds the views and makes the close button finish the activity, and onResume
 * fills the texts.
 */
package net.quanelix.pvstop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PVStopNotificationActivity extends Activity {
    private Button closeButton;
    private Button thanksButton;
    private TextView titre;
    private TextView message;
    private TextView time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NO TITLE!
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvstop_notification);
        titre = (TextView) findViewById(R.id.TitleNotification);
        message = (TextView) findViewById(R.id.MessageNotification);
        closeButton = (Button) findViewById(R.id.buttonClose);
        thanksButton = (Button) findViewById(R.id.buttonMerci);
        time        = (TextView) findViewById(R.id.textViewTime);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


    @Override
    public void onResume() {
        String strAction = getIntent().getAction();
        Bundle strExtras = getIntent().getExtras();
        // Text is filled only for an action containing the package prefix and extras without a
        // Printed entry. Such an intent must carry extras and a Title, or the calls below throw on
        // null.
        if( strAction != null && strAction.contains("net.quanelix.pvstop") && strExtras.getString("Printed") == null) {
            strExtras.putString("Printed", "Yes");
            String strTitre = strExtras.getString("Title");
            // Both branches hide the thanks button, whatever the title.
            if (!strTitre.equals("Alerte"))
                thanksButton.setVisibility(View.GONE);
            else {
                thanksButton.setVisibility(View.GONE);
            }
            String strMessage = strExtras.getString("Message");
            String strHeureAlerte = strExtras.getString("Heure");
            titre.setText(strTitre);
            time.setText(strHeureAlerte);
            message.setText(strMessage);
        }

        super.onResume();
    }
}
