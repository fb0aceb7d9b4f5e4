package com.dalvinix.pair.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo to show in ImageBrowserActivity and PhotoFragment: the kind of list it comes from and
 * its addresses (original, small and large URLs, and a local file when the user sent it). Type
 * also names the size wanted when an avatar or chat image URL is built.
 */
public class PhotoType implements Parcelable {

    public enum Type {
        SMALL, MIDDLE, LARGE, ORIGINAL, CHAT_IMAGE, ANNOUNCE_IMAGE, POTLUCK_IMAGE;

        /** The constant's number (its ordinal), as logged with the URL built for it. */
        public int getValues() {
            return ordinal();
        }
    }

    private Type type;
    private String originalAddress;
    private String smallAddress;
    private String largeAddress;
    private String localAddress;

    public PhotoType(Type type) {
        this.type = type;
    }

    protected PhotoType(Parcel in) {
        type = Type.valueOf(in.readString());
        originalAddress = in.readString();
        smallAddress = in.readString();
        largeAddress = in.readString();
        localAddress = in.readString();
    }

    public static final Creator<PhotoType> CREATOR = new Creator<PhotoType>() {
        @Override
        public PhotoType createFromParcel(Parcel in) {
            return new PhotoType(in);
        }

        @Override
        public PhotoType[] newArray(int size) {
            return new PhotoType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(originalAddress);
        dest.writeString(smallAddress);
        dest.writeString(largeAddress);
        dest.writeString(localAddress);
    }

    public Type getType() {
        return type;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getOriginalAddress() {
        return originalAddress;
    }

    public String getSmallAddress() {
        return smallAddress;
    }

    public void setLargeAddress(String largeAddress) {
        this.largeAddress = largeAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public void setOriginalAddress(String originalAddress) {
        this.originalAddress = originalAddress;
    }

    public void setSmallAddress(String smallAddress) {
        this.smallAddress = smallAddress;
    }
}
