package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view. A request "loads" a plain placeholder, a grey box
 * saying "Ad", and reports it loaded to the listener.
 */
public final class e extends TextView {
    private d size;
    private String unitId;
    private a_2 listener;

    public e(Context context) {
        super(context);
    }

    public void setAdSize(d size) {
        this.size = size;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        Log.i("Ads", "banner " + size.width + "x" + size.height + " for " + unitId + ", test devices " + request.testDevices.size());
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /**
     * Destroys the banner: no listener is called after this.
     */
    public void c() {
        listener = null;
    }
}
