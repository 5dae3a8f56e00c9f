/*
 * Drives a search screen with three parts: an EditText with a clear icon, a row of tappable option
 * labels built from mOptionTexts, and a WebView that is torn down on destroy. initFindViewById
 * must run before initEvent, because initEvent wires listeners onto the views it looks up.
 * Subclasses must fill mOptionTexts by then, since initOptionLl builds the row from it once.
 * mKeyWord is the shared search state: the editor action sets it, an emptied field or the clear
 * icon resets it, and the keyboard show and hide callbacks only touch the field while it is empty.
 */
package com.jaltelor.xf.util.base;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchFragment extends BaseFragment {


    private LinearLayout mAddLl;
    private LinearLayout mOptionLl;
    private ImageView mSearchDelete; //删除搜索框
    private EditText mSearchEdit;
    /**
     * Last submitted search term. It starts empty, so the keyboard callbacks treat the field as
     * unsearched until a search action fires.
     */
    private String mKeyWord = "";
    private LayoutInflater mInflater;


    protected WebView mWebView;
    /**
     * Index into mTextViews of the enlarged option label. It is kept across rebuilds of the option
     * row rather than reset.
     */
    protected int selectPosition = 0;

    /**
     * Labels for the option row, one TextView each, in list order. It is read only when
     * initOptionLl runs, so changes after initEvent do not show.
     */
    protected List<String> mOptionTexts = new ArrayList<>();
    protected List<TextView> mTextViews = new ArrayList<>();

    @Override
    protected void initFindViewById(View view) {


        mSearchEdit = view.findViewById(R.id.edt_search);
        mSearchDelete = view.findViewById(R.id.search_delete_iv);
        mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);


        mAddLl = view.findViewById(R.id.add_ll);
        mOptionLl = view.findViewById(R.id.option_ll);

        mWebView = view.findViewById(R.id.web_view);

    }


    @Override
    protected void initEvent() {
        super.initEvent();

        initOptionLl();


        mAddLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        //EditText监听事件

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Emptying the field by hand resets the stored keyword, which lets the keyboard
                // show and hide handlers act on the field again.
                if (mSearchEdit.getText().toString().equals("")) {

                    mKeyWord = "";

                }

            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL arrives for a hardware Enter key. Both it and the search action take
                // the current text as the keyword.
                if (actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The soft keyboard's search comes without a KeyEvent.
                    mKeyWord = mSearchEdit.getText().toString();

                    // An empty submission still sets mKeyWord to empty but shows no toast.
                    if (!mKeyWord.equals("")) {
                        MyConfig.makeToast(mKeyWord);
                    }
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // still runs afterwards.
                return false;
            }
        });
        //SoftKeyBoardListener监听事件  键盘显示隐藏

        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                //键盘显示了
                if (mKeyWord.equals("")) {

                    // The field is redrawn and laid out again on keyboard open only while no
                    // search term is stored.
                    mSearchEdit.invalidate();
                    mSearchEdit.requestLayout();
                }
            }

            @Override
            public void keyBoardHide(int height) {
                //键盘收起了

                if (mKeyWord.equals("")) {

                    mSearchEdit.invalidate();
                    // With no stored search term, hiding the keyboard also takes focus away from
                    // the field.
                    mSearchEdit.clearFocus();


                }
            }
        });


        mSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires both TextWatchers synchronously, which already reset
                // mKeyWord and hide the icon. The explicit lines below set the same state
                // directly.
                mSearchEdit.setText("");
                mSearchDelete.setVisibility(View.GONE);
                mKeyWord = "";


                mSearchEdit.clearFocus();
                mSearchEdit.invalidate();
                mSearchEdit.requestLayout();
            }
        });

        // A second watcher ties the clear icon to the content: visible for any non-empty text,
        // gone when empty.
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (mSearchEdit.getText().toString().length() > 0) {


                    mSearchDelete.setVisibility(View.VISIBLE);
                } else {

                    mSearchDelete.setVisibility(View.GONE);
                }


            }
        });

    }


    @Override
    public void initData() {


    }


    private void initOptionLl() {


        mInflater = LayoutInflater.from(getActivity());


        // Clearing both the layout and mTextViews first lets this method run again without
        // duplicating labels. It also keeps mTextViews indices equal to the child order of
        // mOptionLl.
        mOptionLl.removeAllViews();
        mTextViews.clear();
        for (int i = 0; i < mOptionTexts.size(); i++) {

            // The label is inflated with the row as parent but not attached, so it gets layout
            // params from the row before the addView below.
            TextView mTitleName = (TextView) mInflater.inflate(R.layout.item_linelayout_options, mOptionLl, false);

            mTitleName.setText(mOptionTexts.get(i));

            // Effectively-final copy of the loop index for the anonymous listener.
            int finalI = i;
            mTitleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The previous selection drops to text size 15 and the tapped one rises to 17,
                    // so one label stands out at a time.
                    mTextViews.get(selectPosition).setTextSize(15);
                    selectPosition = finalI;
                    mTextViews.get(selectPosition).setTextSize(17);

                    MyConfig.makeToast(mTitleName.getText().toString());
                }
            });


            mTextViews.add(mTitleName);

            mOptionLl.addView(mTitleName);
        }

        if (mTextViews.size() > 0) {

            // An out-of-range selectPosition falls back to 0 for the highlight only. For example,
            // with selectPosition 3 and two labels, index 0 is enlarged while selectPosition stays
            // 3.
            int position = selectPosition < mTextViews.size() ? selectPosition : 0;

            mTextViews.get(position).setTextSize(17);

        }


    }


    @Override
    public void onDestroy() {
        if (mWebView != null) {
            LogUtils.e("WebView网页-----------------onDestroy");
            // The WebView is detached from its parent before destroy, then loading is stopped,
            // JavaScript is switched off and child views are removed. super.onDestroy runs only
            // after this.
            ViewParent viewParent = mWebView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);

            mWebView.removeAllViews();

            mWebView.destroy();
        }
        super.onDestroy();
    }
}
