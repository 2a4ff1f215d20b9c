/*
 * Composes a search bar from an inflated layout holding a city label, an arrow, a query field and
 * a clear button, and reports user actions to one optional listener. Every constructor runs init,
 * which wires the inner listeners before adding the content. Each text edit sets the clear
 * button's visibility and calls either onQueryCleared or onQueryChanged. Tapping the city label or
 * arrow calls toSelectCity. The clear button empties the field, and that edit reaches
 * onQueryCleared through the text watcher. The keyboard's search action forwards non-empty queries
 * to onActionSearch. Listener calls are skipped while no listener is set.
 */
package android.yjy.connectall.function.search.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.yjy.connectall.R;

public class SearchInputView extends FrameLayout {
    private SearchInputViewEnentListener mListener;

    private View mBtnArrow;
    private TextView mTvCity;
    private View mBtnClear;
    private EditText mEtQuery;

    public SearchInputView(Context context) {
        super(context);
        init();
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        // Inflated with a null root, so the layout's own root view is returned unattached and
        // added with addView at the end of init; the cast requires that root to be a
        // RelativeLayout.
        RelativeLayout contentView= (RelativeLayout) inflate(getContext(), R.layout.widget_search_input_view,null);
        mBtnClear=contentView.findViewById(R.id.v_clear);
        mBtnClear.setOnClickListener(new OnBtnClickListener());
        mBtnArrow=contentView.findViewById(R.id.v_arrow);
        mBtnArrow.setOnClickListener(new OnBtnClickListener());
        mEtQuery= (EditText) contentView.findViewById(R.id.et_query);
        mEtQuery.addTextChangedListener(new OnContentChangeListener());
        mEtQuery.setOnEditorActionListener(new SearchActionListener());
        mTvCity= (TextView) contentView.findViewById(R.id.tv_city);
        mTvCity.setOnClickListener(new OnBtnClickListener());
        addView(contentView);
    }

    public void setCityText(String city){
        mTvCity.setText(city);
    }

    /**
     * Setting text here fires the text watcher, so the listener gets onQueryChanged or
     * onQueryCleared just as it does for typed input.
     */
    public void setQueryText(String query){
        mEtQuery.setText(query);
    }

    public String getQueryText(){
        return mEtQuery.getText().toString();
    }

    public void setListener(SearchInputViewEnentListener listener) {
        this.mListener = listener;
    }

    private class OnContentChangeListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(TextUtils.isEmpty(s.toString())){
                mBtnClear.setVisibility(GONE);
                if(mListener!=null){
                    mListener.onQueryCleared();
                }
            }else{
                mBtnClear.setVisibility(VISIBLE);
                if(mListener!=null){
                    mListener.onQueryChanged(s.toString());
                }
            }
        }
    }


    private class OnBtnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_city:
                case R.id.v_arrow:
                    if(mListener!=null){
                        mListener.toSelectCity();
                    }
                    break;
                case R.id.v_clear:
                    // Emptying the field routes through afterTextChanged, which hides this button
                    // and calls onQueryCleared; no listener call is made here directly.
                    mEtQuery.setText("");
                    break;
            }
        }
    }

    private class SearchActionListener implements TextView.OnEditorActionListener{
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false on every path leaves the action unconsumed, so the editor's default
            // handling still runs.
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                if(mListener!=null){
                    // an empty query is not searched
                    if(TextUtils.isEmpty(mEtQuery.getText().toString())){
                        return false;
                    }
                    mListener.onActionSearch(mEtQuery.getText().toString());
                }
            }
            return false;
        }
    }

    public interface SearchInputViewEnentListener{

        void toSelectCity();

        void onQueryChanged(String query);

        void onQueryCleared();

        void onActionSearch(String query);

    }

}
