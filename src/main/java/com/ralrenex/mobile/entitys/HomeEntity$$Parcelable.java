/*
 * Wraps a HomeEntity so it can travel inside an Android Parcel. writeToParcel calls write with a
 * new IdentityCollection, which emits an identity key followed by balance, time and profit.
 * CREATOR calls read, which consumes the same key and strings in the same order and hands the
 * rebuilt entity to a new wrapper. The identity map lets one instance seen twice in a pass be
 * written once and restored as one shared object.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HomeEntity$$Parcelable
    implements Parcelable, ParcelWrapper<HomeEntity>
{

    /**
     * Android finds this static field by name to rebuild wrappers; each createFromParcel starts
     * its own identity map, so keys are only matched within one parcel pass.
     */
    public static final android.os.Parcelable.Creator<HomeEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<HomeEntity$$Parcelable>() {

        @Override
        public HomeEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new HomeEntity$$Parcelable(HomeEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public HomeEntity$$Parcelable[] newArray(int size)
        {
            return new HomeEntity$$Parcelable[size];
        }
    }
;
    private HomeEntity parcelEntity;

    public HomeEntity$$Parcelable(HomeEntity homeentity)
    {
        parcelEntity = homeentity;
    }

    /**
     * Fields must be read in exactly the order write emits them (key, balance, time, profit);
     * changing either side alone shifts every later value.
     */
    public static HomeEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // A key that is still only reserved points back into an object that has not finished
            // reading, so deserialization stops with an exception instead of returning it.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (HomeEntity)identityMap.get(identity);
        } else
        {
            int reservation = identityMap.reserve();
            HomeEntity homeentity = new HomeEntity();
            identityMap.put(reservation, homeentity);
            homeentity.balance = parcel.readString();
            homeentity.time = parcel.readString();
            homeentity.profit = parcel.readString();
            identityMap.put(identity, homeentity);
            return homeentity;
        }
    }

    public static void write(HomeEntity homeentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(homeentity);
        // A key other than -1 means this instance was already written in this pass, so only its
        // key goes out and read returns the earlier object for it.
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(homeentity));
            parcel.writeString(homeentity.balance);
            parcel.writeString(homeentity.time);
            parcel.writeString(homeentity.profit);
            return;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public HomeEntity getParcel()
    {
        return parcelEntity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(parcelEntity, parcel, flags, new IdentityCollection());
    }
}
