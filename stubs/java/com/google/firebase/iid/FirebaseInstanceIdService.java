// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService, for running this library without the real one.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service told when the push token changes; subclasses override onTokenRefresh. */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token has changed. Does nothing here. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
