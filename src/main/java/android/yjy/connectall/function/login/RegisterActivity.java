/*
 * Registration form: it requires a party choice, an 11-character phone number, a non-empty
 * password and a matching confirmation, checking them in that order. It then posts a
 * RegisterRequestParam with the password passed through MD5.GetMD5Code, along with the unchecked
 * name, company, project and position fields. On status 1 it stores login_id, clears the
 * first-launch flag, opens MainActivity, notifies the static OnRegisterListener and finishes;
 * other statuses toast the server's msg. The listener is static, is set through
 * setOnRegisterListener and is cleared in onDestroy, so a caller must set it before each show.
 */
package android.yjy.connectall.function.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.config.SpConfig;
import android.yjy.connectall.function.login.model.LoginRequestResult;
import android.yjy.connectall.function.login.request.RegisterRequestParam;
import android.yjy.connectall.util.MD5;
import android.yjy.connectall.view.ClearEditText;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

public class RegisterActivity extends Activity {

		ClearEditText phoneNumberEt;
		ClearEditText passwordEt;
		ClearEditText confirmPasswordEt;
		ClearEditText nameEt;
		ClearEditText companyEt;
		ClearEditText projectNameEt;
		ClearEditText positionEt;
		RadioGroup partyGroup;
		Button registerBt;
		Context mContext;
		JxlRequestUtil requestUtil;
		/**
		 * -1 means no party has been picked yet; register refuses to go on until the radio
		 * listener sets it to 1, 2 or 3.
		 */
		int partyInt = -1;
		/**
		 * Static so LoginActivity can set it before this activity exists; one value is shared by
		 * every instance.
		 */
		static OnRegisterListener onRegisterListener;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(R.layout.activity_register);
			requestUtil = new JxlRequestUtil(this);
			initView();
		}

		private void initView() {
			initHeaderView();
			partyGroup = (RadioGroup) findViewById(R.id.party_button_group);
			phoneNumberEt = (ClearEditText) findViewById(R.id.phone_number_et);
			passwordEt = (ClearEditText) findViewById(R.id.password_et);
			confirmPasswordEt = (ClearEditText) findViewById(R.id.confirm_password_et);
			nameEt = (ClearEditText) findViewById(R.id.name_et);
			companyEt = (ClearEditText) findViewById(R.id.company_et);
			projectNameEt = (ClearEditText) findViewById(R.id.project_et);
			positionEt = (ClearEditText) findViewById(R.id.position_et);
			registerBt = (Button) findViewById(R.id.register_button);

			partyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int i) {
					// Any other id, such as the -1 sent when the group's check is cleared, leaves
					// the previous partyInt in place.
					switch (i) {
					case R.id.party_a:
						partyInt = 1;
						break;
					case R.id.party_b:
						partyInt = 2;
						break;
					case R.id.party_c:
						partyInt = 3;
						break;
					}

				}
			});

			registerBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					register();
				}
			});

		}

		/**
		 * 头部view布局
		 */
		private void initHeaderView() {
			ImageView back = (ImageView) findViewById(R.id.leftbtn);
			TextView title = (TextView) findViewById(R.id.title);
			ImageView rightButton = (ImageView) findViewById(R.id.rightbtn);
			back.setImageResource(R.drawable.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			title.setText(R.string.register);
			// The header shows only the back button and the title.
			rightButton.setVisibility(View.GONE);
		}

		/**
		 * 注册
		 */
		private void register() {
			String phoneNumber = phoneNumberEt.getText().toString();
			String password = passwordEt.getText().toString();
			String confirmPassword = confirmPasswordEt.getText().toString();
			// Only the first failing check toasts; e.g. phone "1380013800" passes the empty check
			// but has length 10, so it gets phone_int_invalidate. The length check counts
			// characters, not digits.
			if (partyInt == -1) {
				Toast.makeText(this, R.string.party_int_not_set, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(this, R.string.phone_int_not_set, Toast.LENGTH_SHORT).show();
			} else if (phoneNumber.length() != 11) {
				Toast.makeText(this, R.string.phone_int_invalidate, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.password_int_not_set, Toast.LENGTH_SHORT).show();
			} else if (!confirmPassword.equals(password)) {
				Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
				passwordEt.setSelected(true);
			} else {
				// These four fields are not checked, so empty strings are sent as they are.
				String username = nameEt.getText().toString();
				String productname = projectNameEt.getText().toString();
				String companyname = companyEt.getText().toString();
				String title = positionEt.getText().toString();
				sendRegisterRequest(phoneNumber, MD5.GetMD5Code(password), username, companyname, productname, title, partyInt);
			}
		}

		/**
		 * 发起注册请求
		 */
		private void sendRegisterRequest(String phone, String password, String username, String companyname, String productname, String title, int partyInt) {
			RegisterRequestParam param = new RegisterRequestParam(phone,password,username,companyname, productname, title,partyInt);
			requestUtil.post(new CallBackListener<String>() {
				@Override
				public void onSuccessResponse(String response) {
					Log.d("RegisterActivity", response);
					Gson gson = new Gson();
					LoginRequestResult result;
					try {
						result = gson.fromJson(response, LoginRequestResult.class);
					} catch (JsonSyntaxException e) { // 不是 JSON（如错误页），按请求失败处理
						onErrorResponse(new ParseError(e));
						return;
					}
					// On success the login_id is stored as returned, and the first-launch flag is
					// set false whatever its earlier value.
					if(result.status == 1){
						String loginId = result.info.login_id;
						SpConfig.setLoginId(RegisterActivity.this,loginId);
						SpConfig.setIsFirstLaunch(RegisterActivity.this,false);
						MainActivity.show(mContext);
						// Null when no LoginActivity has set it, or after onDestroy has cleared
						// it; MainActivity is started before this call either way.
						if(onRegisterListener != null){
							onRegisterListener.onRegisterSuccess();
						}
						finish();
					}else{
						Toast.makeText(mContext,result.msg,Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Shows the error's own message rather than a fixed string resource.
					Toast.makeText(mContext,error.getMessage(),Toast.LENGTH_SHORT).show();
				}
			},param);
		}

		public static void show(Context context) {
			Intent intent = new Intent(context, RegisterActivity.class);
			// No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity.
			context.startActivity(intent);
		}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and is ended in onPause.
		MobclickAgent.onPageStart(RegisterActivity.class.getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(RegisterActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

    public static void setOnRegisterListener(OnRegisterListener listener){
		// Replaces any earlier listener; only one is held at a time.
		onRegisterListener =  listener;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the listener here means it must be set again before the next show for the
		// callback to fire.
		onRegisterListener = null;
	}

	/**
	 * Package-private, so only code in this package, such as LoginActivity, can implement it.
	 */
	interface OnRegisterListener{
		void onRegisterSuccess();
	}
}
