/*
 * Tests adding a bank card. A logged-in user with no cards opens the card screen from the personal
 * centre, picks a bank from the list the server sends, enters holder and number, and adds the
 * card. The test checks that the new row shows the bank and only the last four digits. It also
 * checks that the server stored the full number for user 1.
 */
package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ralrenex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BankCardActivityTest {

    /**
     * Two banks, each with an empty logo.
     */
    private static final String BANKS = "\"banks\":[{\"name\":\"China Merchants Bank\",\"ename\":\"zhaoshang\",\"logo\":\"\"},"
            + "{\"name\":\"China Construction Bank\",\"ename\":\"jianshe\",\"logo\":\"\"}]";

    @Test
    public void addingACardListsItByItsLastFourDigits() throws Exception {
        // Token tok1 maps to user 1, who starts with no bank cards.
        StandInServer server = ShareActivityTest.logIn("{\"tokens\":{\"tok1\":1},\"users\":[{\"id\":1,\"balance\":\"0\"}]," + BANKS + ",\"bankCards\":[]}");
        // Opened with the Intent that the personal centre builds for its bank card item.
        BankCardActivity activity = Robolectric.buildActivity(BankCardActivity.class, CentreTest.fromCentre(R.id.action_item_bank_card)).setup().get();
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // No card stored yet: the list's answer shows its empty view.
        StandInServer.idleMainLooperUntil(() -> ((BaseQuickAdapter) cards.getAdapter()).getEmptyViewCount() == 1);
        RecyclerView banks = (RecyclerView) activity.findViewById(R.id.recyclerview_banks);
        activity.findViewById(R.id.text_chosen_bank).performClick();
        // Tapping the chosen-bank text loads the bank list, which has two rows once it arrives.
        StandInServer.idleMainLooperUntil(() -> banks.getChildCount() == 2);

        // Picks the second bank; its name replaces the chosen-bank text.
        banks.getChildAt(1).performClick();
        assertEquals("China Construction Bank", text(activity.findViewById(R.id.text_chosen_bank)));
        ((EditText) activity.findViewById(R.id.edit_card_holder)).setText("Lee");
        ((EditText) activity.findViewById(R.id.edit_card_number)).setText("6222020200112233");
        activity.findViewById(R.id.action_add_card).performClick();
        // Waits for the card row itself; the empty view has no bank name view.
        StandInServer.idleMainLooperUntil(() -> cards.getChildCount() == 1 && cards.getChildAt(0).findViewById(R.id.image_bank_name) != null);

        View card = cards.getChildAt(0);
        assertEquals("China Construction Bank", text(card.findViewById(R.id.image_bank_name)));
        // Only the last four of the 16 digits show: 6222020200112233 becomes "**** **** ****
        // 2233".
        assertEquals("**** **** **** 2233", text(card.findViewById(R.id.image_bank_card_number)));
        JsonObject stored = server.state().getAsJsonArray("bankCards").get(0).getAsJsonObject();
        // The server keeps the full number, with the owner taken from the token.
        assertEquals("6222020200112233", stored.get("bankNumber").getAsString());
        assertEquals(1, stored.get("userId").getAsInt());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
