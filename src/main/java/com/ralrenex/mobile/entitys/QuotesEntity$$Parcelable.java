/*
 * Carries a QuotesEntity through an Android Parcel. write emits an identity key and then thirteen
 * fields in a fixed order, storing the two booleans as ints 1 or 0. read consumes the same layout
 * and turns those ints back into booleans. writeToParcel and CREATOR each use a new
 * IdentityCollection, so an instance repeated within one pass is written once as a key and
 * restored as a shared object.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class QuotesEntity$$Parcelable
    implements Parcelable, ParcelWrapper<QuotesEntity>
{

    public static final android.os.Parcelable.Creator<QuotesEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<QuotesEntity$$Parcelable>() {

        @Override
        public QuotesEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            // Each call starts a new identity map, so keys written by another parcel pass are
            // never matched.
            return new QuotesEntity$$Parcelable(QuotesEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public QuotesEntity$$Parcelable[] newArray(int size)
        {
            return new QuotesEntity$$Parcelable[size];
        }
    }
;
    private QuotesEntity parcelEntity;

    public QuotesEntity$$Parcelable(QuotesEntity quotesentity)
    {
        parcelEntity = quotesentity;
    }

    public static QuotesEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // A reserved key points back into a quote whose fields are not all read, so
            // deserialization stops with an exception.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (QuotesEntity)identityMap.get(identity);
        } else
        {
            // The empty quote is registered under a reserved key before its fields are read, so
            // that key is claimed while the fields are being read.
            int reservation = identityMap.reserve();
            QuotesEntity quotesentity = new QuotesEntity();
            identityMap.put(reservation, quotesentity);
            // Fields must be read in exactly write's order; strings and ints alternate, so a
            // single swapped line corrupts every later field.
            quotesentity.buyPrice = parcel.readString();
            quotesentity.symbolId = parcel.readString();
            quotesentity.code = parcel.readString();
            quotesentity.selPrice = parcel.readString();
            quotesentity.type = parcel.readInt();
            // Only 1 becomes true; write only ever emits 1 or 0, so a true value round-trips as 1
            // and false as 0.
            quotesentity.isShowDel = parcel.readInt() == 1;
            quotesentity.spread = parcel.readString();
            // isOriginal stays an int, unlike isShowDel and isHot, so its value is copied as is
            // instead of being reduced to true or false.
            quotesentity.isOriginal = parcel.readInt();
            quotesentity.name = parcel.readString();
            quotesentity.digits = parcel.readInt();
            quotesentity.isRise = parcel.readInt();
            quotesentity.category = parcel.readString();
            quotesentity.isHot = parcel.readInt() == 1;
            // Registering under the stream's identity lets later references to this key in the
            // same pass return this instance.
            identityMap.put(identity, quotesentity);
            return quotesentity;
        }
    }

    public static void write(QuotesEntity quotesentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey gives -1 for a quote not yet written in this pass; any other key is written
        // alone.
        int key = identityMap.getKey(quotesentity);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(quotesentity));
            parcel.writeString(quotesentity.buyPrice);
            parcel.writeString(quotesentity.symbolId);
            parcel.writeString(quotesentity.code);
            parcel.writeString(quotesentity.selPrice);
            parcel.writeInt(quotesentity.type);
            // Booleans are encoded as 1 or 0 to match the == 1 test in read.
            parcel.writeInt(quotesentity.isShowDel ? 1 : 0);
            parcel.writeString(quotesentity.spread);
            parcel.writeInt(quotesentity.isOriginal);
            parcel.writeString(quotesentity.name);
            parcel.writeInt(quotesentity.digits);
            parcel.writeInt(quotesentity.isRise);
            parcel.writeString(quotesentity.category);
            parcel.writeInt(quotesentity.isHot ? 1 : 0);
            return;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public QuotesEntity getParcel()
    {
        return parcelEntity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(parcelEntity, parcel, flags, new IdentityCollection());
    }
}
