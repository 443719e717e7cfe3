package com.galvizo.wakevoice.lite.deskclock.play;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.galvizo.wakevoice.lite.deskclock.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the city of a location off the main thread and stores it as the weather city. No
 * location, no address or a failed lookup stores nothing.
 */
public class GetAddressTask extends AsyncTask<Location, Void, Void> {

    private final Context mContext;

    public GetAddressTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Location... params) {
        Location location = params[0];
        if (location == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                Utils.setStringPreference(mContext, "pref16_ville_meteo", addresses.get(0).getLocality());
            }
        } catch (IOException e) {
        }
        return null;
    }
}
