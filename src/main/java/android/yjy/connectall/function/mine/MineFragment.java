/*
 * Business-card page that shows either the user's own card (isMine) or someone else's.
 * onCreateView binds the views, sets up the header and buttons for the mode and calls loadCard.
 * loadCard posts the uid, parses a MineCardRequestResult, stores the card, publishes it app-wide
 * for the own card, fills the views and tells the listener. On the own card, tapping the head
 * opens an image picker. The picked image is decoded, compressed to JPEG and uploaded, and a
 * success reloads the card. onResume reloads the own card so edits made elsewhere appear.
 */
package android.yjy.connectall.function.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Card;
import android.yjy.connectall.bean.MyRelationPeople;
import android.yjy.connectall.function.contact.ContactMapActivity;
import android.yjy.connectall.function.mine.model.MineCardRequestResult;
import android.yjy.connectall.function.mine.request.IconRequestParam;
import android.yjy.connectall.function.mine.request.MineRequestParam;
import android.yjy.connectall.share.ShareListener;
import android.yjy.connectall.share.ShareUtils;
import android.yjy.connectall.util.IconLoader;
import android.yjy.connectall.view.SixImageLinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 名片页：isMine 为 true 时是我的名片（编辑、分享、换头像），否则是别人的名片
 */
public class MineFragment extends Fragment {

    private static final String TAG = "mine";
    /**
     * Request code that lets onActivityResult recognise the head-picker result.
     */
    private static final int PICK_HEAD_CODE = 2001;

    private long uid;
    private boolean isMine;
    /**
     * Optional; it receives the full parse result after each successful card load.
     */
    private UserInfoListener userInfoListener;

    private JxlRequestUtil requestUtil;
    private Card mCard;

    private ImageView headView;
    private TextView nameView;
    private TextView jobView;
    private TextView companyView;
    private TextView phoneView;
    private TextView regionView;
    private TextView brandView;
    private TextView briefView;
    private SixImageLinearLayout relationHeads;

    public static MineFragment newInstance(long uid, boolean isMine) {
        MineFragment fragment = new MineFragment();
        // Both values are set on the instance before the view exists, because initHeader and
        // onCreateView read them.
        fragment.uid = uid;
        fragment.isMine = isMine;
        return fragment;
    }

    public void setUserInfoListener(UserInfoListener listener) {
        this.userInfoListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it already exists when onCreateView calls loadCard.
        requestUtil = new JxlRequestUtil(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout attributes of the XML are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initHeader(view);
        headView = (ImageView) view.findViewById(R.id.mine_head);
        nameView = (TextView) view.findViewById(R.id.mine_name);
        jobView = (TextView) view.findViewById(R.id.mine_job);
        companyView = (TextView) view.findViewById(R.id.mine_company);
        phoneView = (TextView) view.findViewById(R.id.mine_phone);
        regionView = (TextView) view.findViewById(R.id.mine_region);
        brandView = (TextView) view.findViewById(R.id.mine_brand);
        briefView = (TextView) view.findViewById(R.id.mine_brief);
        relationHeads = (SixImageLinearLayout) view.findViewById(R.id.mine_relation_heads);

        view.findViewById(R.id.mine_relation_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactMapActivity.class);
                // The uid is sent as a long extra.
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });

