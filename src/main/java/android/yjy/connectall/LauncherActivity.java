/*
 * Shows the launcher screen and decides where the user goes next. On a first launch it inflates a
 * four-image guide pager whose last page reveals a start button; on later launches it waits 1.5
 * seconds instead. Both paths end in checkPermission, which asks for the required runtime
 * permissions where the platform needs them and then calls toNextActivity. toNextActivity reads
 * the stored login id and, if valid, posts a card-info request for its uid. The response routes
 * the user to MainActivity or to LoginActivity. The permissionGranted flag gates that step, so
 * routing only happens after permissions are confirmed.
 */
package android.yjy.connectall;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.config.SpConfig;
import android.yjy.connectall.function.login.LoginActivity;
import android.yjy.connectall.function.mine.model.MineCardRequestResult;
import android.yjy.connectall.function.mine.request.MineRequestParam;
import android.yjy.connectall.util.PermissionUtil;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends Activity {
    /**
     * Pages of the guide pager, filled only by initViewPager; both the adapter and the page
     * listener read it, so its size sets the page count and which page is last.
     */
    List<View> viewList = new ArrayList<>();
    ViewPager viewPager;
    /**
     * Start button of the guide; the page listener shows it only on the last page and hides it on
     * every other page.
     */
    View startView;
    private JxlRequestUtil requestUtil;
    /**
     * Set to true just before each toNextActivity call; toNextActivity does nothing while it is
     * false.
     */
    boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luncher);
        requestUtil = new JxlRequestUtil(this);
        // On a first launch the user must tap the start button to move on; otherwise the
        // permission check runs by itself after a 1500 ms delay.
        boolean firstLaunch = SpConfig.isFirstLaunch(this);
        if (firstLaunch) {
            initViewPager();
        }else{
            // The Handler is created here on the main thread, so the delayed check runs on the UI
            // thread and the launcher layout stays on screen for 1.5 seconds first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermission();
                }
            },1500);
        }
    }

    private void checkPermission() {
        // Below API 23 (M) permissions are granted at install time, so the flow goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.isPermissionsGranted(this, PermissionUtil.REQUIRED_PERMISSIONS)){
                permissionGranted = true;
                toNextActivity();
            }else {
                // The request is asynchronous: the flow continues in onRequestPermissionsResult,
                // not here.
                PermissionUtil.requirePermissions(this, PermissionUtil.REQUIRED_PERMISSIONS, PermissionUtil.REQUEST_CODE);
            }
        }else{
            permissionGranted = true;
            toNextActivity();
        }
    }

    private void initViewPager() {
        startView = findViewById(R.id.start_button);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
        ViewStub viewStub = (ViewStub) findViewById(R.id.pager_stub);
        // Inflating the stub puts its layout into the hierarchy; the pager is looked up only
        // afterwards.
        viewStub.inflate();
        viewPager = (ViewPager) findViewById(R.id.launcher_pager);
        // Four full-screen pages; FIT_XY stretches each image to fill the page without keeping its
        // aspect ratio.
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView2 = new ImageView(this);
        imageView2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView3 = new ImageView(this);
        imageView3.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView4 = new ImageView(this);
        imageView4.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView.setImageResource(R.drawable.f1);
        imageView2.setImageResource(R.drawable.f2);
        imageView3.setImageResource(R.drawable.f3);
        imageView4.setImageResource(R.drawable.f4);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView4.setScaleType(ImageView.ScaleType.FIT_XY);

        viewList.add(imageView);
        viewList.add(imageView2);
        viewList.add(imageView3);
        viewList.add(imageView4);
        viewPager.setAdapter(new ImagePageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v("start", "page selected:" + position);
                // With four pages the last index is 3: selecting page 3 shows the button with an
                // 800 ms fade-in, and any other page sets it to GONE. Visibility before the first
                // selection comes from the layout.
                if (position == viewList.size() - 1) {
                    startView.setVisibility(View.VISIBLE);
                    AlphaAnimation aa = new AlphaAnimation(0, 1);
                    aa.setDuration(800);
                    startView.startAnimation(aa);
                } else {
                    startView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void toNextActivity() {
        if (permissionGranted) {
            String login_id = SpConfig.getLoginId(this);
            if (!TextUtils.isEmpty(login_id)){
                // The id must look like "<uid>_<rest>". For example, "12345_abc" gives uid 12345.
                // "abc_def" throws NumberFormatException, and "12345" or "1_2_3" fail the two-part
                // check; both cases show an error toast and go to login. An empty id goes to login
                // without a toast.
                String[] split = login_id.split("_");
                if (split != null && split.length == 2) {
                    try{
                        long uid = Long.parseLong(split[0]);
                        initMineInfo(uid);

                    }catch (NumberFormatException e){
                        Toast.makeText(getApplicationContext(),R.string.login_error_localerror,Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        go2Login();
                    }

                }else{
                    Toast.makeText(getApplicationContext(),R.string.login_error_localerror,Toast.LENGTH_LONG).show();
                    go2Login();
                }

            }else{
                go2Login();
            }
        }
    }

    private void go2Main(){
        MainActivity.show(this);
        // Finishing means Back from the next screen does not return to the launcher.
        finish();
    }

    private void go2Login(){
        LoginActivity.show(this);
        // The transition override must follow the startActivity done inside show to apply to it.
        overridePendingTransition(R.anim.in, R.anim.out);
        finish();
    }


    /**
     * Every outcome leaves this activity. A status of -101 is checked before info, so it sends the
     * user to login even if info is present. A response with info stores the card info app-wide
     * and opens the main screen. Anything else, including a body that Gson parses to null, shows a
     * contact error and goes to login. Parse failures and network errors also go to login, each
     * with its own toast.
     */
    private void initMineInfo(long uid) {
        CallBackListener<String> listener = new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.v("mine", "success:" + response);
                try{
                    Gson gson = new Gson();
                    MineCardRequestResult result = gson.fromJson(response,MineCardRequestResult.class);
                    if (result != null && result.status == -101) {
                        Toast.makeText(getApplicationContext(),R.string.login_error_localerror,Toast.LENGTH_LONG).show();
                        go2Login();
                    }else if (result != null && result.info != null) {
                        MApplication.setmCardInfo(result.info);
                        go2Main();
                    }else{
                        Toast.makeText(getApplicationContext(),R.string.login_error_contacterror,Toast.LENGTH_LONG).show();
                        go2Login();
                    }
                } catch (JsonParseException e) {
                    Toast.makeText(getApplicationContext(),R.string.login_error_jsonerror,Toast.LENGTH_LONG).show();
                    go2Login();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),R.string.login_error_neterror,Toast.LENGTH_LONG).show();
                go2Login();
            }
        };
        requestUtil.post(listener,new MineRequestParam(uid));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and result arrays are not inspected; all required permissions are
        // simply checked again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.isPermissionsGranted(this, PermissionUtil.REQUIRED_PERMISSIONS)) {
            permissionGranted = true;
            toNextActivity();
        } else {
            // On denial the screen stays with a toast. On a first launch the start button can run
            // the check again; on later launches nothing in this class retries.
            permissionGranted = false;
            Toast.makeText(this, R.string.login_error_permissionerror, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serves the prebuilt views from viewList. instantiateItem adds a view and returns that same
     * view as the page key, so isViewFromObject is an identity check. destroyItem removes that
     * view by position, so views are reused rather than rebuilt.
     */
    class ImagePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(viewList.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause, paired with the session resume and pause
        // calls.
        MobclickAgent.onPageStart(LauncherActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LauncherActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

}
