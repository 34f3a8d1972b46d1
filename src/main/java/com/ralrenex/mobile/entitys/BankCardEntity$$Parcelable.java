/*
 * Flattens a BankCardEntity into a Parcel and rebuilds it, wrapping it as a Parcelable for
 * Android. write emits an identity number followed by six strings and the int status, and read
 * consumes them in exactly that sequence. A field added to one method must be added at the same
 * position in the other, or every later field shifts. Each top-level round trip gets its own
 * IdentityCollection from writeToParcel or createFromParcel.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BankCardEntity$$Parcelable
    implements Parcelable, ParcelWrapper<BankCardEntity>
{

    private BankCardEntity bankCardEntity$$0;

    public BankCardEntity$$Parcelable(BankCardEntity bankcardentity)
    {
        bankCardEntity$$0 = bankcardentity;
    }

    public static BankCardEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // A known and filled identity returns the instance built earlier, so two references to one
        // card come back as one object; a known identity that is still only reserved throws
        // instead.
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (BankCardEntity)identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        BankCardEntity bankcardentity = new BankCardEntity();
        // The new object is registered before its fields are read, and again under its written
        // identity once they are filled.
        identityMap.put(reservation, bankcardentity);
        bankcardentity.ename = parcel.readString();
        bankcardentity.name = parcel.readString();
        bankcardentity.branchBankName = parcel.readString();
        bankcardentity.logo = parcel.readString();
        bankcardentity.bankName = parcel.readString();
        bankcardentity.cardNumber = parcel.readString();
        bankcardentity.status = parcel.readInt();
        identityMap.put(identity, bankcardentity);
        return bankcardentity;
    }

    public static void write(BankCardEntity bankcardentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(bankcardentity);
        if(key != -1)
        {
            parcel.writeInt(key);
            return;
        } else
        {
            // put assigns the next identity number, and that number is the first thing read
            // consumes.
            parcel.writeInt(identityMap.put(bankcardentity));
            // Null strings are written with their own marker and read back as null.
            parcel.writeString(bankcardentity.ename);
            parcel.writeString(bankcardentity.name);
            parcel.writeString(bankcardentity.branchBankName);
            parcel.writeString(bankcardentity.logo);
            parcel.writeString(bankcardentity.bankName);
            parcel.writeString(bankcardentity.cardNumber);
            parcel.writeInt(bankcardentity.status);
            return;
        }
    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public BankCardEntity getParcel()
    {
        return bankCardEntity$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(bankCardEntity$$0, parcel, flags, new IdentityCollection());
    }

    public static final Creator<BankCardEntity$$Parcelable> CREATOR = new Creator<BankCardEntity$$Parcelable>() {

        public BankCardEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BankCardEntity$$Parcelable(BankCardEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BankCardEntity$$Parcelable[] newArray(int size)
        {
            return new BankCardEntity$$Parcelable[size];
        }

    }
;

}
