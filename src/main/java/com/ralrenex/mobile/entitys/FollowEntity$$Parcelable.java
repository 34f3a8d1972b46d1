/*
 * Carries a FollowEntity through an Android Parcel as an identity number followed by param, id,
 * type and direction. write and read mirror each other and share no state beyond the
 * IdentityCollection passed in, which writeToParcel and createFromParcel create anew on every
 * call.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FollowEntity$$Parcelable
    implements Parcelable, ParcelWrapper<FollowEntity>
{

    private FollowEntity followEntity$$0;

    public FollowEntity$$Parcelable(FollowEntity followentity)
    {
        followEntity$$0 = followentity;
    }

    public static FollowEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // An identity already seen in this read yields the same FollowEntity object rather
            // than a copy; one that is still only reserved makes read throw.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (FollowEntity)identityMap.get(identity);
        }
        // Reserving a slot before the fields are read keeps this read's numbering aligned with
        // write, which called put before writing fields; the object is filed again under identity
        // once it is complete.
        int reservation = identityMap.reserve();
        FollowEntity followentity = new FollowEntity();
        identityMap.put(reservation, followentity);
        followentity.param = parcel.readString();
        followentity.id = parcel.readString();
        followentity.type = parcel.readInt();
        followentity.direction = parcel.readInt();
        identityMap.put(identity, followentity);
        return followentity;
    }

    public static void write(FollowEntity followentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(followentity);
        // Any key other than -1 means this FollowEntity was already written with this map, so only
        // the key is written and read will look it up.
        if(key != -1)
        {
            parcel.writeInt(key);
            return;
        } else
        {
            parcel.writeInt(identityMap.put(followentity));
            parcel.writeString(followentity.param);
            parcel.writeString(followentity.id);
            parcel.writeInt(followentity.type);
            parcel.writeInt(followentity.direction);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public FollowEntity getParcel()
    {
        return followEntity$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(followEntity$$0, parcel, flags, new IdentityCollection());
    }

    public static final Creator<FollowEntity$$Parcelable> CREATOR = new Creator<FollowEntity$$Parcelable>() {

        public FollowEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new FollowEntity$$Parcelable(FollowEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public FollowEntity$$Parcelable[] newArray(int size)
        {
            return new FollowEntity$$Parcelable[size];
        }

    }
;

}
