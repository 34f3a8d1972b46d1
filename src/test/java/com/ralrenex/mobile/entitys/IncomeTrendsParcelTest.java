/*
 * Wraps an IncomeTrendsEntity with Parceler, writes it into an Android Parcel, reads it back and
 * unwraps the copy. The copy must keep the day values and bring back the two references to one
 * TreanEntity as a single object. Its empty month list must stay empty and its null year list must
 * stay null.
 */
package com.ralrenex.mobile.entitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IncomeTrendsParcelTest {

    @Test
    public void incomeTrendsSurviveAParcelWithNullAndEmptyListsApart() {
        IncomeTrendsEntity trends = new IncomeTrendsEntity();
        TreanEntity day = new TreanEntity();
        day.time = "2026-12-01";
        day.profit = "12.5";
        trends.mDays = new ArrayList<>();
        trends.mDays.add(day);
        trends.mDays.add(day);
        trends.mMonths = new ArrayList<>();

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(trends), 0);
        // Writing leaves the parcel's position at the end of its data, so it is set back to 0
        // before reading.
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(IncomeTrendsEntity.class.getClassLoader());
        IncomeTrendsEntity copy = Parcels.unwrap(read);

        assertEquals(2, copy.mDays.size());
        assertEquals("2026-12-01", copy.mDays.get(0).time);
        assertEquals("12.5", copy.mDays.get(0).profit);
        assertTrue(copy.mDays.get(0) == copy.mDays.get(1));
        assertTrue(copy.mMonths.isEmpty());
        assertNull(copy.mYears);
    }
}
