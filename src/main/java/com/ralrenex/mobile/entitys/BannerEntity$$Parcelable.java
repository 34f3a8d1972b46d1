/*
 * Moves a BannerEntity through an Android Parcel. write records an identity number, then
 * thumbnail, resourceId, name, id and targetUrl, and read restores them in that sequence into a
 * new BannerEntity. Identity numbers come from one IdentityCollection per top-level call, so a
 * banner reached twice within one write is stored only once.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BannerEntity$$Parcelable
    implements Parcelable, ParcelWrapper<BannerEntity>
{

    private BannerEntity bannerEntity$$0;

    public BannerEntity$$Parcelable(BannerEntity bannerentity)
    {
        bannerEntity$$0 = bannerentity;
    }

    public static BannerEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // If the number was seen earlier in this read, the earlier BannerEntity is returned and
        // nothing more is consumed; if the number is only reserved, read throws
        // ParcelerRuntimeException.
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (BannerEntity)identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        BannerEntity bannerentity = new BannerEntity();
        identityMap.put(reservation, bannerentity);
        bannerentity.thumbnail = parcel.readString();
        // resourceId is an int with no JSON key, yet it travels in the Parcel alongside the
        // JSON-backed strings.
        bannerentity.resourceId = parcel.readInt();
        bannerentity.name = parcel.readString();
        bannerentity.id = parcel.readString();
        bannerentity.targetUrl = parcel.readString();
        identityMap.put(identity, bannerentity);
        return bannerentity;
    }

    public static void write(BannerEntity bannerentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey returns -1 for an instance that is not yet in the map.
        int key = identityMap.getKey(bannerentity);
        if(key != -1)
        {
            parcel.writeInt(key);
            return;
        } else
        {
            parcel.writeInt(identityMap.put(bannerentity));
            parcel.writeString(bannerentity.thumbnail);
            parcel.writeInt(bannerentity.resourceId);
            parcel.writeString(bannerentity.name);
            parcel.writeString(bannerentity.id);
            parcel.writeString(bannerentity.targetUrl);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BannerEntity getParcel()
    {
        return bannerEntity$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(bannerEntity$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the wrapper; it rebuilds the entity
     * through read and wraps the result.
     */
    public static final Creator<BannerEntity$$Parcelable> CREATOR = new Creator<BannerEntity$$Parcelable>() {

        public BannerEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BannerEntity$$Parcelable(BannerEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        // newArray only allocates an array of nulls of the requested size.
        public BannerEntity$$Parcelable[] newArray(int size)
        {
            return new BannerEntity$$Parcelable[size];
        }

    }
;

}
