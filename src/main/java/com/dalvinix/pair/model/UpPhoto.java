package com.dalvinix.pair.model;

/**
 * One slot of the profile photo grid. photoAddress is the server name, or "add_…" for an empty
 * slot and "temp_…" for a picked image not yet uploaded; localAddress and tempAddress name the
 * cropped local file while it uploads. state is the upload state the grid shows.
 */
public class UpPhoto {
    private int id;
    private int state;
    private String photoAddress;
    private String localAddress;
    private String tempAddress;

    public String getLocalAddress() {
        return localAddress;
    }

    public String getPhotoAddress() {
        return photoAddress;
    }

    public int getState() {
        return state;
    }

    public String getTempAddress() {
        return tempAddress;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public void setPhotoAddress(String photoAddress) {
        this.photoAddress = photoAddress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTempAddress(String tempAddress) {
        this.tempAddress = tempAddress;
    }
}
