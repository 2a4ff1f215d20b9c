/*
 * Login screen: it checks that both fields are filled, then posts a LoginRequestParam through
 * JxlRequestUtil with the password passed through MD5.GetMD5Code. A reply with status 1 and a
 * non-empty login_id stores the id and any card info, opens MainActivity and finishes this screen.
 * The activity also sets itself as RegisterActivity's static listener, so a successful
 * registration finishes it too. The password field's right icon toggles masking, and a global
 * layout listener keeps the login button in view while the soft keyboard is open.
 */
package android.yjy.connectall.function.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.MainActivity;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Card;
import android.yjy.connectall.config.SpConfig;
import android.yjy.connectall.function.login.model.LoginRequestResult;
import android.yjy.connectall.function.login.request.LoginRequestParam;
import android.yjy.connectall.util.MD5;
import android.yjy.connectall.view.ClearEditText;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

public class LoginActivity extends Activity implements RegisterActivity.OnRegisterListener {

	private Context mContext;
	private TextView loginRegister, resetPass;
	private Button loginBtn;
	private ClearEditText userEdt, passEdt;
	private ScrollView root;
	private JxlRequestUtil requestUtil;
	/**
	 * True while the password is masked; it flips on each tap of the right icon.
	 */
	private boolean isHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_login);
		requestUtil = new JxlRequestUtil(this);
		initView();
		// The listener field is static, so whichever LoginActivity set it last is the one finished
		// after registration.
		RegisterActivity.setOnRegisterListener(this);
	}

	private void initView() {
		root = (ScrollView) findViewById(R.id.main_scroll_view);
		// This is only a starting offset; the global layout listener below sets the scroll again
		// each time it runs.
		root.scrollTo(0, 200);
		userEdt = (ClearEditText) findViewById(R.id.login_username);
		passEdt = (ClearEditText) findViewById(R.id.login_password);
		loginRegister = (TextView) findViewById(R.id.login_register);
		loginRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set again each time: RegisterActivity clears it when it is destroyed
				RegisterActivity.setOnRegisterListener(LoginActivity.this);
				RegisterActivity.show(LoginActivity.this);
			}
		});
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		passEdt.setOnIconClickListener(new ClearEditText.OnIconClickListener() {
			@Override
			public void onRightClick() {
				// HideReturnsTransformationMethod shows plain text, while
				// PasswordTransformationMethod masks it.
				if (isHidden) {
					passEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				isHidden = !isHidden;
				passEdt.postInvalidate();
				// Moves the cursor to the end of the text after the switch.
				CharSequence charSequence = passEdt.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

		resetPass = (TextView) findViewById(R.id.login_forget);
		resetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ResetPasswordActivity.class);
				startActivity(intent);
			}
		});

		passEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
				}
				// Returning false leaves the event unconsumed, so the default editor action
				// handling still runs after login().
				return false;
			}
		});

		// Scroll the login button above the soft keyboard when it is shown
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				// This is how much of the root view lies below the visible frame; e.g. a root
				// height of 1920 and rect.bottom 1100 give 820, which counts as the keyboard being
				// open, while 50 or less counts as closed.
				int height = root.getRootView().getHeight() - rect.bottom;
				if (height > 50) {
					int[] locations = new int[2];
					loginBtn.getLocationInWindow(locations);
					// This is the button's bottom edge past the visible bottom; e.g. top 1300,
					// height 120 and rect.bottom 1100 give scrollTo(0, 320).
					int location = locations[1] + loginBtn.getHeight() - rect.bottom;
					root.scrollTo(0, location);
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}

	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void login() {
		String userName = userEdt.getText().toString();
		String passWord = passEdt.getText().toString();
		// The username is checked first, and only the first empty field shakes and toasts; no
		// request is sent unless both are non-empty.
		if (TextUtils.isEmpty(userName)) {
			userEdt.setShakeAnimation();
			Toast.makeText(this, R.string.login_username_null, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passWord)) {
			passEdt.setShakeAnimation();
			Toast.makeText(this, R.string.login_password_null, Toast.LENGTH_SHORT).show();
		} else {
			// Only the output of MD5.GetMD5Code is passed on, never the raw field text.
			sendLoginRequest(userName,MD5.GetMD5Code(passWord));
		}
	}

	private void sendLoginRequest(String userName,String passWord ) {
		Log.v("login","userName:" + userName);
		requestUtil.post(new CallBackListener<String>() {
			@Override
			public void onSuccessResponse(String response) {
				Gson gson = new Gson();
				Log.v("login","loginSuccess:" + response);
				LoginRequestResult result;
				try {
					result = gson.fromJson(response, LoginRequestResult.class);
				} catch (JsonSyntaxException e) { // 不是 JSON（如错误页），按请求失败处理
					// A parse failure goes through the same path as a network error, so the user
					// sees the same toast.
					onErrorResponse(new ParseError(e));
					return;
				}
				// Status 1 means success; any other status shows the server's msg.
				if (result.status == 1) {
					String loginId = result.info.login_id;
					if (TextUtils.isEmpty(loginId)) {
						Toast.makeText(mContext, R.string.login_iderror, Toast.LENGTH_SHORT).show();
					} else {
						// Card info is replaced only when user_info is present; otherwise whatever
						// MApplication already holds stays as it is.
						if (result.info.user_info != null) {
							MApplication.setmCardInfo(new Card(result.info.user_info, result.info.project_info,
									result.info.collection_status, result.info.connections_list));
						}
						SpConfig.setLoginId(mContext,loginId);
						if (SpConfig.isFirstLaunch(mContext)) {
							SpConfig.setIsFirstLaunch(mContext, false);
						}
						MainActivity.show(mContext);
						// Finishing after MainActivity starts keeps the login screen out of the
						// back stack.
						finish();
					}
				} else {
					Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.v("login","error:" + error.toString());
				// Every failure, parse errors included, shows the same fixed string; the error
				// detail goes only to the log.
				Toast.makeText(mContext, R.string.login_error_neterror, Toast.LENGTH_SHORT).show();
			}
		},new LoginRequestParam(userName,passWord));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and is ended in onPause, so each visible period is counted
		// once.
		MobclickAgent.onPageStart(LoginActivity.class.getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LoginActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRegisterSuccess() {
		// Called by RegisterActivity after it has already started MainActivity, so this only
		// closes the login screen.
		finish();
	}
}
