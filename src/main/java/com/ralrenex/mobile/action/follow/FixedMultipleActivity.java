/*
 * Lets the user set a fixed follow multiplier and a forward or reverse direction, then sends them
 * to the server. The same screen either opens a new follow or edits an existing one, chosen by the
 * boolean state extra in the intent. The minus and plus buttons step the field by 0.1, and a text
 * watcher parses partial input. The submit listener validates the field text and passes the number
 * to openFollow or editFollow, which both read the shared direction field. In edit mode, onStart
 * fills the field and the radio group from the FollowEntity extra.
 */
package com.ralrenex.mobile.action.follow;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evleto.okhttp.ex.NetworkResponseException;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TextPair;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.FollowEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.DecimalInputFilter;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.AccountAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import java.math.BigDecimal;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 跟单-固定倍数跟单
 */
public class FixedMultipleActivity extends BaseImmersiveActivity {

    /**
     * Follow direction sent with both requests: 1 for the forward button, 0 for the reverse one.
     * It starts at 1 to match the forward button that setupViews checks.
     */
    private int direction = 1;

    private EditText amountInput;

    private RadioGroup directionGroup;

    /**
     * Any other checked id, including -1 when the group is cleared, leaves direction unchanged.
     */
    private RadioGroup.OnCheckedChangeListener directionListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            switch (checkId) {
                case R.id.action_forward_follow:
                    direction = 1;
                    break;
                case R.id.action_reverse_follow:
                    direction = 0;
                    break;
            }
        }
    };

    /**
     * Last multiplier parsed by the step buttons or the text watcher. The submit listener reads
     * the field text instead, so this field never feeds a request directly.
     */
    private float multiple = 0.0f;

    private View.OnClickListener stepClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty field or a lone point counts as 0, so the first increase gives 0.1.
            CharSequence text = amountInput.getText();
            if (TextUtils.isEmpty(text) || TextUtils.equals(text, ".")) {
                text = "0";
            }

            // The field text is read again on each click, so typed edits are picked up before
            // stepping.
            multiple = Float.valueOf(text.toString());
            switch (v.getId()) {
                case R.id.action_show_reduce:
                    // Stepping down stops once the value is 0 or less. From 0.1 a click gives 0.0,
                    // and later clicks leave it at 0.0.
                    if (multiple > 0) {
                        multiple -= 0.1f;
                    }
                    break;
                case R.id.action_show_increase:
                    // The limit is checked on the value before the step. From 4.9 an increase
                    // gives 5.0, and after that the plus button does nothing.
                    if (multiple < 5) {
                        multiple += 0.1f;
                    }
                    break;
            }

            // Float steps of 0.1f drift. For example, 0.2f + 0.1f is slightly above 0.3. Rounding
            // to one decimal with HALF_UP writes "0.3" instead of a long fraction.
            BigDecimal tempBd = new BigDecimal(multiple);
            tempBd = tempBd.setScale(1, BigDecimal.ROUND_HALF_UP);
            float rounded = tempBd.floatValue();
            amountInput.setText(String.valueOf(rounded));
            // Keeps the cursor at the end after the text is replaced.
            amountInput.setSelection(amountInput.length());
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String amount = amountInput.getText().toString();

            float param;
            // Empty input, the bare point "." and a zero ("0", "0.", ".0", "0.0") count as no multiplier.
            // Values above 5 are rejected, so 5 is the largest value sent.
            if (TextUtils.isEmpty(amount) || TextUtils.equals(amount, ".")
                    || TextUtils.equals(amount, "0.")
                    || TextUtils.equals(amount, ".0") || Float.valueOf(amount) == 0) {
                Toasts.showAlertToast(FixedMultipleActivity.this,
                        R.string.label_follow_multiple_empty);
                return;
            } else {
                param = Float.valueOf(amount);
                if (param > 5) {
                    Toasts.showAlertToast(FixedMultipleActivity.this,
                            R.string.label_follow_multiple_exceed);
                    return;
                }
            }

            Intent intent = getIntent();
            // True edits the follow passed in the intent. False or absent opens a new follow on
            // the trade id extra.
            boolean edit = intent.getBooleanExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", false);
            if (edit) {
                editFollow(param);
            } else {
                openFollow(param);
            }
        }
    };

    /**
     * Opens a follow on the trade named by the data-id extra, for the current MT4 login and the
     * user's broker, with type 1 and the chosen direction and multiplier. A progress dialog is
     * shown while the request runs.
     */
    private void openFollow(final float param) {
        UserEntity userEntity = UserEntity.getUserData();
        final String tradeId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");

        NetworkService.newInstance(this).onPost("documentary/openFollow.do")
                .addParams("login", UserEntity.getCurrentMt4())
                .addParams("followTradeId", tradeId)
                .addParams("direction", direction)
                .addParams("type", 1)
                .addParams("param", param)
                .addParams("brokerId", userEntity.brokerId)
                .onGetRequest(new ObjectCallback<FollowResult>(FollowResult.class) {

                    @Override
                    public void onSuccess(Response<FollowResult> response) {
                        // The posted ACTION_ADD_FOLLOW_SUCCESSFUL event carries a TextPair whose
                        // first is the trade id and whose second is the follow id the server
                        // returned. The event is posted before the screen closes.
                        TextPair data = new TextPair();
                        data.second = response.body().followId;
                        data.first = tradeId;
                        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL, data));

                        Toasts.showSuccessToast(FixedMultipleActivity.this,
                                R.string.label_follow_increase_successful);

                        finish();
                    }

                    @Override
                    public void onError(Response<FollowResult> response) {
                        Throwable ex = response.getException();
                        // Only a NetworkResponseException gives feedback. Code 509 shows its
                        // message in an AccountAlertDialog, any other code shows it as a toast,
                        // and other exception types show nothing.
                        if (ex instanceof NetworkResponseException) {
                            NetworkResponseException err = (NetworkResponseException) ex;
                            int code = err.getCode();
                            String error = err.getMessage();
                            if (code == 509) {
                                Bundle params = new Bundle();
                                params.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", error);

                                AccountAlertDialog dialog = AccountAlertDialog.getInstance(params);
                                dialog.show(FixedMultipleActivity.this);
                            } else {
                                Toasts.showAlertToast(FixedMultipleActivity.this, error);
                            }
                        }
                    }
                }.showProgressDialog(this, R.string.message_progress_open_follow));
    }

    private void editFollow(float param) {
        // Edit mode needs the FollowEntity extra, whose id is sent as accountFollowId. Unlike
        // openFollow, no event is posted on success.
        FollowEntity entity = Parcels.unwrap(getIntent().getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));

        NetworkService.newInstance(this).onPost("documentary/editFollow.do")
                .addParams("accountFollowId", entity.id)
                .addParams("direction", direction)
                .addParams("type", 1)
                .addParams("param", param)
                .onGetRequest(new ObjectCallback<FollowResult>(FollowResult.class) {

                    @Override
                    public void onSuccess(Response<FollowResult> response) {
                        Toasts.showSuccessToast(FixedMultipleActivity.this,
                                R.string.label_follow_increase_successful);

                        finish();
                    }

                    @Override
                    public void onError(Response<FollowResult> response) {
                        // Any failure shows the exception message as a toast.
                        Toasts.showAlertToast(FixedMultipleActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(this, R.string.message_progress_submit_follow));
    }

    /**
     * Parses a leading or trailing point by adding a zero: ".5" gives 0.5, "3." gives 3.0 and a
     * lone "." gives 0.0. Other text leaves multiple unchanged.
     */
    private SimpleTextWatcher amountWatcher = new SimpleTextWatcher() {

        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            String text = amountInput.getText().toString();
            if (text.startsWith(".")) {
                multiple = Float.valueOf("0".concat(text));
            }
            if (text.endsWith(".")) {
                multiple = Float.valueOf(text.concat("0"));
            }
        }
    };

    /**
     * Response body of both follow requests. Gson maps the accountFollowId field to followId,
     * which only openFollow reads.
     */
    private class FollowResult {

        @SerializedName("accountFollowId")
        String followId;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_fixed_multiple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_fixed_multiple_layout);
    }

    @Override
    protected void setupViews() {
        TextView descView = (TextView) findViewById(R.id.text_show_desc);
        String desc = getResources().getString(R.string.label_fixed_multiple_desc);
        int length = desc.length();

        int color = getResources().getColor(R.color.red_style1);
        // The red span's bounds are counted back from the end of the description, using
        // FormatUtils counts for '(' and ')'. The +1 moves the start one place on.
        int startIdx = length - FormatUtils.getStringLength(R.string.label_fixed_multiple_desc, '(') + 1;
        int endIdx = length - FormatUtils.getStringLength(R.string.label_fixed_multiple_desc, ')');
        CharSequence spannableString = FormatUtils.arrangeContentStyle(desc, startIdx, endIdx, color,
                getResources().getDimensionPixelSize(R.dimen.sp_10), Typeface.NORMAL);
        descView.setText(spannableString);

        ImageButton button = (ImageButton) findViewById(R.id.action_show_reduce);
        button.setOnClickListener(stepClickListener);

        button = (ImageButton) findViewById(R.id.action_show_increase);
        button.setOnClickListener(stepClickListener);

        amountInput = (EditText) findViewById(R.id.text_multiple_number);
        // DecimalInputFilter limits what can be typed, and the watcher tracks the value after each
        // change.
        amountInput.setFilters(new InputFilter[]{new DecimalInputFilter()});
        amountInput.addTextChangedListener(amountWatcher);

        directionGroup = (RadioGroup) findViewById(R.id.action_follow_container);
        // The listener is set before the forward button is checked below. That check therefore
        // also runs it and sets direction to 1.
        directionGroup.setOnCheckedChangeListener(directionListener);

        RadioButton rb = (RadioButton) findViewById(R.id.action_forward_follow);
        String forward = getResources().getString(R.string.label_forward_follow);
        // Text up to the last line break gets the 14sp size, and what follows the break keeps the
        // default style.
        spannableString = FormatUtils.arrangeContentStyle(forward, 0, forward.lastIndexOf('\n'),
                getResources().getDimensionPixelSize(R.dimen.sp_14), Typeface.NORMAL);
        rb.setText(spannableString);
        rb.setChecked(true);

        rb = (RadioButton) findViewById(R.id.action_reverse_follow);
        String reverse = getResources().getString(R.string.label_reverse_follow);
        spannableString = FormatUtils.arrangeContentStyle(reverse, 0, reverse.lastIndexOf('\n'),
                getResources().getDimensionPixelSize(R.dimen.sp_14), Typeface.NORMAL);
        rb.setText(spannableString);

        FancyButton followButton = (FancyButton) findViewById(R.id.action_follow_order);
        followButton.setOnClickListener(submitClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        // onStart runs on every return to the screen. In edit mode, the field and direction are
        // reset to the entity's values each time, replacing any unsent changes.
        boolean edit = intent.getBooleanExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", false);
        if (edit) {
            FollowEntity entity = Parcels.unwrap(getIntent().getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
            amountInput.setText(String.valueOf(entity.param));
            amountInput.setSelection(amountInput.length());
            int checkId = R.id.action_forward_follow;
            // Any direction other than 1 selects the reverse button. Checking it runs
            // directionListener, so direction follows the entity too.
            if (entity.direction != 1) {
                checkId = R.id.action_reverse_follow;
            }
            RadioButton radioButton = (RadioButton) directionGroup.findViewById(checkId);
            radioButton.setChecked(true);
        }
    }
}
