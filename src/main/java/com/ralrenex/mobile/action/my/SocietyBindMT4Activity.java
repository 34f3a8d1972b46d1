/*
 * Binds an MT4 trading account to the user. The account and password come from form fields, the
 * broker from a server list in the intent or, without that list, from a broker id extra.
 * clickListener opens a ServerSelectorPopup, whose choice is stored as a tag on chooseServerText;
 * submitBind reads that tag back and posts everything to bind/bindingMt4.do. The request also
 * carries the mailbox and mailbox code that the calling screen put in the intent. On success the
 * screen posts BIND_MT4_SUCCESS, then finishes the email-validation, broker-choice and my-info
 * screens and itself.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.SocietyBrokerServerEntity;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.view.ServerSelectorPopup;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 社区绑定MT4账号页面; a follow broker comes with its id (KEY_EXTRA_DATA_ID) and no server list.
 */
public class SocietyBindMT4Activity extends BaseImmersiveActivity{

    /**
     * Label for the chosen server; its tag_item_data tag holds the selected
     * SocietyBrokerServerEntity, and it stays null until a server is picked.
     */
    private TextView chooseServerText;
    private FormEditText accountEdit,passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_society_bind_mt4_layout);
    }

    @Override
    protected void setupViews() {
        chooseServerText = findViewById(R.id.action_choose_server);
        chooseServerText.setOnClickListener(clickListener);
        // With no server list in the intent, the chooser is hidden. submitBind uses that hidden
        // state to skip the server check.
        if (getIntent().getParcelableArrayListExtra("com.ralrenex.mobile.KEY_EXTRA_DATA") == null) chooseServerText.setVisibility(View.GONE);
        accountEdit = findViewById(R.id.edit_mt4_account);
        passwordEdit = findViewById(R.id.edit_mt4_password);
        FancyButton submitButton = findViewById(R.id.action_affirm);
        submitButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.action_choose_server:
                    Intent intent = getIntent();
                    // The same list is passed on to the popup under the same key.
                    ArrayList<SocietyBrokerServerEntity> serverEntities = intent.getParcelableArrayListExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("com.ralrenex.mobile.KEY_EXTRA_DATA",serverEntities);
                    ServerSelectorPopup serverSelectorPopup = ServerSelectorPopup.newInstance(SocietyBindMT4Activity.this,bundle);
                    serverSelectorPopup.setOnItemServerClickListener(serverCheckedListener);
                    serverSelectorPopup.show(findViewById(R.id.rootview_layout));
                    break;
                case R.id.action_affirm:
                    submitBind();
                    break;
            }
        }
    };

    private ServerSelectorPopup.ServerSelectListener serverCheckedListener = new ServerSelectorPopup.ServerSelectListener() {
        @Override
        public void onCheckedServer(SocietyBrokerServerEntity brokerServerEntity) {
            chooseServerText.setText(brokerServerEntity.ServerName);
            // The tag is the only place the selection is kept; submitBind reads it back.
            chooseServerText.setTag(R.id.tag_item_data,brokerServerEntity);
        }
    };

    private void submitBind(){
        Object tagData = chooseServerText.getTag(R.id.tag_item_data);
        // A missing server is an error only while the chooser is visible.
        if (tagData == null && chooseServerText.getVisibility() == View.VISIBLE){
            Toasts.showAlertToast(this,R.string.message_not_choose_bserver);
            return;
        }

        // Because of &&, the password field is validated only after the account field passes.
        if (accountEdit.testValidity() && passwordEdit.testValidity()){
            InputMethodManager methodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard before the progress dialog appears.
            methodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0);
            // This is null when the chooser was hidden. The request then takes brokerId from
            // KEY_EXTRA_DATA_ID and sends a null serverName.
            SocietyBrokerServerEntity brokerServerEntity = (SocietyBrokerServerEntity)chooseServerText.getTag(R.id.tag_item_data);
            Intent intent = getIntent();
            // The mailbox and its code come from the screen that started this one and are sent
            // with the request unchanged.
            String mail = intent.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_CONTENT");
            String mailCode = intent.getStringExtra("email.validate.code");
            NetworkService.newInstance(this).onPost("bind/bindingMt4.do")
                    .addParams("login",accountEdit.getText())
                    .addParams("password",passwordEdit.getText())
                    .addParams("brokerId",brokerServerEntity != null ? brokerServerEntity.BrokerId : intent.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID"))
                    .addParams("mailbox",mail)
                    .addParams("mailboxcode",mailCode)
                    .addParams("serverName",brokerServerEntity != null ? brokerServerEntity.ServerName : null)
                    .onPostRequest(new ObjectCallback<String>(String.class) {

                        @Override
                        public void onError(Response<String> response) {
                            // Shows the exception message from the failed response as the alert
                            // text.
                            Toasts.showAlertToast(SocietyBindMT4Activity.this,response.getException().getMessage());
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            Toasts.showSuccessToast(SocietyBindMT4Activity.this, R.string.message_bind_mt4_successful);
                            // Tells subscribers through EventBus that binding succeeded, with the
                            // integer payload 2.
                            EventBus.getDefault().post(new EventDevice<Integer>(EventDevice.EventActions.BIND_MT4_SUCCESS,2));
                            List<Class<?>> removeClasses = new ArrayList<>();
                            removeClasses.add(EmailValidateActivity.class);
                            removeClasses.add(ChooseBrokerActivity.class);
                            removeClasses.add(MyinfoActivity.class);
                            // Closes the listed earlier screens found on ActivityStack, then this
                            // one, so none of the bind flow stays behind.
                            ActivityStack.finishActivitysByClass(removeClasses);
                            finish();
                        }
                    }.showProgressDialog(this,R.string.message_progress_binding_mt4));
        }
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_bind_mt4;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
