/*
 * Shows a full-width input dialog at the bottom of the screen and reports the entered text through
 * OnInputDoneListener. onCreateView builds the view and runs initFindView, initData and initEvent
 * in that order, and subclasses can override each step. An exception in any step dismisses the
 * dialog. initEvent wires the done button and the send key to the listener and schedules a timer
 * that focuses the field and opens the keyboard. onDismiss cancels that timer and hides the
 * keyboard through HideKeyboard.
 */
package com.jaltelor.xf.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class BottomInputDialogFragment extends DialogFragment {
    private TextView mDoneTv;
    private EditText mEditText;
    /**
     * Created in initEvent and cancelled in onDismiss, so a dismissal within the 300 ms delay
     * stops the pending keyboard request.
     */
    private Timer timer;
    private OnInputDoneListener mOnInputDoneListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title bar is removed before the content view is attached. The window background is
        // replaced by a transparent drawable so the layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

        // The inflater passed to this method is not used; a fresh one is taken from the activity.
        View view = getDialogView(LayoutInflater.from(getActivity()), container);
        try {
            initFindView(view);
            initData();
            initEvent();
        } catch (Exception e) {
            // A failure in any setup step is printed and closes the dialog, yet the view is still
            // returned.
            e.printStackTrace();
            dismiss();
        }


        return view;

    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizing is done in onStart because the dialog window exists by then: full width,
            // content height, pinned to the bottom.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }

    }


    protected View getDialogView(LayoutInflater inflater, ViewGroup container) {


        return inflater.inflate(R.layout.layout_dialog_input_bottom, container, false);
    }


    protected void initFindView(View view) {

        mDoneTv = view.findViewById(R.id.tv_done);
        mEditText = view.findViewById(R.id.edt_input);


    }


    protected void initEvent() {

        mDoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Empty text is never passed on, and the dialog closes on every tap either way.
                if (!mEditText.getText().toString().equals("")) {
                    if (mOnInputDoneListener != null) {

                        mOnInputDoneListener.input(mEditText.getText().toString());

                    }


                }
                dismiss();
            }
        });

        mEditText.setHorizontallyScrolling(false);//设置不能左右滚动
        mEditText.setMaxLines(4);// 设置显示行数
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send with text and a listener hands over the text and closes the dialog. Send
                // with empty text, or with no listener, is consumed and the dialog stays open.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!TextUtils.isEmpty(mEditText.getText().toString())) {

                        if (mOnInputDoneListener != null) {

                            mOnInputDoneListener.input(mEditText.getText().toString());
                            dismiss();

                        }

                    }
                    return true;
                }


                // Other actions return false so default handling continues.
                return false;
            }
        });

        // The keyboard is raised 300 ms after setup. The task runs on the Timer's own thread and
        // hands the view calls to the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is made focusable before requestFocus, which has no effect on
                        // a view that cannot take focus.
                        mEditText.setFocusable(true);
                        mEditText.setFocusableInTouchMode(true);
                        mEditText.requestFocus();

                        InputMethodManager inputManager =
                                (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mEditText, 0);
                    }
                });
            }

        }, 300);// 300 毫秒后弹出键盘

    }


    protected void initData() {
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling the timer drops the delayed keyboard request if it has not yet fired.
        timer.cancel();


        LogUtils.e("输入框-------------底部输入框--隐藏键盘------");

        // Passes both the edit field and the hosting activity, so HideKeyboard can change the
        // window's keyboard mode and the field's focus behaviour.
        BottomInputDialogFragment.HideKeyboard(mEditText, getActivity());

    }

    /**
     * 设置输入完成的回调接口
     *
     * @param onInputDoneListener
     */
    public void setOnInputDoneListener(BottomInputDialogFragment.OnInputDoneListener onInputDoneListener) {
        mOnInputDoneListener = onInputDoneListener;
    }

    public interface OnInputDoneListener {
        /**
         * 当输入完毕后执行的方法
         *
         * @param content 输入框中的内容
         */
        void input(String content);
    }


    /**
     * Sets the activity window to keep the soft keyboard hidden, then stops the field from opening
     * it on focus. The method name is chosen by SDK level and called through reflection with
     * false. Below Ice Cream Sandwich, or when the method is not found, the field's input type is
     * set to TYPE_NULL instead. Other reflection errors are only printed, leaving the window mode
     * as the sole effect.
     */
    public static void HideKeyboard(EditText v, Activity context) {
        Window window = context.getWindow();
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            v.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(v, false);
            } catch (NoSuchMethodException e) {
                v.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


}
