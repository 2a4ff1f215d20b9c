/*
 * Resets a password through an SMS code. The get-code button checks the phone field, starts a
 * 30-second lockout timer and posts a ResetPasswordMsgParam. Submit checks the two password fields
 * and posts a ResetPasswordParam with the phone, the code and the password passed through
 * MD5.GetMD5Code. Both replies are parsed as ResetPasswordRequestResult: status 1 means success,
 * and any other status shows msg as a toast. canGet and countDownTimer together stop the code
 * button from sending again until the timer ends or the SMS request fails.
 */
package android.yjy.connectall.function.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.function.login.model.ResetPasswordRequestResult;
import android.yjy.connectall.function.login.request.ResetPasswordMsgParam;
import android.yjy.connectall.function.login.request.ResetPasswordParam;
import android.yjy.connectall.util.MD5;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sylanor.netmodule.callback.CallBackListener;

public class ResetPasswordActivity extends Activity {

    Button getCode;

    Button submit;
    TextView loginText;

    EditText phone;
    EditText code;
    EditText password;
    EditText confirmPassword;


    Context mContext;
    JxlRequestUtil requestUtil;

    /**
     * Set to false when a code request starts. It returns to true only in the timer's onFinish,
     * which runs either after 30 seconds or when the request fails.
     */
    boolean canGet = true;
    /**
     * Runs for 30,000 ms with a tick every 1,000 ms and relabels the button on each tick.
     */
    CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) { // 根据毫秒倒计时调用onTick和onFinish方法

        @Override
        public void onTick(long millisUntilFinished) { // 开始调用
            // Shows whole seconds left, truncated: 12,800 ms left shows 12.
            getCode.setText(getString(R.string.get_code_in_second, (int) (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() { // 结束调用
            canGet = true;
            getCode.setText(R.string.get_code);
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestUtil = new JxlRequestUtil(this);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    private void initView(){


        ImageView back = (ImageView) findViewById(R.id.leftbtn);
        ImageView right = (ImageView) findViewById(R.id.rightbtn);
        TextView title = (TextView) findViewById(R.id.title);
        back.setImageResource(R.drawable.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before closing, using the phone field's window.
                hideKeyboard();
                finish();
            }
        });
        right.setVisibility(View.GONE);
        title.setText(R.string.reset_password);


        phone = (EditText) findViewById(R.id.phone_number_et);
        code = (EditText) findViewById(R.id.code_et);
        password = (EditText) findViewById(R.id.password_et);
        confirmPassword = (EditText) findViewById(R.id.confirm_password_et);
        getCode = (Button) findViewById(R.id.get_code_bt);
        submit = (Button) findViewById(R.id.submit);
        loginText = (TextView) findViewById(R.id.login_direct);

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen, which returns to whatever screen opened it.
                finish();
            }
        });

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestCaptcha();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void requestCaptcha() {
        // Only emptiness is checked here; the number's format is not.
        if (TextUtils.isEmpty(phone.getText().toString())){
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // While canGet is false, further taps do nothing and show no message.
        if (canGet){
            canGet = false;
            // The timer starts before the request, so the lockout counts from the tap, not from
            // the reply.
            countDownTimer.start();
            requestUtil.post(new CallBackListener<String>() {
                @Override
                public void onSuccessResponse(String response) {
                    Log.d("ResetPassword", response);
                    Gson gson = new Gson();
                    ResetPasswordRequestResult result;
                    try {
                        result = gson.fromJson(response, ResetPasswordRequestResult.class);
                    } catch (JsonSyntaxException e) { // 不是 JSON（如错误页），按请求失败处理
                        // A reply that is not JSON takes the same path as a network error, so the
                        // user sees the failure toast and the lockout is lifted.
                        onErrorResponse(new ParseError(e));
                        return;
                    }
                    if (result.status == 1){
                        Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_SHORT).show();
                    // cancel does not call onFinish, so it is called directly afterwards. That
                    // sets canGet back to true and restores the label, so the user can retry at
                    // once.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }, new ResetPasswordMsgParam(phone.getText().toString()));
        }
    }

    private void resetPassword(){
        // Only the password fields are checked locally; phone and code are sent as entered.
        if(TextUtils.isEmpty(password.getText().toString())){
            Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is an exact, case-sensitive string match.
        if (!password.getText().toString()
                .equals(confirmPassword.getText().toString())) {
            Toast.makeText(mContext, "密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.d("ResetPassword", response);
                Gson gson = new Gson();
                ResetPasswordRequestResult result;
                try {
                    result = gson.fromJson(response, ResetPasswordRequestResult.class);
                } catch (JsonSyntaxException e) { // 不是 JSON（如错误页），按请求失败处理
                    onErrorResponse(new ParseError(e));
                    return;
                }
                if (result.status == 1){
                    Toast.makeText(mContext, "密码重置成功", Toast.LENGTH_SHORT).show();
                    // Success closes the screen, and nothing else happens afterwards.
                    finish();
                } else {
                    Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "密码重置失败", Toast.LENGTH_SHORT).show();
            }
        }, new ResetPasswordParam(phone.getText().toString(),
                code.getText().toString(), MD5.GetMD5Code(password.getText().toString()) ));

    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The phone field's token identifies this window; the flags value 0 requests no special
        // hiding behaviour.
        imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops any pending tick from relabelling the button after the screen is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
