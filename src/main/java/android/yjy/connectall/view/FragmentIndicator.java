/*
 * Hosts a five-tab radio bar inflated from a layout, keeps it in step with a ViewPager in both
 * directions, and shows an unread badge. Tapping a tab moves the pager to that tab's index, and a
 * page selected by swiping checks the matching tab through setChecked. The view registers on the
 * default EventBus in init and unregisters when detached from the window. Each
 * UnreadCountChangedEvent makes it re-query the unread count from the database and update the
 * badge only when the count differs. setViewPager must be called before any tab is tapped, because
 * the click handlers use the viewPager field.
 */
package android.yjy.connectall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.application.JLogger;
import android.yjy.connectall.database.util.DbService;
import android.yjy.connectall.event.UnreadCountChangedEvent;
import android.yjy.connectall.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentIndicator extends FrameLayout
{
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    /**
     * Last count shown on the badge; it starts at 0, so a first event reporting 0 leaves the badge
     * as the layout set it.
     */
    private long unReadCount = 0;
    private TextView unReadCountTextView;

    public FragmentIndicator(Context context)
    {
        super(context);
        init(context);
    }

    public FragmentIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FragmentIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Pairs with the register call in init, so the bus stops holding and calling this view
        // once it leaves the window.
        EventBus.getDefault().unregister(this);
    }

    private void init(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's XML layout params are not applied; the group is
        // attached by addView at the end of init.
        radioGroup = (RadioGroup) inflater.inflate(R.layout.maintab_layout, null);
        EventBus.getDefault().register(this);

        // Array order defines each tab's index: contact is 0 through mine at 4, matching both the
        // pager index passed on click and the cases in setChecked.
        final RadioButton[] rbTab = new RadioButton[]{
                (RadioButton) radioGroup.findViewById(R.id.maintab_contact),
                (RadioButton) radioGroup.findViewById(R.id.maintab_favour),
                (RadioButton) radioGroup.findViewById(R.id.maintab_msg),
                (RadioButton) radioGroup.findViewById(R.id.maintab_discovery),
                (RadioButton) radioGroup.findViewById(R.id.maintab_mine)};
        unReadCountTextView = (TextView) radioGroup.findViewById(R.id.unread_count);

        // One 20sp value converted to pixels, used as both width and height of each tab icon.
        int size = DisplayUtil.sp2px(context, 20);
        for (RadioButton rb : rbTab)
        {
            // Index 1 is the top compound drawable, so every tab needs one or setBounds fails on
            // null; setCompoundDrawables then uses these bounds as set rather than the intrinsic
            // size.
            Drawable[] drawables = rb.getCompoundDrawables();
            drawables[1].setBounds(0, 0, size, size);
            rb.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        for (int i = 0; i < rbTab.length; ++i)
        {
            // A final copy of i gives each listener its own index; tapping the third tab calls
            // setCurrentItem(2, true), a smooth scroll.
            final int index = i;
            rbTab[i].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.v("indicator", "onClick " + index);
                    viewPager.setCurrentItem(index, true);
                }
            });
        }

        addView(radioGroup);
    }

    public void setViewPager(ViewPager mainVp)
    {
        this.viewPager = mainVp;
        // The listener is added, not set, so other listeners on the same pager keep working; only
        // onPageSelected does anything.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                Log.v("indicator", "onPageSelected");
                setChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Maps a pager position to a tab id; positions outside 0 to 4 match no case and leave the
     * checked tab unchanged.
     */
    public void setChecked(int position)
    {
        switch (position)
        {
            case 0:
                radioGroup.check(R.id.maintab_contact);
                break;
            case 1:
                radioGroup.check(R.id.maintab_favour);
                break;
            case 2:
                radioGroup.check(R.id.maintab_msg);
                break;
            case 3:
                radioGroup.check(R.id.maintab_discovery);
                break;
            case 4:
                radioGroup.check(R.id.maintab_mine);
                break;
        }
    }

    @Subscribe
    public void onEvent(UnreadCountChangedEvent event)
    {
        // The event's contents are not read; the count comes fresh from the database on each
        // event.
        long count = DbService.getInstance(getContext()).queryUnreadReceiveCount();
        JLogger.logV("FragmentIndicator", "unRead:" + count);
        // An unchanged count causes no UI work.
        if (count != unReadCount)
        {
            unReadCount = count;
            if (unReadCount <= 0)
            {
                unReadCountTextView.setVisibility(View.GONE);
            }
            else
            {
                // Counts above 99 show as "99+", so 120 displays "99+" while 42 displays "42".
                if (unReadCount > 99)
                {
                    unReadCountTextView.setText("99+");
                }
                else
                {
                    unReadCountTextView.setText(String.valueOf(unReadCount));
                }
                unReadCountTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