        if (isMine) {
            View editBtn = view.findViewById(R.id.mine_edit);
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing does nothing until a card load has succeeded and set mCard.
                    if (mCard != null) {
                        MineEditActivity.show(getActivity(), mCard);
                    }
                }
            });
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // Because the fragment starts the request, the result is delivered to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, PICK_HEAD_CODE);
                }
            });
        }
        loadCard();
        return view;
    }

    private void initHeader(View view) {
        ImageView leftBtn = (ImageView) view.findViewById(R.id.leftbtn);
        ImageView rightBtn = (ImageView) view.findViewById(R.id.rightbtn);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        // The right text view is hidden in both modes.
        view.findViewById(R.id.rightText).setVisibility(View.GONE);
        if (isMine) {
            leftBtn.setVisibility(View.GONE);
            titleTv.setText(R.string.mine_title);
            rightBtn.setImageResource(R.drawable.share);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareJXLUserPage(getActivity(), new ShareListener(getActivity()));
                }
            });
        } else {
            titleTv.setText(R.string.mine_card_title);
            leftBtn.setImageResource(R.drawable.back);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            rightBtn.setVisibility(View.GONE);
        }
    }

    private void loadCard() {
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.v(TAG, "card load success:" + response);
                MineCardRequestResult result = new Gson().fromJson(response, MineCardRequestResult.class);
                // A load counts only when status is 1 and info is present. getView() == null means
                // the response arrived after the view was destroyed, so no views are touched.
                if (result == null || result.status != 1 || result.info == null || getView() == null) {
                    return;
                }
                result.print(TAG);
                mCard = result.info;
                if (isMine) {
                    // Only the user's own card is published app-wide.
                    MApplication.setmCardInfo(mCard);
                }
                showCard(mCard);
                if (userInfoListener != null) {
                    userInfoListener.onAttachUserInfo(result);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "card load error:" + error);
            }
        }, new MineRequestParam(uid));
    }

    private void showCard(Card card) {
        // A missing user_info or project_info leaves those views with their previous text.
        if (card.user_info != null) {
            IconLoader.loadImage(getContext(), headView, card.user_info.head);
            nameView.setText(card.user_info.name);
            jobView.setText(card.user_info.job);
            companyView.setText(card.user_info.company);
            phoneView.setText(card.user_info.phone);
            regionView.setText(card.user_info.region);
            brandView.setText(card.user_info.brand);
        }
        if (card.project_info != null) {
            briefView.setText(card.project_info.brief);
        }
        // Old heads are removed first because the card is reloaded (on resume and after an upload)
        // and would otherwise add duplicates.
        relationHeads.removeAllViews();
        if (card.connections_list != null) {
            // Each relation head is a square of this dimension in pixels.
            int size = getResources().getDimensionPixelSize(R.dimen.mine_relation_head_size);
            for (MyRelationPeople people : card.connections_list) {
                ImageView head = new ImageView(getContext());
                head.setScaleType(ImageView.ScaleType.CENTER_CROP);
                relationHeads.addView(head, new LinearLayout.LayoutParams(size, size));
                IconLoader.loadImage(getContext(), head, people.head);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and a result without a URI are all ignored.
        if (requestCode != PICK_HEAD_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = decodeImage(data.getData());
        if (bitmap == null) {
            Toast.makeText(getContext(), R.string.mine_head_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadHead(bitmap);
    }

    private Bitmap decodeImage(Uri uri) {
        InputStream input = null;
        try {
            input = getActivity().getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode; an exception while opening or
            // reading also gives null, and both cases lead to the failure toast.
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.v(TAG, "decode head error:" + e);
            return null;
        } finally {
            // The stream is closed on success and on failure; an error while closing is ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    private void uploadHead(final Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG at quality 80 before upload; the bitmap is kept so it
        // can be shown as soon as the upload succeeds.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        requestUtil.post(new CallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                Log.v(TAG, "head upload:" + response);
                int status = 0;
                try {
                    // A body that is not JSON, or has no status, leaves status at 0 and is treated
                    // as a failure.
                    status = new JSONObject(response).optInt("status");
                } catch (Exception e) {
                    Log.v(TAG, "head upload parse error:" + e);
                }
                if (status == 1) {
                    // The local bitmap is shown at once, then loadCard refreshes the whole card
                    // from the server.
                    headView.setImageBitmap(bitmap);
                    loadCard();
                } else {
                    Toast.makeText(getContext(), R.string.mine_head_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), R.string.mine_head_failed, Toast.LENGTH_SHORT).show();
            }
        }, new IconRequestParam(out.toByteArray()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from MineEditActivity (or the picker): the saved card is loaded again.
        if (isMine && mCard != null) {
            // The mCard check skips the first resume, when onCreateView's request is still
            // pending, so the card is not requested twice; if the first load failed, resume does
            // not retry it.
            loadCard();
        }
        // This page start is paired with onPageEnd in onPause under the same class-name key.
        MobclickAgent.onPageStart(MineFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MineFragment.class.getSimpleName());
    }

    public interface UserInfoListener {
        void onAttachUserInfo(MineCardRequestResult requestResult);
    }
}
