/*
 * Shows one text editor, filled from the "msg" extra, and returns the edited text to the activity
 * that started it. Callers open it through show, which uses startActivityForResult. The confirm
 * text and the system back key both return the text in a "msg" extra and finish. The header's back
 * icon finishes with no result data.
 */
package android.yjy.connectall.function.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.yjy.connectall.R;

import com.umeng.analytics.MobclickAgent;

public class MessageEditActivity extends Activity {

    public String message;
    public EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_edit);
        initHeader();
        editText = (EditText) findViewById(R.id.msg_edit);
        // The text is filled in and focused only when it is non-empty. Null or "" leaves the field
        // blank.
        String msg = getIntent().getStringExtra("msg");
        if(!TextUtils.isEmpty(msg)){
            editText.setText(msg);
            editText.requestFocus();
        }
    }

    private void initHeader(){
        ImageView leftButton = (ImageView) findViewById(R.id.leftbtn);
        leftButton.setImageResource(R.drawable.back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This exit sets no result, so the caller gets null data and keeps its old value.
                finish();
            }
        });
        findViewById(R.id.rightbtn).setVisibility(View.GONE);
        TextView rightTv = (TextView) findViewById(R.id.rightText);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.confirm);
        TextView titleTv = ((TextView) findViewById(R.id.title));
        titleTv.setText(R.string.edit);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("msg",editText.getText().toString());
                // Both exit paths pass code 0. MineEditActivity.onActivityResult checks only the
                // request code and whether data is present.
                setResult(0,intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("msg",editText.getText().toString());
        setResult(0,intent);
        finish();
    }

    /**
     * editCode returns as the caller's requestCode, which tells the caller which field was edited.
     */
    public static void show(Activity activity, int editCode,String msg){
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        intent.setClass(activity,MessageEditActivity.class);
        activity.startActivityForResult(intent, editCode);
    }
    //umeng
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MessageEditActivity.class.getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MessageEditActivity.class.getSimpleName()); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息．
        MobclickAgent.onPause(this);
    }
}
