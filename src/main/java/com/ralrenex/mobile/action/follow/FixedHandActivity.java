/*
 * Screen that either opens a new follow with a fixed lot amount or edits an existing one, chosen
 * by the boolean KEY_EXTRA_STATE extra. setupViews wires up the amount field, the step buttons and
 * the direction radio group. When editing, onStart fills them in from a parcelled FollowEntity.
 * Submitting checks that the amount is above 0 and at most 20, then posts openFollow.do or
 * editFollow.do with the current direction and closes the screen on success.
 */
package com.ralrenex.mobile.action.follow;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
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

public class FixedHandActivity extends BaseImmersiveActivity {

	/**
	 * Holds the lot amount as text; both the step buttons and submit read the value from here
	 * rather than from the amount field.
	 */
	private EditText amountField;
	private RadioGroup directionGroup;

	// 1 = 正向跟单, 0 = 反向跟单
	private int direction = 1;

	/**
	 * 跟单方向选择
	 */
	private RadioGroup.OnCheckedChangeListener directionListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other id leaves direction unchanged.
			switch (checkedId) {
				case R.id.action_forward_follow :
					direction = 1;
					break;
				case R.id.action_reverse_follow :
					direction = 0;
					break;
			}
		}
	};

	/**
	 * Last parsed value; it is set by the step buttons and by the watcher when the input starts or
	 * ends with a point.
	 */
	private float amount = 0;

	/**
	 * 加减按钮调整手数（0 ~ 20，步长 0.1）
	 */
	private View.OnClickListener stepListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Editable editableValue = amountField.getText();
			// An empty field or a lone point counts as 0.
			String value = TextUtils.isEmpty(editableValue) || TextUtils.equals(editableValue, ".") ? "0" : editableValue.toString();
			// Example: with the field at "2", increase gives 2.1f, which is really about
			// 2.0999999; the BigDecimal rounding below turns it back into 2.1 before it is shown.
			amount = Float.valueOf(value);
			switch (v.getId()) {
				case R.id.action_show_reduce:
					// An amount of 0 or less is not reduced, and an amount of 20 or more is not
					// increased.
					if (amount > 0) {
						amount -= 0.1f;
					}
					break;
				case R.id.action_show_increase:
					if (amount < 20) {
						amount += 0.1f;
					}
					break;
			}
			BigDecimal bigDecimal = new BigDecimal(amount);
			float rounded = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			amountField.setText(String.valueOf(rounded));
			amountField.setSelection(amountField.length());
		}
	};

	/**
	 * 提交跟单（新建或修改）
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String input = amountField.getText().toString();
			// "." would fail to parse, and "0", "0.", ".0" and "0.0" mean zero. All are rejected
			// before the amount is used.
			if (TextUtils.isEmpty(input)
					|| TextUtils.equals(input, ".")
					|| TextUtils.equals(input, "0.")
					|| TextUtils.equals(input, ".0") || Float.valueOf(input) == 0) {
				Toasts.showAlertToast(FixedHandActivity.this, R.string.label_follow_multiple_hand_empty);
				return;
			}
			// Parsed again after the checks above, which ensure the text is not "." and the value
			// is not zero.
			float param = Float.valueOf(input);
			if (param > 20) {
				Toasts.showAlertToast(FixedHandActivity.this, R.string.label_follow_multiple_hand);
				return;
			}
			// KEY_EXTRA_STATE true means an existing follow is being edited; otherwise a new one
			// is opened for the trade id in KEY_EXTRA_DATA_ID.
			Intent intent = getIntent();
			boolean state = intent.getBooleanExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", false);
			if (state) {
				submitEditFollow(param);
			} else {
				submitOpenFollow(param);
			}
		}
	};

	/**
	 * 数字输入监听
	 * 金额小数点输入问题，结果以0.补充
	 */
	private SimpleTextWatcher amountWatcher = new SimpleTextWatcher() {
		@Override
		protected void onInputChanged(CharSequence s, int start, int before, int count) {
			// Example: ".5" gives 0.5 and "3." gives 3.0; any other text leaves amount unchanged,
			// and submit parses the field directly.
			String value = amountField.getText().toString();
			if (value.startsWith(".")) {
				amount = Float.valueOf("0".concat(value));
			}
			if (value.endsWith(".")) {
				amount = Float.valueOf(value.concat("0"));
			}
		}
	};

	@Override
	protected int getToolbarTitle() {
		return R.string.actionbar_title_follow_hand;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes the layout to the base setup, which calls setupViews before this returns.
		super.onCreate(savedInstanceState, R.layout.activity_fixed_hand_layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		boolean state = intent.getBooleanExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", false);
		// Runs on every start, so the saved amount and direction from the FollowEntity are written
		// back each time the screen becomes visible again.
		if (state) {
			FollowEntity followEntity = Parcels
					.unwrap(getIntent().getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
			amountField.setText(String.valueOf(followEntity.param));
			amountField.setSelection(amountField.length());
			// A direction of 1 selects forward follow; any other value selects reverse.
			int id = followEntity.direction == 1 ? R.id.action_forward_follow
					: R.id.action_reverse_follow;
			((RadioButton) directionGroup.findViewById(id)).setChecked(true);
		}
	}

	@Override
	protected void setupViews() {
		TextView desc = (TextView) findViewById(R.id.text_show_desc);
		String label = getResources().getString(R.string.label_fixed_hand_desc);
		int length = label.length();
		// start and end are counted back from the end of the label using
		// FormatUtils.getStringLength with '(' and ')', and that range is drawn in red_style1 at
		// sp_10.
		int start = length - FormatUtils.getStringLength(R.string.label_fixed_hand_desc, '(') + 1;
		int end = length - FormatUtils.getStringLength(R.string.label_fixed_hand_desc, ')');
		int color = getResources().getColor(R.color.red_style1);
		int size = getResources().getDimensionPixelSize(R.dimen.sp_10);
		desc.setText(
				FormatUtils.arrangeContentStyle(label, start, end, color, size, Typeface.NORMAL)
		);

		((ImageButton) findViewById(R.id.action_show_reduce)).setOnClickListener(stepListener);
		((ImageButton) findViewById(R.id.action_show_increase)).setOnClickListener(stepListener);
		amountField = (EditText) findViewById(R.id.text_multiple_number);
		amountField.setFilters(new InputFilter[]{new DecimalInputFilter()});
		amountField.addTextChangedListener(amountWatcher);

		directionGroup = (RadioGroup) findViewById(R.id.action_follow_container);
		// The listener is attached before forward is checked below, so that check also sets
		// direction to 1 through the listener.
		directionGroup.setOnCheckedChangeListener(directionListener);
		RadioButton forwardView = (RadioButton) findViewById(R.id.action_forward_follow);
		String forward = getResources().getString(R.string.label_forward_follow);
		// Only the text before the last line break, which is the first line of a two-line label,
		// is sized at sp_14.
		int newLineIndex = forward.lastIndexOf('\n');
		int textSize = getResources().getDimensionPixelSize(R.dimen.sp_14);
		forwardView.setText(
				FormatUtils.arrangeContentStyle(forward, 0, newLineIndex, textSize, Typeface.NORMAL)
		);
		forwardView.setChecked(true);

		RadioButton reverseView = (RadioButton) findViewById(R.id.action_reverse_follow);
		String reverse = getResources().getString(R.string.label_reverse_follow);
		newLineIndex = reverse.lastIndexOf('\n');
		reverseView.setText(
				FormatUtils.arrangeContentStyle(reverse, 0, newLineIndex, textSize, Typeface.NORMAL)
		);

		((FancyButton) findViewById(R.id.action_follow_order)).setOnClickListener(submitListener);
	}

	/**
	 * 提交跟单数据
	 */
	private void submitOpenFollow(float amount) {
		UserEntity userEntity = UserEntity.getUserData();
		final String followTradeId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
		NetworkService service = NetworkService.newInstance(this);
		// login comes from UserEntity.getCurrentMt4 and brokerId from the stored user data; both
		// requests on this screen send type 2.
		service.onPost("documentary/openFollow.do")
				.addParams("login", UserEntity.getCurrentMt4())
				.addParams("followTradeId", followTradeId)
				.addParams("direction", direction)
				.addParams("type", 2)
				.addParams("param", amount)
				.addParams("brokerId", userEntity.brokerId)
				.onGetRequest(new ObjectCallback<FollowRequestBody>(FollowRequestBody.class) {
					@Override
					public void onError(Response<FollowRequestBody> response) {
						Throwable throwable = response.getException();
						if (throwable instanceof NetworkResponseException) {
							NetworkResponseException exception = (NetworkResponseException) throwable;
							int code = exception.getCode();
							String message = exception.getMessage();
							// Code 509 shows the server message in an AccountAlertDialog instead
							// of a toast.
							if (code == 509) {
								Bundle bundle = new Bundle();
								bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", message);
								AccountAlertDialog.getInstance(bundle).show(FixedHandActivity.this);
							} else {
								Toasts.showAlertToast(FixedHandActivity.this, message);
							}
						}
					}

					@Override
					public void onSuccess(Response<FollowRequestBody> response) {
						// The event carries the trade id as first and the new accountFollowId from
						// the response as second.
						TextPair openFollow = new TextPair();
						openFollow.second = response.body().accountFollowId;
						openFollow.first = followTradeId;
						EventBus.getDefault()
								.post(new EventDevice<>(EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL,
										openFollow));
						Toasts.showSuccessToast(FixedHandActivity.this, R.string.label_follow_increase_successful);
						FixedHandActivity.this.finish();
					}
				}.showProgressDialog(this, R.string.message_progress_open_follow));
	}

	/**
	 * 修改跟单数据
	 */
	private void submitEditFollow(float amount) {
		// The entity is read from the intent again; only its id is sent, while the amount and
		// direction come from the current inputs.
		FollowEntity followEntity = Parcels
				.unwrap(getIntent().getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
		NetworkService service = NetworkService.newInstance(this);
		service.onPost("documentary/editFollow.do")
				.addParams("accountFollowId", followEntity.id)
				.addParams("direction", direction)
				.addParams("type", 2)
				.addParams("param", amount)
				.onGetRequest(new ObjectCallback<FollowRequestBody>(FollowRequestBody.class) {
					@Override
					public void onError(Response<FollowRequestBody> response) {
						Throwable throwable = response.getException();
						Toasts.showAlertToast(FixedHandActivity.this, throwable.getMessage());
					}

					@Override
					public void onSuccess(Response<FollowRequestBody> response) {
						Toasts.showSuccessToast(FixedHandActivity.this, R.string.label_follow_increase_successful);
						FixedHandActivity.this.finish();
					}
				}.showProgressDialog(this, R.string.message_progress_submit_follow));
	}

	/**
	 * Gson fills accountFollowId from the response; it is the only field read on success.
	 */
	private class FollowRequestBody {
		@SerializedName("accountFollowId")
		String accountFollowId;
	}
}
