/*
 * Carries a MemberEntity through an Android Parcel. writeToParcel calls write with a new
 * IdentityCollection, which emits an identity key and then thirteen fields, mixing ints and
 * strings in a fixed order. CREATOR calls read, which consumes the key and fields in that same
 * order and wraps the rebuilt entity. If the key was already seen in the same pass, only the key
 * is written, and read returns the earlier instance.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MemberEntity$$Parcelable
    implements Parcelable, ParcelWrapper<MemberEntity>
{

    public static final android.os.Parcelable.Creator<MemberEntity$$Parcelable> CREATOR = new android.os.Parcelable.Creator<MemberEntity$$Parcelable>() {

        @Override
        public MemberEntity$$Parcelable createFromParcel(Parcel parcel)
        {
            // Each createFromParcel uses a new identity map, so keys only match within one parcel
            // pass.
            return new MemberEntity$$Parcelable(MemberEntity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public MemberEntity$$Parcelable[] newArray(int size)
        {
            return new MemberEntity$$Parcelable[size];
        }
    }
;
    private MemberEntity parcelEntity;

    public MemberEntity$$Parcelable(MemberEntity memberentity)
    {
        parcelEntity = memberentity;
    }

    public static MemberEntity read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // A key that is still reserved refers to an object whose fields are not all read yet,
            // so deserialization stops with an exception.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (MemberEntity)identityMap.get(identity);
        } else
        {
            // The empty entity is registered under a reserved key before its fields are read, so
            // that key is taken while the fields are being filled.
            int reservation = identityMap.reserve();
            MemberEntity memberentity = new MemberEntity();
            identityMap.put(reservation, memberentity);
            // The order must match write field for field; ints and strings alternate here, so one
            // swapped line would read later values from the wrong positions.
            memberentity.allowed = parcel.readInt();
            memberentity.portrait = parcel.readString();
            // type travels with the entity, so getItemType returns the same value after a round
            // trip even though no JSON name is set for it.
            memberentity.type = parcel.readInt();
            memberentity.commentCount = parcel.readInt();
            memberentity.accountId = parcel.readString();
            memberentity.itemName = parcel.readString();
            memberentity.joinDate = parcel.readString();
            memberentity.agreedCount = parcel.readInt();
            memberentity.nickname = parcel.readString();
            memberentity.topicCount = parcel.readInt();
            memberentity.stick = parcel.readInt();
            memberentity.id = parcel.readString();
            memberentity.circleId = parcel.readString();
            // Registering under the stream's identity lets later keys for the same member in this
            // pass resolve to this instance.
            identityMap.put(identity, memberentity);
            return memberentity;
        }
    }

    public static void write(MemberEntity memberentity, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey returns -1 for an entity not yet written in this pass; any other value means only
        // the key is emitted.
        int key = identityMap.getKey(memberentity);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            // put assigns the key that is written ahead of the fields; read uses that key to
            // register the rebuilt object.
            parcel.writeInt(identityMap.put(memberentity));
            parcel.writeInt(memberentity.allowed);
            parcel.writeString(memberentity.portrait);
            parcel.writeInt(memberentity.type);
            parcel.writeInt(memberentity.commentCount);
            parcel.writeString(memberentity.accountId);
            parcel.writeString(memberentity.itemName);
            parcel.writeString(memberentity.joinDate);
            parcel.writeInt(memberentity.agreedCount);
            parcel.writeString(memberentity.nickname);
            parcel.writeInt(memberentity.topicCount);
            parcel.writeInt(memberentity.stick);
            parcel.writeString(memberentity.id);
            parcel.writeString(memberentity.circleId);
            return;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public MemberEntity getParcel()
    {
        return parcelEntity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(parcelEntity, parcel, flags, new IdentityCollection());
    }
}
