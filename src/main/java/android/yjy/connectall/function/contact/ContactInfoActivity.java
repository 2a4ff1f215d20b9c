/*
 * Shows one user's card in a hosted MineFragment, with bars to favour, chat with and read details
 * of that user. The uid comes from the launching intent; the fragment hands the loaded card back
 * through onAttachUserInfo, which stores it and sets the favour icon. Collection changes posted on
 * the event bus for the same uid update the icon and the stored card. Every button does nothing
 * until the card has arrived, and the bus registration made in onCreate is released in onDestroy.
 */
package android.yjy.connectall.function.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.yjy.connectall.R;
import android.yjy.connectall.bean.Card;
import android.yjy.connectall.event.CollectionStatusChangedEvent;
import android.yjy.connectall.function.message.ChatActivity;
import android.yjy.connectall.function.mine.MineFragment;
import android.yjy.connectall.function.mine.model.MineCardRequestResult;
import android.yjy.connectall.util.ContactInfoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactInfoActivity extends FragmentActivity implements MineFragment.UserInfoListener, View.OnClickListener {


    /**
     * Starts the screen for the given uid; onCreate reads it back under the same "uid" key.
     */
    public static void show(Context context, long uid) {
        Intent mIntent = new Intent(context, ContactInfoActivity.class);
        mIntent.putExtra("uid", uid);
        context.startActivity(mIntent);
    }

    /**
     * setFlags replaces the intent's flags with flag rather than adding to them.
     */
    public static void show(Context context, long uid, int flag) {
        Intent mIntent = new Intent(context, ContactInfoActivity.class);
        mIntent.putExtra("uid", uid);
        mIntent.setFlags(flag);
        context.startActivity(mIntent);
    }

    /**
     * -1 when the intent carries no uid.
     */
    long uid;

    MineCardRequestResult mineCardRequestResult;

    /**
     * Stays null until the fragment reports its result; every click branch checks it first.
     */
    Card mCard;

    MineFragment contactFragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    ImageView favor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getLongExtra("uid", -1);

        setContentView(R.layout.activity_contact_info);
        initView();
        // Registered after initView, so favor is already found when an event reaches onEvent.
        EventBus.getDefault().register(this);
    }

    private void initView() {

        contactFragment = MineFragment.newInstance(uid, false);
        // Set before the fragment is added so it can call back into this activity once its data
        // loads.
        contactFragment.setUserInfoListener(this);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.content_frame, contactFragment).commit();


        favor = (ImageView) findViewById(R.id.favour);


        findViewById(R.id.favour_rl).setOnClickListener(this);
        findViewById(R.id.chat_rl).setOnClickListener(this);
        findViewById(R.id.detail_rl).setOnClickListener(this);
    }

    @Override
    public void onAttachUserInfo(MineCardRequestResult requestResult) {
        this.mineCardRequestResult = requestResult;
        this.mCard = mineCardRequestResult.info;
        // Reads the status from requestResult, whose info is now also mCard, so the write-back in
        // setCollectStatusUi lands on the same card.
        setCollectStatusUi(requestResult.info.collection_status);

    }

    @Subscribe
    public void onEvent(CollectionStatusChangedEvent event) {
        // Events for other users are ignored, because the bus delivers every
        // CollectionStatusChangedEvent to this screen.
        if (event.getUid() == uid) {
            setCollectStatusUi(event.getCollectedStatus());
        }
    }

    /**
     * Writes the status back into mCard once it has arrived, so the next favour click sends the
     * current value.
     */
    private void setCollectStatusUi(int collection_status) {
        if (mCard != null) {
            mCard.collection_status = collection_status;
        }
        // Any status other than the collected constant shows the normal icon.
        if (collection_status == ContactInfoUtils.COLLECT_STATUS_COLLECTED) {
            favor.setImageResource(R.drawable.collection);
        } else {
            favor.setImageResource(R.drawable.maintab_favour_normal);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favour_rl:
                if (mCard != null) {
                    // Sends the status stored in mCard; the icon changes only when onEvent or
                    // onAttachUserInfo later reports a new status.
                    ContactInfoUtils.changeCollect(uid, mCard.collection_status);
                }
                break;
            case R.id.chat_rl:
                if (mCard != null) {
                    // Uses the id, name and head from the loaded card's user_info, not the
                    // intent's uid.
                    ChatActivity.show(this, mCard.user_info.id, mCard.user_info.name, mCard.user_info.head);
                }
                break;
            case R.id.detail_rl:
                if (mCard != null) {
                    Intent mIntent = new Intent(this, ContactDetailActivity.class);
                    // Passes only project_info.detail, under the "detail" key.
                    mIntent.putExtra("detail", mCard.project_info.detail);
                    startActivity(mIntent);
                }
                break;

        }

    }


    @Override
    protected void onDestroy() {
        // Balances the register in onCreate; without it the bus would keep a reference to this
        // finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
