/*
 * Edits the user's card and posts it to the server. The card comes from the "mCard" extra and each
 * field gets its own row. Name, company, job and brand are text fields read back only when saving.
 * Sex, phone visibility, region, brand and detail go straight into mCardInfo once picked. They are
 * picked through a dialog, a switch, a province/city/district wheel picker or MessageEditActivity.
 * The picker uses the lists that initProvinceDatas fills. A successful save stores the card in
 * MApplication and closes the screen.
 */
package android.yjy.connectall.function.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Card;
import android.yjy.connectall.function.mine.base.BaseCityChooseActivity;
import android.yjy.connectall.function.mine.dialog.SexChooseDialog;
import android.yjy.connectall.function.mine.request.SaveRequestParam;
import android.yjy.connectall.view.WiperSwitch;
import android.yjy.connectall.view.widget.OnWheelChangedListener;
import android.yjy.connectall.view.widget.WheelView;
import android.yjy.connectall.view.widget.adapters.ArrayWheelAdapter;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

/**
 * The activity listens to all three wheels itself. onChanged tells them apart by comparing the
 * wheel reference.
 */
public class MineEditActivity extends BaseCityChooseActivity implements OnWheelChangedListener {

    /**
     * Working card shared by every row listener, the wheel picker and the save request. Many
     * choices are written here before save.
     */
    private Card mCardInfo;
    private WiperSwitch wiperSwitch;
    private EditText nameEditTextView;
    private TextView sexTextView;
    private TextView phoneTextView;
    private EditText companyEditTextView;
    private EditText jobEditTextView;
    private EditText brandEditTextView;
    private View saveBtn;
    private ImageView leftBtn;
    /**
     * Created only after the card passes the null check. Used only by saveCardInfo.
     */
    private JxlRequestUtil requestUtil;

    //area select
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private View mBtnConfirm;
    private View mBtnCancel;
    /**
     * Overlay holding the three wheels. Its visibility decides what the back key does.
     */
    private View cityLayout;

