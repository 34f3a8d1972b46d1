/*
 * Serializes a CircleEntity, including its nested MemberEntity values, into an Android Parcel and
 * back. write and read walk the same field sequence. The list of joined members and the single
 * member are handed to MemberEntity$$Parcelable.write and read together with the same
 * IdentityCollection, so the circle and its members share one numbering.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CircleEntity$$Parcelable
    implements Parcelable, ParcelWrapper<CircleEntity>
{

    private CircleEntity circleEntity$$0;

    public CircleEntity$$Parcelable(CircleEntity circleentity)
    {
        circleEntity$$0 = circleentity;
    }

    public static CircleEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // A repeated identity returns the CircleEntity already built from this parcel. A reserved
        // identity means the circle is referenced while it is still being built, and read stops
        // with an exception.
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (CircleEntity)identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        CircleEntity circleentity = new CircleEntity();
        identityMap.put(reservation, circleentity);
        circleentity.thumbnail = parcel.readString();
        // Booleans travel as ints: write stores 1 or 0, and only 1 reads back as true.
        circleentity.isNewmsg = parcel.readInt() == 1;
        circleentity.circleType = parcel.readString();
        circleentity.memberCount = parcel.readInt();
        circleentity.speakRuleI = parcel.readString();
        circleentity.joinRuleId = parcel.readString();
        circleentity.accountId = parcel.readString();
        // a negative size marks a null list
        int size = parcel.readInt();
        ArrayList<MemberEntity> members;
        // For example, writing a null list emits -1 and nothing else, so members stays null here;
        // an empty list emits 0 and reads back as an empty ArrayList, not null.
        if(size < 0)
        {
            members = null;
        } else
        {
            // The list is sized from the count, so for 2 members the loop reads exactly two member
            // records before creaetAt.
            members = new ArrayList<MemberEntity>(size);
            for(int i = 0; i < size; i++)
            {
                members.add(MemberEntity$$Parcelable.read(parcel, identityMap));
            }
        }
        circleentity.mJoinMembers = members;
        circleentity.creaetAt = parcel.readString();
        circleentity.name = parcel.readString();
        // The single member is read after name, matching write, which places it between name and
        // topicCount.
        circleentity.member = MemberEntity$$Parcelable.read(parcel, identityMap);
        circleentity.topicCount = parcel.readInt();
        circleentity.typeId = parcel.readString();
        circleentity.stick = parcel.readInt();
        circleentity.id = parcel.readString();
        circleentity.state = parcel.readInt();
        circleentity.desc = parcel.readString();
        identityMap.put(identity, circleentity);
        return circleentity;
    }

    public static void write(CircleEntity circleentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A circle already numbered in this map is written as its key alone, with none of its
        // fields following.
        int key = identityMap.getKey(circleentity);
        if(key != -1)
        {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(circleentity));
        parcel.writeString(circleentity.thumbnail);
        parcel.writeInt(circleentity.isNewmsg ? 1 : 0);
        parcel.writeString(circleentity.circleType);
        parcel.writeInt(circleentity.memberCount);
        parcel.writeString(circleentity.speakRuleI);
        parcel.writeString(circleentity.joinRuleId);
        parcel.writeString(circleentity.accountId);
        // The count is written before the elements so that read knows how many member records to
        // consume; a null list gets -1 and no elements.
        if(circleentity.mJoinMembers == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(circleentity.mJoinMembers.size());
            for(MemberEntity memberentity : circleentity.mJoinMembers)
                MemberEntity$$Parcelable.write(memberentity, parcel, flags, identityMap);
        }
        parcel.writeString(circleentity.creaetAt);
        parcel.writeString(circleentity.name);
        // member is written after name even though it is declared earlier in CircleEntity, and
        // read relies on this position rather than on the declaration order.
        MemberEntity$$Parcelable.write(circleentity.member, parcel, flags, identityMap);
        parcel.writeInt(circleentity.topicCount);
        parcel.writeString(circleentity.typeId);
        parcel.writeInt(circleentity.stick);
        parcel.writeString(circleentity.id);
        parcel.writeInt(circleentity.state);
        parcel.writeString(circleentity.desc);
    }

    public int describeContents()
    {
        return 0;
    }

    public CircleEntity getParcel()
    {
        return circleEntity$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(circleEntity$$0, parcel, flags, new IdentityCollection());
    }

    public static final android.os.Parcelable.Creator<CircleEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<CircleEntity$$Parcelable>() {

        public CircleEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new CircleEntity$$Parcelable(CircleEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public CircleEntity$$Parcelable[] newArray(int size)
        {
            return new CircleEntity$$Parcelable[size];
        }

    }
;

}
