/*
 * Parcels a SignalEntity as a flat run of ints, longs, doubles and strings, plus two nullable
 * doubles and a list of nullable floats. write emits the identity number and then every field in
 * one fixed order. read consumes the same order into a fresh instance, so any change to one method
 * must be made in the other. Because the IdentityCollection is shared, a signal reached twice, for
 * example through a detail record's wrapper, is serialized only once.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SignalEntity$$Parcelable
    implements Parcelable, ParcelWrapper<SignalEntity>
{

    private SignalEntity signalEntity;

    /**
     * Android finds the wrapper's creator through this field name, and each unparcel starts its
     * own identity collection.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final android.os.Parcelable.Creator<SignalEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SignalEntity$$Parcelable>() {


        public SignalEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new SignalEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SignalEntity$$Parcelable[] newArray(int size) {
            return new SignalEntity$$Parcelable[size] ;
        }

    }
    ;

    public SignalEntity$$Parcelable(SignalEntity signalEntity) {
        this.signalEntity = signalEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(signalEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(SignalEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A signal that was already written costs only its identity int, and read then returns the
        // object it built the first time.
        int identity = identityMap .getKey(entity);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(entity));
            parcel .writeInt(entity .followCount);
            // writeDouble cannot carry null, so a flag int goes first: -1 for null, or 1 followed
            // by the value. A rateProbability of 0.12 writes 1 then 0.12, while null writes only
            // -1.
            if (entity .rateProbability == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeDouble(entity .rateProbability);
            }
            parcel .writeString(entity .mProfitLoss);
            parcel .writeString(entity .mOrderNumber);
            parcel .writeString(entity .signalPrice);
            // incomeRate uses the same flag scheme. Reading treats any negative flag as null and
            // anything else as a value that follows.
            if (entity .incomeRate == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeDouble(entity .incomeRate);
            }
            parcel .writeString(entity .followId);
            parcel .writeString(entity .balance);
            parcel .writeString(entity .mTopic);
            // mTrends carries two levels of null marker: the count is -1 for a null list, and each
            // element has its own flag. [2.5, null] writes 2, 1, 2.5f, -1, and an empty list
            // writes just 0.
            if (entity .mTrends == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(entity .mTrends.size());
                for (Float value : entity .mTrends) {
                    if (value == null) {
                        parcel .writeInt(-1);
                    } else {
                        parcel .writeInt(1);
                        parcel .writeFloat(value);
                    }
                }
            }
            parcel .writeString(entity .nickname);
            parcel .writeString(entity .mSecuritiesName);
            // The int, double and long fields are written raw with no null flag, since as
            // primitives they can never be null.
            parcel .writeInt(entity .id);
            parcel .writeDouble(entity .mFactor);
            parcel .writeDouble(entity .mWinProbability);
            parcel .writeString(entity .mSimpleNumber);
            parcel .writeInt(entity .followState);
            parcel .writeString(entity .maxProfitDigitNum);
            parcel .writeLong(entity .tradeCycle);
            parcel .writeString(entity .brokerId);
            parcel .writeString(entity .totalIncomeRateNum);
            parcel .writeString(entity .volume);
            parcel .writeString(entity .signalLevel);
            parcel .writeString(entity .mCurrencyName);
            parcel .writeString(entity .maxDeficitDigitNum);
            parcel .writeInt(entity .attention);
            parcel .writeString(entity .style);
            parcel .writeString(entity .tradeId);
        }
    }

    public int describeContents() {
        return  0;
    }

    public SignalEntity getParcel() {
        return signalEntity;
    }

    public static SignalEntity read(Parcel parcel, IdentityCollection identityMap) {
        SignalEntity result;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                result = ((SignalEntity) identityMap .get(identity));
            }
        } else {
            // As in the other wrappers, the new entity is entered under the reserved key before
            // any field is read, so a reference back to it resolves to this object.
            int key = identityMap .reserve();
            SignalEntity entity = new SignalEntity();
            identityMap .put(key, entity);
            entity .followCount = parcel .readInt();
            // This flag decides whether a double follows. Reading a double after a -1 flag, or
            // skipping one after a 1, would shift every field that comes after it.
            int rateFlag = parcel .readInt();
            Double rateProbability;
            if (rateFlag < 0) {
                rateProbability = null;
            } else {
                rateProbability = parcel .readDouble();
            }
            entity .rateProbability = rateProbability;
            entity .mProfitLoss = parcel .readString();
            entity .mOrderNumber = parcel .readString();
            entity .signalPrice = parcel .readString();
            int incomeFlag = parcel .readInt();
            Double incomeRate;
            if (incomeFlag < 0) {
                incomeRate = null;
            } else {
                incomeRate = parcel .readDouble();
            }
            entity .incomeRate = incomeRate;
            entity .followId = parcel .readString();
            entity .balance = parcel .readString();
            entity .mTopic = parcel .readString();
            // a negative count marks a null list
            int count = parcel .readInt();
            if (count >= 0) {
                // Each element repeats the flag check, so null entries survive the round trip in
                // their original positions.
                ArrayList<Float> list = new ArrayList<Float>(count) ;
                for (int i = 0; i < count; i ++) {
                    Float value;
                    int valueFlag = parcel .readInt();
                    if (valueFlag < 0) {
                        value = null;
                    } else {
                        value = parcel .readFloat();
                    }
                    list .add(value);
                }
                entity .mTrends = list;
            } else {
                entity .mTrends = null;
            }
            entity .nickname = parcel .readString();
            entity .mSecuritiesName = parcel .readString();
            // The remaining reads keep the exact sequence write used, from nickname and the
            // securities name through id, factor and win probability, ending at tradeId.
            entity .id = parcel .readInt();
            entity .mFactor = parcel .readDouble();
            entity .mWinProbability = parcel .readDouble();
            entity .mSimpleNumber = parcel .readString();
            entity .followState = parcel .readInt();
            entity .maxProfitDigitNum = parcel .readString();
            entity .tradeCycle = parcel .readLong();
            entity .brokerId = parcel .readString();
            entity .totalIncomeRateNum = parcel .readString();
            entity .volume = parcel .readString();
            entity .signalLevel = parcel .readString();
            entity .mCurrencyName = parcel .readString();
            entity .maxDeficitDigitNum = parcel .readString();
            entity .attention = parcel .readInt();
            entity .style = parcel .readString();
            entity .tradeId = parcel .readString();
            // Recorded under the stream identity, so later references within this parcel return
            // this instance.
            identityMap .put(identity, entity);
            result = entity;
        }
        return result;
    }

}
