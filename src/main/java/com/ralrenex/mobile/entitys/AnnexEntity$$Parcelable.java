/*
 * Wraps an AnnexEntity so Android can pass it through a Parcel, using the Parceler identity map so
 * that an instance written once can later be referred to by its number. writeToParcel and CREATOR
 * each start a fresh IdentityCollection and call the static write or read. Those two methods must
 * handle the fields in the same order: media first, then type.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AnnexEntity$$Parcelable
    implements Parcelable, ParcelWrapper<AnnexEntity>
{

    /**
     * The wrapped entity, set by the constructor or by CREATOR after read, and handed back by
     * getParcel.
     */
    private AnnexEntity annexEntity$$0;

    public AnnexEntity$$Parcelable(AnnexEntity annexEntity)
    {
        annexEntity$$0 = annexEntity;
    }

    public static AnnexEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (AnnexEntity)identityMap.get(identity);
        }
        // Reserving a slot before reading the fields mirrors write, which numbers this object
        // before writing them.
        int reservation = identityMap.reserve();
        AnnexEntity annexEntity = new AnnexEntity();
        identityMap.put(reservation, annexEntity);
        // The wrapper's class loader lets readParcelable resolve the LocalMedia class, and a null
        // media written by writeParcelable reads back as null.
        annexEntity.media = parcel.readParcelable(AnnexEntity$$Parcelable.class.getClassLoader());
        annexEntity.type = parcel.readInt();
        identityMap.put(identity, annexEntity);
        return annexEntity;
    }

    public static void write(AnnexEntity annexEntity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A key of -1 means this instance has not been written with this map yet; any other key
        // causes only that number to be written.
        int key = identityMap.getKey(annexEntity);
        if(key != -1)
        {
            parcel.writeInt(key);
            return;
        } else
        {
            parcel.writeInt(identityMap.put(annexEntity));
            parcel.writeParcelable(annexEntity.media, flags);
            parcel.writeInt(annexEntity.type);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public AnnexEntity getParcel()
    {
        return annexEntity$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(annexEntity$$0, parcel, flags, new IdentityCollection());
    }

    public static final android.os.Parcelable.Creator<AnnexEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<AnnexEntity$$Parcelable>() {

        public AnnexEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new AnnexEntity$$Parcelable(AnnexEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public AnnexEntity$$Parcelable[] newArray(int size)
        {
            return new AnnexEntity$$Parcelable[size];
        }

    }
;

}
