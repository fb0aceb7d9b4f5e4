// Stand-in for the Rong IM client (io.rong.common.ParcelUtils): writes and reads a nullable String
// in a Parcel, the way MessageContent subclasses keep their fields.
package io.rong.common;

import android.os.Parcel;

/**
 * Parcel helpers for message contents.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }
}
