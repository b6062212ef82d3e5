/*
 * Hides a given text view when a java.util.Timer fires this task, handing the change to the
 * activity's UI thread because Timer runs tasks on its own background thread.
 */
package net.quanelix.pvstop.tools;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.TimerTask;

public class InformationTimerTask extends TimerTask
{
    private TextView textView;
    private Activity activity;

    @Override
    public void run()
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // GONE also removes the view's layout space, unlike INVISIBLE.
                textView.setVisibility(View.GONE);
            }
        });
    }

    public InformationTimerTask(TextView myTextView, Activity myActivity)
    {
        textView = myTextView;
        activity = myActivity;
    }
}
