// Stand-in for Google Play services' PlusClient (play-services-plus, served by no registry). The
// stand-in Play services are always present, so connect() succeeds at once.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {

    private final GooglePlayServicesClient.ConnectionCallbacks _callbacks;
    private boolean _connected;

    PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        _callbacks = callbacks;
    }

    public void connect() {
        if (!_connected) {
            _connected = true;
            _callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        _connected = false;
    }

    public static class Builder {
        private final GooglePlayServicesClient.ConnectionCallbacks _callbacks;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            _callbacks = callbacks;
        }

        public PlusClient build() {
            return new PlusClient(_callbacks);
        }
    }
}
