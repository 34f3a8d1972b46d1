/*
 * Lets a BankEntity travel in a Parcel by writing an identity number and then ename and name, and
 * reading them back in the same order. getParcel returns the wrapped object once createFromParcel
 * has rebuilt it through read.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BankEntity$$Parcelable
    implements Parcelable, ParcelWrapper<BankEntity>
{

    private BankEntity bankEntity$$0;

    public BankEntity$$Parcelable(BankEntity bankentity)
    {
        bankEntity$$0 = bankentity;
    }

    public static BankEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // On a repeated identity, read consumes no field data. This matches write, which emits
        // only the key for an instance it has already seen in the same map.
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (BankEntity)identityMap.get(identity);
        }
        // The reservation keeps read's numbering in step with write, which calls put before
        // writing any field.
        int reservation = identityMap.reserve();
        BankEntity bankentity = new BankEntity();
        identityMap.put(reservation, bankentity);
        bankentity.ename = parcel.readString();
        bankentity.name = parcel.readString();
        identityMap.put(identity, bankentity);
        return bankentity;
    }

    public static void write(BankEntity bankentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(bankentity);
        if(key != -1)
        {
            parcel.writeInt(key);
            return;
        } else
        {
            parcel.writeInt(identityMap.put(bankentity));
            // ename is written before name, the reverse of their declaration order in BankEntity,
            // and read must keep this order.
            parcel.writeString(bankentity.ename);
            parcel.writeString(bankentity.name);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BankEntity getParcel()
    {
        return bankEntity$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // Because a fresh map is created on each call, identity sharing spans only one
        // writeToParcel call, not separate parcels.
        write(bankEntity$$0, parcel, flags, new IdentityCollection());
    }

    public static final Creator<BankEntity$$Parcelable> CREATOR = new Creator<BankEntity$$Parcelable>() {

        public BankEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BankEntity$$Parcelable(BankEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BankEntity$$Parcelable[] newArray(int size)
        {
            return new BankEntity$$Parcelable[size];
        }

    }
;

}
