/*
 * Carries an IncomeTrendsEntity and its three TreanEntity lists through an Android Parcel. write
 * emits the entity's identity key, then for mDays, mYears and mMonths in that order a count (-1
 * for null) followed by each element written by TreanEntity$$Parcelable.write. read consumes the
 * same layout and rebuilds each list through TreanEntity$$Parcelable.read. A single
 * IdentityCollection is shared by the entity and all its elements, so a TreanEntity placed in more
 * than one list is written once and restored as one shared object.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class IncomeTrendsEntity$$Parcelable
    implements Parcelable, ParcelWrapper<IncomeTrendsEntity>
{

    /**
     * Each createFromParcel begins with a new identity map, so keys written in another parcel pass
     * are never matched here.
     */
    public static final android.os.Parcelable.Creator<IncomeTrendsEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<IncomeTrendsEntity$$Parcelable>() {

        @Override
        public IncomeTrendsEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new IncomeTrendsEntity$$Parcelable(IncomeTrendsEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public IncomeTrendsEntity$$Parcelable[] newArray(int size)
        {
            return new IncomeTrendsEntity$$Parcelable[size];
        }
    }
;
    private IncomeTrendsEntity parcelEntity;

    public IncomeTrendsEntity$$Parcelable(IncomeTrendsEntity incometrendsentity)
    {
        parcelEntity = incometrendsentity;
    }

    public static IncomeTrendsEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // A still-reserved key means the stream refers back to an entity that is only partly
            // read, so reading stops rather than returning it.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (IncomeTrendsEntity)identityMap.get(identity);
        } else
        {
            int reservation = identityMap.reserve();
            IncomeTrendsEntity incometrendsentity = new IncomeTrendsEntity();
            identityMap.put(reservation, incometrendsentity);
            // A count below zero stands for a null list, keeping null and empty apart: -1 gives
            // null, 0 gives an empty ArrayList.
            int daysSize = parcel.readInt();
            ArrayList<TreanEntity> days;
            if(daysSize < 0)
            {
                days = null;
            } else
            {
                days = new ArrayList<TreanEntity>(daysSize);
                // Elements share identityMap with the parent; if the writer emitted only a key for
                // an element seen earlier, read returns that earlier instance, so one object can
                // fill several slots.
                for(int k = 0; k < daysSize; k++)
                    days.add(TreanEntity$$Parcelable.read(parcel, identityMap));

            }
            incometrendsentity.mDays = days;
            // Lists are read days, years, months to match write; reading them in another order
            // would take one list's count from another list's data.
            int yearsSize = parcel.readInt();
            ArrayList<TreanEntity> years;
            if(yearsSize < 0)
            {
                years = null;
            } else
            {
                years = new ArrayList<TreanEntity>(yearsSize);
                for(int k = 0; k < yearsSize; k++)
                    years.add(TreanEntity$$Parcelable.read(parcel, identityMap));

            }
            incometrendsentity.mYears = years;
            int monthsSize = parcel.readInt();
            ArrayList<TreanEntity> months;
            if(monthsSize < 0)
            {
                months = null;
            } else
            {
                months = new ArrayList<TreanEntity>(monthsSize);
                for(int k = 0; k < monthsSize; k++)
                    months.add(TreanEntity$$Parcelable.read(parcel, identityMap));

            }
            incometrendsentity.mMonths = months;
            // Registering under the stream's identity lets later references to this key in the
            // same pass resolve to this object.
            identityMap.put(identity, incometrendsentity);
            return incometrendsentity;
        }
    }

    public static void write(IncomeTrendsEntity incometrendsentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int key = identityMap.getKey(incometrendsentity);
        // A known key means this entity was already written in this pass, so only the key is
        // emitted.
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(incometrendsentity));
            // Null is written as -1 rather than 0 so read can restore null instead of an empty
            // list.
            if(incometrendsentity.mDays == null)
            {
                parcel.writeInt(-1);
            } else
            {
                // For example, mDays with two entries writes 2 and then both elements; if the
                // second is the same object as the first, it goes out as only its key.
                parcel.writeInt(incometrendsentity.mDays.size());
                Iterator<TreanEntity> daysIterator = incometrendsentity.mDays.iterator();
                while(daysIterator.hasNext())
                {
                    TreanEntity dayEntity = daysIterator.next();
                    TreanEntity$$Parcelable.write(dayEntity, parcel, flags, identityMap);
                }
            }
            if(incometrendsentity.mYears == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(incometrendsentity.mYears.size());
                Iterator<TreanEntity> yearsIterator = incometrendsentity.mYears.iterator();
                while(yearsIterator.hasNext())
                {
                    TreanEntity yearEntity = yearsIterator.next();
                    TreanEntity$$Parcelable.write(yearEntity, parcel, flags, identityMap);
                }
            }
            if(incometrendsentity.mMonths == null)
            {
                parcel.writeInt(-1);
                return;
            } else
            {
                parcel.writeInt(incometrendsentity.mMonths.size());
                Iterator<TreanEntity> monthsIterator = incometrendsentity.mMonths.iterator();
                while(monthsIterator.hasNext())
                {
                    TreanEntity monthEntity = monthsIterator.next();
                    TreanEntity$$Parcelable.write(monthEntity, parcel, flags, identityMap);
                }
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public IncomeTrendsEntity getParcel()
    {
        return parcelEntity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // A new identity map per call means each writeToParcel emits the full data again rather
        // than keys from an earlier call.
        write(parcelEntity, parcel, flags, new IdentityCollection());
    }
}
