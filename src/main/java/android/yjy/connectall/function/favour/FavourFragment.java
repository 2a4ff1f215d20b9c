/*
 * Shows the user's favourite contacts as a list grouped under upper-case pinyin initials, with a
 * side letter bar that scrolls to each group. onCreateView builds the views, registers with
 * EventBus and calls requestFavourData. That request parses the response into
 * ContactRequestResult, and initFavourData flattens it into header and contact items for the
 * adapter. onEvent keeps the list current: it removes an item locally when a contact is
 * uncollected and refetches when one is collected. The isrefreshing flag, shared by the request
 * callbacks and the pull-to-refresh listener, keeps a second request from starting while one is in
 * flight.
 */
package android.yjy.connectall.function.favour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.yjy.connectall.R;
import android.yjy.connectall.base.JxlRequestUtil;
import android.yjy.connectall.bean.Contact;
import android.yjy.connectall.event.CollectionStatusChangedEvent;
import android.yjy.connectall.function.contact.model.ContactRequestResult;
import android.yjy.connectall.function.favour.adapter.FavourAdapter;
import android.yjy.connectall.function.favour.model.FavourItem;
import android.yjy.connectall.function.favour.request.FavourRequestParam;
import android.yjy.connectall.function.login.LoginActivity;
import android.yjy.connectall.share.ShareListener;
import android.yjy.connectall.share.ShareUtils;
import android.yjy.connectall.util.ContactInfoUtils;
import android.yjy.connectall.view.SideBar;
import android.yjy.connectall.view.decoration.RecyclerDecoration;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.sylanor.netmodule.callback.CallBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public final class FavourFragment extends Fragment {
    private RecyclerView recyclerView;
    private FavourAdapter favourAdapter;
    /**
     * Flat list that interleaves header items and contact items in display order. initFavourData
     * replaces it, and onEvent edits it in place.
     */
    private List<FavourItem> favourItems = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private TextView text_dialog;
    private SideBar sideBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from the start of requestFavourData until either callback finishes. A pull-to-refresh
     * during that time is ignored.
     */
    private boolean isrefreshing;
    private ImageView rightBtn;
    private JxlRequestUtil requestUtil;

    /**
     * Built once in onCreate and reused for every contact. It yields upper-case, toneless pinyin,
     * so each group key is a capital letter.
     */
    private HanyuPinyinOutputFormat defaultFormat;

    public FavourFragment() {
        // Required empty public constructor
    }

    public static FavourFragment newInstance() {
        FavourFragment fragment = new FavourFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favour, null);
        initHeader(view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter starts empty and is filled by initFavourData once the response arrives.
        favourAdapter = new FavourAdapter(getContext());
        recyclerView.setAdapter(favourAdapter);
        // A rebuilt view finds this fragment still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerDecoration(getContext()));

        text_dialog=(TextView) view.findViewById(R.id.text_dialog);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        sideBar.setTextDialog(text_dialog);//设置在中间显示拼音首字母的TextView

        sideBar.setLetterChangedListener(new SideBar.OnTouchLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // A negative position means no group exists for the touched letter, so the list
                // stays put. Offset 0 puts the header at the top of the list.
                int position = favourAdapter.getHeaderPosition(letter);
                if(position >= 0){
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        // This listener replaces the empty one that initHeader set on the same rightbtn view,
        // because a View keeps only its last click listener.
        view.findViewById(R.id.rightbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareJXLHomePage(getActivity(), new ShareListener(getActivity()));
            }
        });

        requestUtil = new JxlRequestUtil(getContext());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isrefreshing) {
                    Log.d("contact", "ignore manually update!");
                } else {
                    requestFavourData();
                }
            }
        });
        // The first load runs on every view creation, so a rebuilt view is refilled from the
        // server.
        requestFavourData();

        return view;
    }

    /**
     * Sets up the shared title bar: hides the left button and shows the favourites title.
     */
    private void initHeader(final View view){
        rightBtn = (ImageView) view.findViewById(R.id.rightbtn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        view.findViewById(R.id.leftbtn).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.title_favour);
    }

    private void requestFavourData() {
        // The flag is set before posting, so a pull that arrives while the request is in flight is
        // ignored by the refresh listener.
        isrefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        requestUtil.post(new CallBackListener<String>() {

            @Override
            public void onSuccessResponse(String response) {
                Gson gson = new Gson();
                Log.v("favour", "success:" + response);
                try {
                    // The status is read from raw JSON first, so the -10500 case is handled before
                    // the full Gson parse into ContactRequestResult.
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");
                    if (status == -10500) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
                    } else {
                        ContactRequestResult result = gson.fromJson(response, ContactRequestResult.class);
                        // A status other than 1 leaves the current list as it is.
                        if (result.status == 1) {
                            initFavourData(result.info.list);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including a malformed body or missing info, sends the
                    // user to login and finishes the host activity, if there still is one.
                    e.printStackTrace();
                    Log.v("favour", "error:" + response);
                    // A fragment the user has already left has no activity to send on.
                    if (getActivity() != null) {
                        LoginActivity.show(getContext());
                        getActivity().finish();
                    }
                }
                // Reached after both the parsed path and the exception path, so the spinner and
                // the flag are always reset on a success callback.
                isrefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure keeps the previously shown list and only stops the spinner.
                Log.v("favour", "error:" + error.toString());
                isrefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new FavourRequestParam());
    }

    private void initFavourData(List<Contact> info) {
        // A fresh list object each time, so onEvent later edits the same list that was last handed
        // to the adapter.
        favourItems = new ArrayList<>();
        // A TreeMap keyed by initial yields the groups in ascending character order when its key
        // set is walked below.
        Map<Character, List<Contact>> pyContactMap = new TreeMap<>(new Comparator<Character>() {
            @Override
            public int compare(Character o1, Character o2) {
                // 升序展示
                return o1.compareTo(o2);
            }
        });

        for (Contact contact : info) {
            try {
                // Contacts with a null or empty name get no pinyin and are never shown.
                if (!TextUtils.isEmpty(contact.name)) {
                    Log.v("favour", "name:" + contact.name + " head:" + contact.head + " " + contact.id);
                    contact.pinyin = PinyinHelper.toHanYuPinyinString(contact.name, defaultFormat, "_", true);
                    Log.v("favour", contact.name + " pinyin:" + contact.pinyin);

                    // The group key is the first character of the full pinyin string, which is
                    // built with "_" between syllables.
                    char header = contact.pinyin.charAt(0);
                    Log.v("favour", contact.name + " " + contact.pinyin + " " + header);
                    if (!pyContactMap.containsKey(header)) {
                        pyContactMap.put(header, new ArrayList<Contact>());
                    }
                    pyContactMap.get(header).add(contact);
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }

        // Example: contacts whose pinyin is HE, AN and AI give [header A, AI, AN, header H, HE].
        // Each header comes first, followed by its contacts in sorted order.
        Set<Character> headers = pyContactMap.keySet();
        for (final Character header : headers) {
            List<Contact> contacts = pyContactMap.get(header);

            // The header holds the same list object that is sorted next. Its relations therefore
            // share that order, and onEvent removes contacts from this shared list.
            FavourItem headerItem = new FavourItem(String.valueOf(header), contacts);
            favourItems.add(headerItem);
            // Within a group, contacts are ordered by their whole pinyin string, not only by the
            // initial.
            Collections.sort(contacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact o, Contact t1) {
                    return o.pinyin.compareTo(t1.pinyin);
                }
            });
            for (Contact contact : contacts) {
                favourItems.add(new FavourItem(contact));
            }
        }

        favourAdapter.setFavourItems(favourItems);
    }

    @Subscribe
    public void onEvent(CollectionStatusChangedEvent event) {
        // Any status other than collected is treated as a removal and is handled locally without a
        // network call.
        if (event.getCollectedStatus() != ContactInfoUtils.COLLECT_STATUS_COLLECTED) {
            FavourItem toBeRemovedContact = null;
            for (FavourItem item : favourItems) {
                // Items with no contact are skipped. Only the first item with a matching id is
                // removed.
                if (item.contact != null && item.contact.id == event.getUid()) {
                    toBeRemovedContact = item;
                    break;
                }
            }

            if (toBeRemovedContact != null) {
                favourItems.remove(toBeRemovedContact);
                FavourItem toBeRemovedHeader = null;
                // The loop looks for the header whose relations hold the removed contact and drops
                // it once that list is empty, so no letter heading is left with nothing under it.
                for (FavourItem remainItem : favourItems) {
                    if (remainItem.type == FavourItem.TYPE_HEADER) {
                        if (remainItem.getmRelations().contains(toBeRemovedContact.contact)) {
                            remainItem.getmRelations().remove(toBeRemovedContact.contact);
                            if (remainItem.getmRelations().size() <= 0) {
                                toBeRemovedHeader = remainItem;
                                break;
                            }
                        }
                    }
                }
                if (toBeRemovedHeader != null) {
                    favourItems.remove(toBeRemovedHeader);
                }
            }

            // The list changed in place, so it is handed over again and the whole list is redrawn.
            favourAdapter.setFavourItems(favourItems);
            favourAdapter.notifyDataSetChanged();
        } else {
            // A newly collected contact is fetched from the server rather than inserted locally,
            // because it needs its pinyin group built by initFavourData.
            requestFavourData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics time for this page covers only the
        // span while it is resumed.
        MobclickAgent.onPageStart(FavourFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FavourFragment.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        // Registration lasts from the first onCreateView until the fragment is destroyed, so
        // events still reach onEvent while the view is torn down and rebuilt.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
