/*
 * Lists the user's bank cards and adds new ones. On create it requests two lists: the saved cards
 * and the banks a card can belong to. Each response replaces the contents of a backing list that
 * its adapter shares, then notifies that adapter. Tapping the chosen-bank text shows or hides the
 * bank list, and tapping a bank records it, shows its name and hides the list. Adding a card needs
 * a chosen bank and both fields valid. It posts the card, then clears the form and fetches the
 * cards again.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.my.BankCardAdapter;
import com.ralrenex.mobile.adapter.my.BankSelectorAdapter;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.BankCardEntity;
import com.ralrenex.mobile.entitys.BankEntity;
import com.ralrenex.mobile.util.Utils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 我的银行卡: the user's cards, and a card added for a bank chosen from the server's bank list.
 */
public class BankCardActivity extends BaseImmersiveActivity {

    /**
     * This is the list handed to BankCardAdapter. loadBankCards refills this same object instead
     * of replacing it, so the adapter keeps seeing current data.
     */
    private ArrayList<BankCardEntity> bankCards = new ArrayList<>();
    /**
     * This is the list handed to BankSelectorAdapter. The item-click position indexes straight
     * into it, so it must stay in step with what the adapter shows.
     */
    private ArrayList<BankEntity> banks = new ArrayList<>();
    private BankCardAdapter cardAdapter;
    private BankSelectorAdapter bankAdapter;

    private TextView chosenBankText;
    private RecyclerView bankRecyclerView;
    private FormEditText holderInput, numberInput;
    /**
     * This stays null until a bank is tapped, and addBankCard sends nothing while it is null.
     */
    private BankEntity chosenBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_bank_card_layout);
        // Both responses are written into adapters created in setupViews, so those adapters must
        // exist before a response arrives.
        loadBankCards();
        loadBanks();
    }

    @Override
    protected void setupViews() {
        RecyclerView cardRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cardAdapter = new BankCardAdapter(bankCards);
        cardAdapter.bindToRecyclerView(cardRecyclerView);

        bankRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_banks);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        bankAdapter = new BankSelectorAdapter(banks);
        bankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position can index banks directly because the adapter was built on this very
                // list.
                chosenBank = banks.get(position);
                chosenBankText.setText(chosenBank.name);
                bankRecyclerView.setVisibility(View.GONE);
            }
        });
        bankAdapter.bindToRecyclerView(bankRecyclerView);

        chosenBankText = (TextView) findViewById(R.id.text_chosen_bank);
        chosenBankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the list is visible it becomes gone; in any other state it becomes visible.
                bankRecyclerView.setVisibility(bankRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        holderInput = (FormEditText) findViewById(R.id.edit_card_holder);
        numberInput = (FormEditText) findViewById(R.id.edit_card_number);
        FancyButton addButton = (FancyButton) findViewById(R.id.action_add_card);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBankCard();
            }
        });
    }

    private void loadBankCards() {
        NetworkService.newInstance(this).onPost("account/bankCard/list.do")
                .onGetRequest(new ArrayCallback<BankCardEntity>(BankCardEntity.class) {
                    @Override
                    public void onSuccess(Response<List<BankCardEntity>> response) {
                        // Using clear and then addAll keeps the list reference that the adapter
                        // holds.
                        bankCards.clear();
                        bankCards.addAll(response.body());
                        if (bankCards.isEmpty()) {
                            // The layout-id form of setEmptyView inflates against the bound
                            // RecyclerView, which bindToRecyclerView in setupViews provides.
                            cardAdapter.setEmptyView(R.layout.activity_bank_card_empty);
                        }
                        cardAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadBanks() {
        NetworkService.newInstance(this).onPost("account/bank/list.do")
                .onGetRequest(new ArrayCallback<BankEntity>(BankEntity.class) {
                    @Override
                    public void onSuccess(Response<List<BankEntity>> response) {
                        banks.clear();
                        banks.addAll(response.body());
                        bankAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void addBankCard() {
        // Nothing is validated or sent until a bank has been picked from the list.
        if (chosenBank == null) {
            Toasts.showAlertToast(this, R.string.label_choose_bank);
            return;
        }
        // Both fields are checked, so each shows its own error.
        boolean holderValid = holderInput.testValidity();
        if (!numberInput.testValidity() || !holderValid) return;
        Utils.hideInputView(this);
        // The request carries the chosen bank's ename, not the name shown in chosenBankText.
        NetworkService.newInstance(this).onPost("account/bankCard/add.do")
                .addParams("name", holderInput.getText().toString())
                .addParams("ename", chosenBank.ename)
                .addParams("bankNumber", numberInput.getText().toString())
                .onPostRequest(new ObjectCallback<BankCardEntity>(BankCardEntity.class) {
                    @Override
                    public void onSuccess(Response<BankCardEntity> response) {
                        // Only the two text fields are cleared, so chosenBank stays set for
                        // another card at the same bank. The list is fetched again rather than
                        // appending the returned card.
                        holderInput.setText(null);
                        numberInput.setText(null);
                        loadBankCards();
                    }
                }.showProgressDialog(this, R.string.message_progress_add_card));
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_bank_card;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
