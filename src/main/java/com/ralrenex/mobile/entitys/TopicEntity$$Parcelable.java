/*
 * Carries a TopicEntity through an Android Parcel, including its nested MemberEntity and its list
 * of thumbnail strings. writeToParcel and CREATOR start a fresh IdentityCollection and call the
 * static write and read. These must agree field by field on order and type, because the Parcel
 * holds no names. The nested member is written and read with the same IdentityCollection, so all
 * objects in one parcelled graph share one key space.
 */
package com.ralrenex.mobile.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TopicEntity$$Parcelable implements Parcelable, ParcelWrapper<TopicEntity> {
    private TopicEntity topicEntity;

    public TopicEntity$$Parcelable(TopicEntity entity) {
        this.topicEntity = entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static TopicEntity read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        // An instance already read under this key is shared instead of read again.
        if (identityMap.containsKey(key)) {
            // A reserved key has no completed instance yet, so reading stops with an exception
            // instead of returning a placeholder.
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TopicEntity) identityMap.get(key);
        }
        int reservation = identityMap.reserve();
        TopicEntity entity = new TopicEntity();
        identityMap.put(reservation, entity);
        entity.subIcon = parcel.readInt();
        entity.itemType = parcel.readInt();
        entity.joinState = parcel.readInt();
        entity.title = parcel.readString();
        entity.content = parcel.readString();
        entity.createAt = parcel.readString();
        entity.commentCount = parcel.readInt();
        entity.accountId = parcel.readString();
        entity.shareCount = parcel.readInt();
        // The boolean travels as an int. write emits 1 or 0, and only 1 reads back as true.
        entity.isAgree = parcel.readInt() == 1;
        entity.circleBackground = parcel.readString();
        entity.subTitle = parcel.readInt();
        entity.agreedCount = parcel.readInt();
        entity.isOwner = parcel.readInt();
        // The member is read at the same position where write placed it, between isOwner and
        // stick, using the shared identityMap.
        entity.member = MemberEntity$$Parcelable.read(parcel, identityMap);
        entity.stick = parcel.readInt();
        entity.id = parcel.readString();
        entity.state = parcel.readInt();
        entity.circleId = parcel.readString();
        // A negative size marks a null list. write sends -1 for null, 2 followed by two strings
        // for a two-element list, and 0 for an empty list, which reads back as an empty list
        // rather than null.
        int size = parcel.readInt();
        ArrayList<String> list;
        if (size < 0) {
            list = null;
        } else {
            list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(parcel.readString());
            }
        }
        entity.thumbnails = list;
        entity.circleName = parcel.readString();
        // Storing under the stream key lets later references to the same key resolve to this
        // object.
        identityMap.put(key, entity);
        return entity;
    }

    public static void write(TopicEntity entity, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(entity);
        // A key other than -1 means this entity was already written in this pass, so only the key
        // is sent.
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(entity));
        parcel.writeInt(entity.subIcon);
        parcel.writeInt(entity.itemType);
        parcel.writeInt(entity.joinState);
        parcel.writeString(entity.title);
        parcel.writeString(entity.content);
        parcel.writeString(entity.createAt);
        parcel.writeInt(entity.commentCount);
        parcel.writeString(entity.accountId);
        parcel.writeInt(entity.shareCount);
        parcel.writeInt(entity.isAgree ? 1 : 0);
        parcel.writeString(entity.circleBackground);
        parcel.writeInt(entity.subTitle);
        parcel.writeInt(entity.agreedCount);
        parcel.writeInt(entity.isOwner);
        MemberEntity$$Parcelable.write(entity.member, parcel, flags, identityMap);
        parcel.writeInt(entity.stick);
        parcel.writeString(entity.id);
        parcel.writeInt(entity.state);
        parcel.writeString(entity.circleId);
        // The null check keeps write from dereferencing a missing list and gives read the -1 it
        // treats as null.
        if (entity.thumbnails == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(entity.thumbnails.size());
            for (String thumbnail : entity.thumbnails) {
                parcel.writeString(thumbnail);
            }
        }
        parcel.writeString(entity.circleName);
    }

    @Override
    public TopicEntity getParcel() {
        return this.topicEntity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Sharing is tracked only within this one write, because the collection is new on each
        // call.
        write(topicEntity, parcel, flags, new IdentityCollection());
    }

    public static final Creator<TopicEntity$$Parcelable> CREATOR = new Creator<TopicEntity$$Parcelable>() {
        @Override
        public TopicEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new TopicEntity$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TopicEntity$$Parcelable[] newArray(int size) {
            return new TopicEntity$$Parcelable[size];
        }
    };
}
