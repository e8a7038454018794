/*
 * InitTest builds this activity with Robolectric and reads status to see which SDK callbacks
 * arrived and in what order.
 */
package app.example;

import app.sdk.GameSdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.m4399.ea.spi.OnInitGlobalListener;

/**
 * An example game: it initialises the SDK and shows what the SDK's listener tells it.
 */
public class ExampleGameActivity extends Activity {
    /**
     * For this id InitTest expects no dialog or toast, so status should end up holding only the
     * completion line.
     */
    public static final String GAME_ID = "100";

    /**
     * Public so tests can read the lines the listener appends.
     */
    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        // Each callback appends one line, in the order the callbacks arrive.
        GameSdk.getInstance().init(this, GAME_ID, true, new OnInitGlobalListener() {
            @Override
            public void onActivationState(int state, String message) {
                status.append("activation " + state + ": " + message + "\n");
            }

            @Override
            public void onInitComplete() {
                status.append("init complete\n");
            }
        });
    }
}
