/*
 * Checks that StoreStrings, filled from the app's resources, keeps all eleven text fields through
 * a parcel round trip.
 */
package com.belroria.blue.billing;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreStringsTest {

    /**
     * Only these fields are compared, so a field added to StoreStrings goes unchecked unless it is
     * listed here too.
     */
    private static List<String> fields(StoreStrings s) {
        return Arrays.asList(s.connectMessage, s.errorTitle, s.somethingWentWrong, s.connectFinalMessage, s.bought,
                s.empty, s.errorDetail, s.goToStore, s.buy, s.learnMore, s.retry);
    }

    @Test
    public void survivesAParcelRoundTrip() {
        StoreStrings strings = new StoreStrings(RuntimeEnvironment.getApplication().getResources());
        // errorDetail is overwritten so that one field differs from its resource text and must
        // still be carried.
        strings.errorDetail = "detail";
        Parcel parcel = Parcel.obtain();
        strings.writeToParcel(parcel, 0);
        // The parcel is rewound so that reading starts at the first written field.
        parcel.setDataPosition(0);

        StoreStrings copy = StoreStrings.CREATOR.createFromParcel(parcel);

        assertEquals("Could not connect to the store", copy.connectMessage);
        assertEquals(fields(strings), fields(copy));
    }
}
