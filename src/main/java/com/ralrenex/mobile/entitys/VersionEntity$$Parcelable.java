/*
 * Converts a VersionEntity to and from an Android Parcel. write puts an identity key and, the
 * first time an instance appears, its four fields; read reverses this. When read meets a key
 * again, it returns the same instance from the identity map instead of reading fields.
 * writeToParcel and CREATOR each start with a fresh IdentityCollection, so keys only match within
 * one parcel operation.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel form of VersionEntity. It writes an identity key, then versionCode, versionName, url and
 * description, and read takes them in that order.
 */
public class VersionEntity$$Parcelable
    implements Parcelable, ParcelWrapper<VersionEntity>
{

    private VersionEntity versionEntity$$0;

    public VersionEntity$$Parcelable(VersionEntity versionEntity)
    {
        versionEntity$$0 = versionEntity;
    }

    public static VersionEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        // The identity key comes before any fields. A known but only reserved key means the
        // instance is still being built, which is reported as a loop. Any other known key returns
        // the instance already built.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (VersionEntity)identityMap.get(identity);
        }
        // A slot is reserved before the fields are read, so a reference back to this instance
        // during reading can be detected.
        int reservation = identityMap.reserve();
        VersionEntity versionEntity = new VersionEntity();
        identityMap.put(reservation, versionEntity);
        // The fields must be read in the same order write puts them: versionCode, versionName,
        // url, then description.
        versionEntity.versionCode = parcel.readInt();
        versionEntity.versionName = parcel.readString();
        versionEntity.url = parcel.readString();
        versionEntity.description = parcel.readString();
        // Registered under the key from the parcel, so a later occurrence of the same key returns
        // this object.
        identityMap.put(identity, versionEntity);
        return versionEntity;
    }

    public static void write(VersionEntity versionEntity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey returns -1 for an instance not seen in this operation. A known instance writes
        // only its key and no fields.
        int key = identityMap.getKey(versionEntity);
        if(key != -1)
        {
            parcel.writeInt(key);
            return;
        } else
        {
            // put registers the instance and returns its new key, which is written ahead of the
            // fields.
            parcel.writeInt(identityMap.put(versionEntity));
            parcel.writeInt(versionEntity.versionCode);
            parcel.writeString(versionEntity.versionName);
            parcel.writeString(versionEntity.url);
            parcel.writeString(versionEntity.description);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public VersionEntity getParcel()
    {
        return versionEntity$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(versionEntity$$0, parcel, flags, new IdentityCollection());
    }

    public static final android.os.Parcelable.Creator<VersionEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<VersionEntity$$Parcelable>() {

        public VersionEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            // Reads with a new IdentityCollection and wraps the result, so getParcel returns the
            // rebuilt entity.
            return new VersionEntity$$Parcelable(VersionEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public VersionEntity$$Parcelable[] newArray(int size)
        {
            return new VersionEntity$$Parcelable[size];
        }

    }
;

}
