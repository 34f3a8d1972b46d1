/*
 * Carries a PayResponse through an Android Parcel. write emits an identity key, then code as an
 * int followed by ten strings in a fixed order, and read consumes the same layout to rebuild the
 * object. writeToParcel and CREATOR each start a new IdentityCollection, so an instance repeated
 * within one pass is written once and restored as the same object.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PayResponse$$Parcelable
    implements Parcelable, ParcelWrapper<PayResponse>
{

    /**
     * Android finds this static field by name; createFromParcel rebuilds the response with read
     * and wraps it.
     */
    public static final android.os.Parcelable.Creator<PayResponse$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PayResponse$$Parcelable>() {

        @Override
        public PayResponse$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PayResponse$$Parcelable(PayResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PayResponse$$Parcelable[] newArray(int size)
        {
            return new PayResponse$$Parcelable[size];
        }
    }
;
    /**
     * The wrapped response; getParcel returns it and writeToParcel serializes it.
     */
    private PayResponse parcelResponse;

    public PayResponse$$Parcelable(PayResponse payresponse)
    {
        parcelResponse = payresponse;
    }

    public static PayResponse read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // A reserved key means the stream points back to a response that is still being read,
            // so deserialization stops with an exception.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (PayResponse)identityMap.get(identity);
        } else
        {
            // The new object is registered under a reserved key before any field is read, so that
            // key is claimed while the fields are being read.
            int reservation = identityMap.reserve();
            PayResponse payresponse = new PayResponse();
            identityMap.put(reservation, payresponse);
            // code is the only int; the ten strings follow in write's order, and payMethod is
            // carried even though it has no JSON name.
            payresponse.code = parcel.readInt();
            payresponse.sellerId = parcel.readString();
            payresponse.tradeNo = parcel.readString();
            payresponse.payMethod = parcel.readString();
            payresponse.appid = parcel.readString();
            payresponse.outTradeNo = parcel.readString();
            payresponse.totalMoney = parcel.readString();
            payresponse.chartSet = parcel.readString();
            payresponse.message = parcel.readString();
            payresponse.authAppid = parcel.readString();
            payresponse.createAt = parcel.readString();
            // Registering under the stream's identity lets a repeated key later in this pass
            // return this same instance.
            identityMap.put(identity, payresponse);
            return payresponse;
        }
    }

    public static void write(PayResponse payresponse, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means this response has not been written in this pass; any other key is emitted alone
        // and read maps it back to the earlier object.
        int key = identityMap.getKey(payresponse);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            // put assigns the new key, which goes ahead of the fields so read can register the
            // rebuilt object under it.
            parcel.writeInt(identityMap.put(payresponse));
            parcel.writeInt(payresponse.code);
            parcel.writeString(payresponse.sellerId);
            parcel.writeString(payresponse.tradeNo);
            parcel.writeString(payresponse.payMethod);
            parcel.writeString(payresponse.appid);
            parcel.writeString(payresponse.outTradeNo);
            parcel.writeString(payresponse.totalMoney);
            parcel.writeString(payresponse.chartSet);
            parcel.writeString(payresponse.message);
            parcel.writeString(payresponse.authAppid);
            parcel.writeString(payresponse.createAt);
            return;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public PayResponse getParcel()
    {
        return parcelResponse;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // A new identity map per call means every writeToParcel writes the full field data.
        write(parcelResponse, parcel, flags, new IdentityCollection());
    }
}