    /**
     * Request codes for MessageEditActivity. onActivityResult uses them to send the returned text
     * to brand or to detail.
     */
    private static final int BRAND_EDIT_CODE = 1001;
    private static final int DETAIL_EDIT_CODE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_edit);
        mCardInfo = (Card) getIntent().getSerializableExtra("mCard");
        // Without a card no row can be filled, so the screen toasts and returns before touching
        // any view.
        if (mCardInfo == null) {
            Toast.makeText(this, R.string.error_data_exception, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        requestUtil = new JxlRequestUtil(this);
        initHeader();
        nameEditTextView = initEditItem(R.id.name, R.string.edit_name, mCardInfo.user_info.name);
        initSexLayout();
        initPhoneLayout();
        companyEditTextView = initEditItem(R.id.company, R.string.edit_company, mCardInfo.user_info.company);
        jobEditTextView = initEditItem(R.id.job, R.string.edit_job, mCardInfo.user_info.job);
        brandEditTextView = initEditItem(R.id.brand, R.string.edit_brand, mCardInfo.user_info.brand);
        initRegionLayout();
        initBrandLayout();
        initDetailLayout();
        // Sets cityLayout and the wheels. The region row only uses them on a later tap, so running
        // after initRegionLayout is enough.
        initCityLayout();
        initSaveLayout();
    }

    private void initSaveLayout() {
        saveBtn = findViewById(R.id.edit_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCardInfo();
            }
        });
    }

    private void initDetailLayout() {
        // The row shows project_info.brief, but the editor opens with project_info.detail.
        // onActivityResult sets both to the returned text, so they match after an edit.
        initEditBigItem(R.id.detail, R.string.edit_detail, mCardInfo.project_info.brief, R.string.edit_add_detail, DETAIL_EDIT_CODE);
    }

    private void initBrandLayout() {
        // This row and brandEditTextView both start from user_info.brand. saveCardInfo takes brand
        // from brandEditTextView, so an editor result is written into it too.
        initEditBigItem(R.id.brief, R.string.edit_brief, mCardInfo.user_info.brand, R.string.edit_add_brief, BRAND_EDIT_CODE);
    }

    private void initRegionLayout() {
        initRegionEditItem(R.id.region, R.string.edit_region, mCardInfo.user_info.region);
    }

    private void initPhoneLayout() {
        View nameL = findViewById(R.id.phone);
        TextView titleTv = ((TextView) nameL.findViewById(R.id.title));
        phoneTextView = ((TextView) nameL.findViewById(R.id.msg));
        View arrowView = nameL.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);
        wiperSwitch = ((WiperSwitch) nameL.findViewById(R.id.switcher));
        wiperSwitch.setVisibility(View.VISIBLE);
        // Only show_flag 1 turns the switch on. Any other value, 0 included, leaves it off.
        if(mCardInfo.user_info.show_flag==1) {
            wiperSwitch.setChecked(true);
        }else{
            wiperSwitch.setChecked(false);
        }
        wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Each toggle writes 1 or 0 into the card at once. It reaches the server only
                // through saveCardInfo.
                if(checkState){
                    mCardInfo.user_info.show_flag = 1;
                }else{
                    mCardInfo.user_info.show_flag = 0;
                }
            }
        });
        titleTv.setText(R.string.edit_phone);
        // Phone is shown read-only here, but saveCardInfo still rejects an empty value.
        phoneTextView.setText(mCardInfo.user_info.phone);
    }

    private void initSexLayout() {
        // Sex 1 shows the man label. Every other value shows the woman label. This runs again
        // after a dialog pick, so it looks up the row again and replaces its click listener.
        sexTextView = initSexEditItem(R.id.sex, R.string.edit_sex,
                mCardInfo.user_info.sex == 1 ? getString(R.string.sex_man) : getString(R.string.sex_woman));
    }

    /**
     * Returns the row's EditText so the caller can keep it. These fields are read only when
     * saving.
     */
    private EditText initEditItem(int editR, int titleR, String msg) {
        View nameL = findViewById(editR);
        TextView titleTv = ((TextView) nameL.findViewById(R.id.title));
        EditText msgTv = ((EditText) nameL.findViewById(R.id.msg));
        titleTv.setText(titleR);
        msgTv.setText(msg);
        return msgTv;
    }

    /**
     * Runs again after the picker confirms, to show the new region string.
     */
    private void initRegionEditItem(int editR, int titleR, String msg) {
        View nameL = findViewById(editR);
        TextView titleTv = ((TextView) nameL.findViewById(R.id.title));
        TextView msgTv = ((TextView) nameL.findViewById(R.id.msg));
        titleTv.setText(titleR);
        msgTv.setText(msg);
        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityLayout();
            }
        });
    }

    /**
     * Unlike initEditItem, the text is not editable. Tapping it opens the sex dialog instead.
     */
    private TextView initSexEditItem(int editR, int titleR, String msg) {
        View nameL = findViewById(editR);
        TextView titleTv = ((TextView) nameL.findViewById(R.id.title));
        TextView msgTv = ((TextView) nameL.findViewById(R.id.msg));
        titleTv.setText(titleR);
        msgTv.setText(msg);
        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexDialog();
            }
        });
        return msgTv;
    }

    private void showSexDialog() {
        SexChooseDialog sexDialog = new SexChooseDialog(this);
        Window dialogWindow = sexDialog.getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // Centres the dialog and stretches it to the full display width.
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        sexDialog.show();
        // A pick writes the new sex into the card and rebuilds the row label.
        sexDialog.setOnSexChangeListener(new SexChooseDialog.OnSexChangeListener() {
            @Override
            public void onSexChanged(int sex) {
                mCardInfo.user_info.sex = sex;
                initSexLayout();
            }
        });
    }

    private void initEditBigItem(int editR, int titleR, String msg, int defaultR, final int editCode) {
        View nameL = findViewById(editR);
        TextView titleTv = ((TextView) nameL.findViewById(R.id.title));
        TextView msgTv = ((TextView) nameL.findViewById(R.id.msg));
        View arrowView = nameL.findViewById(R.id.arrow);
        titleTv.setText(titleR);
        // An empty value shows the placeholder defaultR. For example, an empty brand shows
        // edit_add_brief.
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        } else {
            msgTv.setText(defaultR);
        }
        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code picks which card value the editor opens with.
                if (editCode == BRAND_EDIT_CODE) {
                    MessageEditActivity.show(MineEditActivity.this, editCode, mCardInfo.user_info.brand);
                } else if (editCode == DETAIL_EDIT_CODE) {
                    MessageEditActivity.show(MineEditActivity.this, editCode, mCardInfo.project_info.detail);
                }
            }
        });
    }

    private void initHeader() {
        leftBtn = (ImageView) findViewById(R.id.leftbtn);
        leftBtn.setImageResource(R.drawable.back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rightbtn).setVisibility(View.GONE);
        TextView titleTv = ((TextView) findViewById(R.id.title));
        titleTv.setText(R.string.edit_title);
    }

    public static void show(Context context, Card card) {
        Intent intent = new Intent();
        intent.setClass(context, MineEditActivity.class);
        intent.putExtra("mCard", card);
        context.startActivity(intent);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes cascade down: a province change rebuilds the city and district wheels, and a
        // city change rebuilds districts. A district change only records its name and zip code.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // newValue indexes the current city's district list. For example, 2 picks its third
            // district.
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
    }

    /**
     * initialize the wheel view.
     */
    private void initCityLayout() {
        Log.v("edit", "initCityWheel");
        cityLayout = findViewById(R.id.city_layout);
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mBtnConfirm = findViewById(R.id.confirm);
        mBtnCancel = findViewById(R.id.cancel);
        setUpListener();
        setUpData();
    }

    private void setUpData() {
        Log.v("edit", "setUpData");
        // Fills mProvinceDatas and the city and district maps that the wheels read.
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // set the visible show number
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // The second call rebuilds the district wheel again for the same first city.
        updateCities();
        updateAreas();
    }

    //show the city select layout
    private void showCityLayout() {
        cityLayout.setVisibility(View.VISIBLE);
    }

    private void dismissCityLayout() {
        cityLayout.setVisibility(View.GONE);
    }

    /**
     * add listener
     */
    private void setUpListener() {
        Log.v("edit", "setUpListener");
        // add change-listener when wheel on scrolled.
        mViewProvince.addChangingListener(this);

        mViewCity.addChangingListener(this);

        mViewDistrict.addChangingListener(this);

        // Tapping the overlay background closes it without changing the region.
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCityLayout();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For province "P", city "C" and district "D" this stores "P C,D", then redraws
                // the row.
                mCardInfo.user_info.region = mCurrentProviceName+" "+mCurrentCityName+","+mCurrentDistrictName;
                initRegionLayout();
                dismissCityLayout();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCityLayout();
            }
        });

    }

    /**
     * update districts
     */
    private void updateAreas() {
        Log.v("edit", "updateAreas");
        // Uses mCurrentProviceName, so updateCities must set the province first.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        // A city without districts gets one blank item, so the wheel never gets a null array.
        if (areas == null) {
            areas = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        // Starts the district wheel at its first item for the new city.
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * update cities
     */
    private void updateCities() {
        Log.v("edit", "updateCities");
        int pCurrent = mViewProvince.getCurrentItem();
        // The wheel's index maps straight onto mProvinceDatas, since that array feeds the wheel's
        // adapter.
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Reset to 0 so updateAreas reads the first city of the new province.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    @Override
    public void onBackPressed() {
        // The first back closes an open picker. Otherwise the user is asked before leaving.
        if (cityLayout.getVisibility() == View.VISIBLE) {
            dismissCityLayout();
        } else {
            showSaveDialog();
        }
    }

    private void showSaveDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.edit_back_title);
        builder.setPositiveButton(R.string.edit_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaving drops typed text that was never saved. Choices already written into
                // mCardInfo stay in that object.
                finish();
            }
        });
        builder.setNegativeButton(R.string.edit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is null when the editor was closed by its back icon, so nothing changes. resultCode
        // is not checked.
        if (data != null) {
            String msg = data.getStringExtra("msg");
            if (requestCode == BRAND_EDIT_CODE) {
                mCardInfo.user_info.brand = msg;
                brandEditTextView.setText(msg);
                // Redraws the brief row from the new brand, or shows its placeholder if the text
                // is empty.
                initBrandLayout();
            } else if (requestCode == DETAIL_EDIT_CODE) {
                mCardInfo.project_info.detail = msg;
                // Detail and brief get the same text, keeping the displayed row in step with what
                // the editor opens with.
                mCardInfo.project_info.brief = msg;
                initDetailLayout();
            }
            Log.v("edit", "onActivityResult requestCode:" + requestCode + "editMsg:" + data.getStringExtra("msg"));
        }
    }

    private void saveCardInfo() {
        //info check
        String name = nameEditTextView.getText().toString();
        // Name is checked before phone. The first empty one shows its toast and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.edit_name_null, Toast.LENGTH_LONG).show();
        } else {
            String phone = phoneTextView.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, R.string.edit_phone_null, Toast.LENGTH_LONG).show();
            } else {
                String company = companyEditTextView.getText().toString();
                String job = jobEditTextView.getText().toString();
                // Brand is read from the text field. A result from the editor has already been
                // copied there.
                String brand = brandEditTextView.getText().toString();
                Log.v("edit", "save card info");

                mCardInfo.user_info.name = name;
                mCardInfo.user_info.phone = phone;
                mCardInfo.user_info.company = company;
                mCardInfo.user_info.job = job;
                mCardInfo.user_info.brand = brand;

                // The request is built only after every text field has been copied into mCardInfo.
                requestUtil.post(new CallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String s) {
                        Log.v("save","success:"+s);
                        // On success the card becomes the app-wide one before the screen closes.
                        MApplication.setmCardInfo(mCardInfo);
                        Toast.makeText(MineEditActivity.this, R.string.save_success,Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.v("save", "error:" + volleyError.toString());
                        // On error the screen stays open with all edits in place, so saving can be
                        // tried again.
                        Toast.makeText(MineEditActivity.this, R.string.save_error,Toast.LENGTH_LONG).show();
                    }
                }, new SaveRequestParam(mCardInfo));
            }
        }

    }
    //umeng
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MineEditActivity.class.getSimpleName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MineEditActivity.class.getSimpleName()); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息．
        MobclickAgent.onPause(this);
    }
}
