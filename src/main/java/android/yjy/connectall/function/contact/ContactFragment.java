/*
 * Shows a contacts screen with two child list fragments sharing one container, a radio group that
 * flips between them, and buttons that open search and sharing. onCreateView builds or recovers
 * the pair, adds the first list on its first view only, and wires the radio group to
 * switchContent. switchContent hides the outgoing fragment and either adds or shows the incoming
 * one with a fade. mContent remembers the last target, so picking the same one again does nothing.
 * Page start and end go to the analytics agent on resume and pause.
 */
package android.yjy.connectall.function.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.yjy.connectall.R;
import android.yjy.connectall.function.contact.fragment.ABFragment;
import android.yjy.connectall.function.search.SearchActivity;
import android.yjy.connectall.share.ShareListener;
import android.yjy.connectall.share.ShareUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public final class ContactFragment extends Fragment {


    /**
     * Set on every onCreateView and used later by switchContent, so a tab change relies on a view
     * having been created first.
     */
    private FragmentManager mFragmentMan;
    /**
     * Each transaction is committed as soon as it is built, so this field holds no pending work
     * between calls.
     */
    private FragmentTransaction transaction;

    private Fragment aFragment;
    private Fragment bFragment;
    /**
     * Last fragment passed as the target of switchContent; null until the first tab change, so
     * that first switch always runs.
     */
    private Fragment mContent;


    /**
     * No arguments are set; all state is built in onCreateView.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v("contactfragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_contact, null);
        // The child manager keeps the two lists with this fragment and puts them back into the new
        // R.id.content_frame whenever this view is rebuilt.
        mFragmentMan = getChildFragmentManager();

        final List<String> mDataA = new ArrayList<>();
        final List<String> mDataB = new ArrayList<>();
        for (int i = 65; i <= 122; i++) {
            mDataA.add(String.valueOf((char) i));
            mDataB.add(String.valueOf((char) (122 - i)));
        }
        // The pair is made once; a rebuilt view reuses it, and a fragment the system rebuilt finds
        // it in the child manager in the order it was added, so the lists are not added twice.
        if (aFragment == null) {
            List<Fragment> restored = mFragmentMan.getFragments();
            aFragment = restored.size() > 0 ? restored.get(0) : ABFragment.newInstance(1);
            bFragment = restored.size() > 1 ? restored.get(1) : ABFragment.newInstance(2);
        }
        transaction = mFragmentMan.beginTransaction();
        // Only the first view adds aFragment.
        if (!aFragment.isAdded()) {
            Log.v("fragment", "onCreateView add");
            transaction.add(R.id.content_frame, aFragment).commit();

        }



        RadioGroup rg = (RadioGroup) view.findViewById(R.id.switcher);
        // Checked before the listener is attached, so this initial check does not call
        // switchContent; aFragment is already the one on screen.
        rg.check(R.id.bottom_tabbar_rb_1);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bottom_tabbar_rb_1:
                        // Example: after tab 2 was chosen, mContent is bFragment, so picking tab 1
                        // hides bFragment and shows aFragment, which is already added.
                        switchContent(bFragment, aFragment);
                        break;
                    case R.id.bottom_tabbar_rb_2:
                        // The first time tab 2 is picked, bFragment is not yet added, so
                        // switchContent hides aFragment and adds bFragment to the same container.
                        switchContent(aFragment, bFragment);
                        break;
                }
            }
        });


        view.findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.rightbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the hosting activity both as context and for the result listener, so it
                // needs the fragment to be attached.
                ShareUtils.shareJXLHomePage(getActivity(), new ShareListener(getActivity()));
            }
        });
        return view;
    }

    /**
     * Both fragments share R.id.content_frame; hiding rather than replacing keeps from alive with
     * its state, so after each has been added once only visibility changes.
     */
    public void switchContent(Fragment from, Fragment to) {
        // Skips a request whose target is already recorded, avoiding a hide and show of the same
        // pair.
        if (mContent != to) {
            mContent = to;
            transaction = mFragmentMan.beginTransaction().setCustomAnimations
                    (android.R.anim.fade_in, android.R.anim.fade_out);
            if (!to.isAdded()) {    // 先判断是否被add过
                Log.v("fragment", "switchContent add");
                transaction.hide(from).add(R.id.content_frame, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                Log.v("fragment", "switchContent show");
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so the analytics
        // agent can match the two.
        MobclickAgent.onPageStart(ContactFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ContactFragment.class.getSimpleName());
    }
}
