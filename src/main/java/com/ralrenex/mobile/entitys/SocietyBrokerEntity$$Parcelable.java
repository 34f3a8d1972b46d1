/*
 * Writes a SocietyBrokerEntity and its server list into an Android Parcel and rebuilds it.
 * writeToParcel and CREATOR.createFromParcel each open a fresh IdentityCollection and call the
 * static write and read. The entity goes out as an identity key, then name, isCooperation, id,
 * type, the server list and headerTitle, and read consumes the same sequence. The servers are not
 * tracked by the collection: each element is written with writeParcelable and restored through its
 * own CREATOR.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SocietyBrokerEntity$$Parcelable
    implements Parcelable, ParcelWrapper<com.ralrenex.mobile.entitys.SocietyBrokerEntity>
{

    private com.ralrenex.mobile.entitys.SocietyBrokerEntity societyBrokerEntity;

    public SocietyBrokerEntity$$Parcelable(com.ralrenex.mobile.entitys.SocietyBrokerEntity societyBrokerEntity) {
        this.societyBrokerEntity = societyBrokerEntity;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(societyBrokerEntity, parcel, flags, new IdentityCollection());
    }

    public static void write(com.ralrenex.mobile.entitys.SocietyBrokerEntity entity, Parcel parcel, int flags, IdentityCollection identitycollection) {
        int key = identitycollection.getKey(entity);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identitycollection.put(entity));
            parcel.writeString(entity.name);
            parcel.writeInt(entity.isCooperation);
            parcel.writeString(entity.id);
            parcel.writeInt(entity.type);
            // The list is length-prefixed. A null list is written as -1, an empty list as 0, and a
            // list of two servers as 2 followed by both elements, so read can tell a missing list
            // from an empty one.
            if (entity.serverEntities == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(entity.serverEntities.size());
                java.util.Iterator<com.ralrenex.mobile.entitys.SocietyBrokerServerEntity> iterator = entity.serverEntities.iterator();
                while (iterator.hasNext()) {
                    com.ralrenex.mobile.entitys.SocietyBrokerServerEntity server = iterator.next();
                    // writeParcelable records each element's class name ahead of its data, which
                    // lets readParcelable find SocietyBrokerServerEntity.CREATOR on the way back.
                    parcel.writeParcelable(server, flags);
                }
            }
            parcel.writeString(entity.headerTitle);
        }
    }

    public int describeContents() {
        return 0;
    }

    public com.ralrenex.mobile.entitys.SocietyBrokerEntity getParcel() {
        return societyBrokerEntity;
    }

    public static final Parcelable.Creator<com.ralrenex.mobile.entitys.SocietyBrokerEntity$$Parcelable> CREATOR = new Parcelable.Creator<com.ralrenex.mobile.entitys.SocietyBrokerEntity$$Parcelable>() {
        public com.ralrenex.mobile.entitys.SocietyBrokerEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new com.ralrenex.mobile.entitys.SocietyBrokerEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.ralrenex.mobile.entitys.SocietyBrokerEntity$$Parcelable[] newArray(int size) {
            return new com.ralrenex.mobile.entitys.SocietyBrokerEntity$$Parcelable[size];
        }
    };

    public static com.ralrenex.mobile.entitys.SocietyBrokerEntity read(Parcel parcel, IdentityCollection identitycollection) {
        int id = parcel.readInt();
        if (identitycollection.containsKey(id)) {
            if (identitycollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.ralrenex.mobile.entitys.SocietyBrokerEntity) identitycollection.get(id);
            }
        } else {
            int localId = identitycollection.reserve();
            com.ralrenex.mobile.entitys.SocietyBrokerEntity entity = new com.ralrenex.mobile.entitys.SocietyBrokerEntity();
            identitycollection.put(localId, entity);
            entity.name = parcel.readString();
            entity.isCooperation = parcel.readInt();
            entity.id = parcel.readString();
            entity.type = parcel.readInt();
            // Any negative length restores serverEntities as null; 0 yields an empty list, and n
            // reads exactly n elements.
            int length = parcel.readInt();
            java.util.ArrayList<com.ralrenex.mobile.entitys.SocietyBrokerServerEntity> serverList = null;
            if (length < 0) {
                serverList = null;
            } else {
                serverList = new java.util.ArrayList<com.ralrenex.mobile.entitys.SocietyBrokerServerEntity>(length);
                for (int index = 0; index < length; index++) {
                    // The class loader of this wrapper class is passed to readParcelable so it can
                    // load the element class whose name writeParcelable stored.
                    serverList.add(parcel.readParcelable(SocietyBrokerEntity$$Parcelable.class.getClassLoader()));
                }
            }
            entity.serverEntities = serverList;
            // headerTitle comes last, after the list, matching its position in write.
            entity.headerTitle = parcel.readString();

            identitycollection.put(id, entity);
            return entity;
        }
    }

}
