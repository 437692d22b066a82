/*
 * Holds one app's scan data, and every field except the icon is final. writeToParcel and the
 * private Parcel constructor must agree on field order, and CREATOR links that constructor to
 * Android's unparcelling.
 */
package com.valrotix.security.master.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanned application. It travels from ScanActivity to ScanResultsActivity in an intent; the
 * icon is not parcelled and is loaded again on arrival.
 */
public class AppsListItem implements Parcelable {
    private final String packageName;
    private final String applicationName;
    private final long cacheSize;
    private final long size;
    private final String version;
    private final boolean system;
    private final boolean blacklisted;
    /**
     * The only mutable field, and it is never parcelled, so an item rebuilt from a parcel has a
     * null icon until setIcon is called.
     */
    private Drawable icon;

    public AppsListItem(String packageName, String applicationName, long cacheSize, long size,
                        String version, boolean system, boolean blacklisted) {
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.cacheSize = cacheSize;
        this.size = size;
        this.version = version;
        this.system = system;
        this.blacklisted = blacklisted;
    }

    private AppsListItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes: two strings, two longs, a string, then
        // two ints for the booleans. Changing one side without the other mixes fields up.
        this(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readString(),
                in.readInt() != 0, in.readInt() != 0);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getSize() {
        return size;
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(applicationName);
        dest.writeLong(cacheSize);
        dest.writeLong(size);
        dest.writeString(version);
        // Booleans travel as ints, 1 for true and 0 for false, and the reader takes any nonzero
        // value as true.
        dest.writeInt(system ? 1 : 0);
        dest.writeInt(blacklisted ? 1 : 0);
    }

    /**
     * Parcelable requires this exact public static name; Android calls it to rebuild items, for
     * example in getParcelableArrayListExtra.
     */
    public static final Creator<AppsListItem> CREATOR = new Creator<AppsListItem>() {
        @Override
        public AppsListItem createFromParcel(Parcel in) {
            return new AppsListItem(in);
        }

        @Override
        public AppsListItem[] newArray(int size) {
            return new AppsListItem[size];
        }
    };
}
