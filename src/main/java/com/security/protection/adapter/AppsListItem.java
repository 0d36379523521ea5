/*
 * Holds one app's package and display name, version, cache and app sizes, and its system and
 * blacklist flags, and carries them through a Parcel. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: two longs, three strings, then two bytes. The icon
 * is not parcelled, so an item rebuilt through CREATOR has a null icon until setApplicationIcon is
 * called.
 */
package com.security.protection.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppsListItem implements Parcelable{
	
	private long mCacheSize;
	private long mAppSize;
	private String mPackageName;
	private String mApplicationName;
	private String mApplicationVersion;
	private boolean mSystemApp;
    private boolean mBlackListed;

	/**
	 * Never written to the parcel; it starts null in both constructors and is only set through
	 * setApplicationIcon.
	 */
	private Drawable mIcon;
	
	public AppsListItem(String packageName, String applicationName,
			long cacheSize, long appSize, String applicationVersion, boolean systemApp, boolean blacklisted) {
		this.mCacheSize = cacheSize;
		this.mAppSize = appSize;
		this.mPackageName = packageName;
		this.mApplicationName = applicationName;
		this.mApplicationVersion = applicationVersion;
		this.mIcon = null;
		this.mSystemApp = systemApp;
        this.mBlackListed = blacklisted;
	}

    /**
     * Mirrors writeToParcel field for field; changing the order on one side without the other
     * shifts every later value into the wrong field.
     */
    public AppsListItem(Parcel in) {
        mCacheSize = in.readLong();
        mAppSize = in.readLong();
        mPackageName = in.readString();
        mApplicationName = in.readString();
        mApplicationVersion = in.readString();
        // Booleans travel as bytes, so any nonzero byte reads back as true.
        mSystemApp = in.readByte() != 0;
        mBlackListed = in.readByte() != 0;
    }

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

    @Override
    public int describeContents() {
        // Zero means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCacheSize);
        dest.writeLong(mAppSize);
        dest.writeString(mPackageName);
        dest.writeString(mApplicationName);
        dest.writeString(mApplicationVersion);
        // Written as 1 or 0 to match the nonzero test in the Parcel constructor.
        dest.writeByte((byte) (mSystemApp ? 1 : 0));
        dest.writeByte((byte) (mBlackListed ? 1 : 0));
    }

    public void setApplicationIcon(Drawable icon){
		this.mIcon = icon;
	}
	
	public Drawable getApplicationIcon(){
		return mIcon;
	}
	
	public String getApplicationName() {
		return mApplicationName;
	}

	public long getCacheSize() {
		return mCacheSize;
	}

	public long getAppSize() {
		return mAppSize;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getApplicationVersion() {
		return mApplicationVersion;
	}

	public boolean getIsSystemApp(){
		return mSystemApp;
	}
    public boolean getIsBlackListedApp() {
        return mBlackListed;
    }
}
