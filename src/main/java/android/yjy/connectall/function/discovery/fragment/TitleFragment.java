/*
 * Shows one banner page: it loads the image of a title entry and opens that entry's post when
 * tapped. The entry travels in the fragment arguments, and onCreate reads it back before
 * onCreateView uses it.
 */
package android.yjy.connectall.function.discovery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.yjy.connectall.R;
import android.yjy.connectall.function.discovery.PostDetailActivity;
import android.yjy.connectall.function.discovery.model.TitleRequestResult;
import android.yjy.connectall.util.IconLoader;

public class TitleFragment extends Fragment {

    public static TitleFragment newInstance(TitleRequestResult.TitleInfo titleInfo){
        TitleFragment fragment = new TitleFragment();
        // Kept in the arguments, so a fragment the system rebuilds through the empty constructor
        // gets it back in onCreate.
        Bundle args = new Bundle();
        args.putSerializable("titleInfo", titleInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system calls this empty constructor when it rebuilds the fragment.
     */
    public TitleFragment() {
    }

    public TitleRequestResult.TitleInfo titleInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, because the arguments are read without
        // a null check.
        titleInfo = (TitleRequestResult.TitleInfo) getArguments().getSerializable("titleInfo");
    }

    private ImageView img;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery_title, null);
        img = (ImageView) view.findViewById(R.id.img);
        IconLoader.loadImage(getContext(), img, titleInfo.src, R.drawable.bg_bn, R.drawable.bg_bn);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the post by the entry's id, the same detail screen that the list rows
                // open.
                PostDetailActivity.show(getContext(), titleInfo.id);
            }
        });
        return view;
    }
}
