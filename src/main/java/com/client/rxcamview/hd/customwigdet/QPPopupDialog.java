/*
 * Shows a small popup above an anchor view with one of two button sets: three stream-quality
 * buttons or seven split-screen layout buttons. The constructor's layout resource picks the set.
 * showWindow builds and positions the popup on its first call and reuses it after that, and
 * showAutoHideWindow adds a timer that closes it after three seconds. A button click changes which
 * text colour or icon is highlighted and reports the choice to the supplied Handler. The two
 * highlight methods only work on the buttons of the inflated layout, so showWindow must have run
 * first with the matching type.
 */
package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.StreamChangeButton;
import com.client.rxcamview.hd.activity.LiveFragment;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.hd.mediamanager.PlayVideoViewerManager;
import com.gc.materialdesign.views.ButtonIcon;

/**
 * 视频清晰度选择控件弹出框
 */
public class QPPopupDialog {
    private static String TAG = QPPopupDialog.class.getSimpleName();
    /**
     * Its Allflag value decides which message code the stream buttons send in onClickListener.
     */
    private  LiveFragment  liveFragment;
    private final Context mContext;
    private PopupWindow mPopupWindow;// 弹窗控件
    /**
     * The current auto-hide timer, replaced on every showAutoHideWindow call and cancelled by
     * dismiss or by the popup's dismiss listener.
     */
    private TimeAsynTask mTimeAsynTask;
    private View mView;// mPopupWindow内容View
    /**
     * The three stream buttons are found only when mType is the quality layout, and the seven mode
     * buttons only otherwise, so the other group stays null.
     */
    private StreamChangeButton mClearButton;
    private StreamChangeButton mBalanceButton;
    private StreamChangeButton mFluentButton;
    private ButtonIcon mMode16Btn;      //4*4
    private ButtonIcon mMode1Btn;       //1
    private ButtonIcon mMode36Btn;      //6*6
    private ButtonIcon mMode4Btn;       //2*2
    private ButtonIcon mMode6Btn;       //6分屏
    private ButtonIcon mMode8Btn;      // 8分屏
    private ButtonIcon mMode9Btn;       // 3*3
    /**
     * Size and offsets are worked out once, when the popup is first built, and then kept for every
     * later show.
     */
    private int windowWidth = 0;
    private int windowHeight = 0;
    private int mLeftMargin, mTopMargin;
    /**
     * May be null, in which case sendMessage drops every click report.
     */
    private Handler mHandler;
    /**
     * A layout resource id that is inflated directly and compared with R.layout.quality_dialog,
     * not a stream or mode code.
     */
    private int mType = 0;

    /**
     * Only stores its arguments; nothing is inflated until the first showWindow call.
     */
    public QPPopupDialog(Context context, Handler handler, int type) {
        mContext = context;
        mHandler = handler;
        this.mType = type;
    }

    public void showWindow(View view, boolean isHideFluentBtn) {
        // The popup is built lazily on first use. Later calls with a different anchor still use
        // the offsets measured from the first anchor.
        if (mPopupWindow == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = mLayoutInflater.inflate(mType, null);
            findViews();
            if (mType == R.layout.quality_dialog) {
                // Both branches use a third of the activity width, for example 1200 px gives 400
                // px. The quality branch also forces the fluent button visible.
                windowWidth = MainFragmentActivity.width / 3;
                mFluentButton.setVisibility(View.VISIBLE);
            } else {
                windowWidth = MainFragmentActivity.width / 3;
            }
            windowHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.y17);
            mPopupWindow = new PopupWindow(mView, windowWidth, windowHeight);
            // Not focusable and not outside-touchable, so a tap elsewhere does not close it. It
            // closes through dismiss or the auto-hide timer.
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 弹窗水平居中并显示在锚点View上方
            mLeftMargin = (mPopupWindow.getWidth() - view.getMeasuredWidth()) / 2 * -1;
            // showAsDropDown places the popup below the anchor's bottom-left corner, so these
            // offsets pull it left and up. For a 400x80 popup and a 100x60 anchor, x =
            // (400-100)/2*-1 = -150 and y = -(80+60) = -140, which centres it directly above the
            // anchor.
            mTopMargin = (mPopupWindow.getHeight() + view.getMeasuredHeight()) * -1;
        }
        // Runs on every call, including reuse, with the offsets stored when the popup was built.
        mPopupWindow.showAsDropDown(view, mLeftMargin, mTopMargin);
    }

    /**
     * Each call restarts the three-second countdown: the old task is cancelled before a new one
     * starts. AsyncTask skips onPostExecute for a cancelled task, so an old timer cannot close the
     * popup early.
     */
    public void showAutoHideWindow(View view, boolean isHideFluentBtn) {
        showWindow(view, isHideFluentBtn);
        if (mTimeAsynTask != null) {
            mTimeAsynTask.cancel(true);
        }
        mTimeAsynTask = new TimeAsynTask();
        mTimeAsynTask.execute();
        // The listener reads the field when the popup closes, so it cancels whichever timer is
        // current. This stops a pending timer after a manual close.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTimeAsynTask.cancel(true);
            }
        });
    }

    /**
     * Returns false before the first showWindow, while the popup does not yet exist.
     */
    public boolean isShowing() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    /**
     * Both fields are null-checked, so this can be called before the popup was ever shown. The
     * timer is cancelled first so it does not fire after the popup is gone.
     */
    public void dismiss() {
        if (mTimeAsynTask != null) {
            mTimeAsynTask.cancel(true);
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Binds the buttons of whichever layout mType names, all to the one shared onClickListener.
     * The layout must contain these ids with these view types, or the cast or the listener call
     * fails.
     */
    private void findViews() {
        if (mType == R.layout.quality_dialog) {
            // 清晰度不同的三个按钮
            mClearButton = (StreamChangeButton) mView.findViewById(R.id.live_clear_button);
            mClearButton.setOnClickListener(onClickListener);
            mBalanceButton = (StreamChangeButton) mView.findViewById(R.id.live_balance_button);
            mBalanceButton.setOnClickListener(onClickListener);
            mFluentButton = (StreamChangeButton) mView.findViewById(R.id.live_fluent_button);
            mFluentButton.setOnClickListener(onClickListener);

            // 三个按钮上面的字
            mClearButton.setTitleText(R.string.quality_clear_title);
            mBalanceButton.setTitleText(R.string.quality_balance_title);
            mFluentButton.setTitleText(R.string.quality_fluent_title);
            // 三个按钮下面的字
            mClearButton.setContentText(R.string.bt_mainstream);
            mBalanceButton.setContentText(R.string.bt_substream);
            mFluentButton.setContentText(R.string.bt_mobilestream);
        } else {
            // 分屏类型按钮点击事件
            mMode1Btn = (ButtonIcon) mView.findViewById(R.id.live_mode1_button);
            mMode1Btn.setOnClickListener(onClickListener);
            mMode4Btn = (ButtonIcon) mView.findViewById(R.id.live_mode4_button);
            mMode4Btn.setOnClickListener(onClickListener);
            mMode6Btn = (ButtonIcon) mView.findViewById(R.id.live_mode6_button);
            mMode6Btn.setOnClickListener(onClickListener);
            mMode8Btn = (ButtonIcon) mView.findViewById(R.id.live_mode8_button);
            mMode8Btn.setOnClickListener(onClickListener);
            mMode9Btn = (ButtonIcon) mView.findViewById(R.id.live_mode9_button);
            mMode9Btn.setOnClickListener(onClickListener);
            mMode16Btn = (ButtonIcon) mView.findViewById(R.id.live_mode16_button);
            mMode16Btn.setOnClickListener(onClickListener);
            mMode36Btn = (ButtonIcon) mView.findViewById(R.id.live_mode36_button);
            mMode36Btn.setOnClickListener(onClickListener);
        }
    }


    /**
     * Highlights the text of one stream button: 0 is clear, 1 is balance, 2 is fluent, and any
     * other value greys out all three. It needs the quality layout, because only then are these
     * buttons assigned.
     */
    public void setBtnTextColorByStreamType(int type) {
        PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();
        if (type == 2) {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            // When the manager reports the fluent button as hidden, type 2 highlights the balance
            // button instead. So 2 with the fluent button hidden looks the same as 1.
            if (!mPlayVideoViewerManager.isHideFluentBtn())
                mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
            else {
                mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
                mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            }
        } else if (type == 1) {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
            mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
        } else if (type == 0) {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
        } else {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
        }
    }

    /**
     * Turns a split count (1, 4, 6, 8, 9, 16 or 36) into its button id. Any other value leaves
     * every icon as it was. It needs the mode layout.
     */
    public void setModeBtnIconByMode(int mode) {

        switch (mode) {
            case 1:
                setModeBtnIcon(R.id.live_mode1_button);
                break;
            case 4:
                setModeBtnIcon(R.id.live_mode4_button);
                break;
            case 6:
                setModeBtnIcon(R.id.live_mode6_button);
                break;
            case 8:
                setModeBtnIcon(R.id.live_mode8_button);
                break;
            case 9:
                setModeBtnIcon(R.id.live_mode9_button);
                break;
            case 16:
                setModeBtnIcon(R.id.live_mode16_button);
                break;
            case 36:
                setModeBtnIcon(R.id.live_mode36_button);
                break;
            default:
                break;
        }
    }

    /**
     * 设置分屏类型按钮Icon图标
     */
    private void setModeBtnIcon(int res) {
        // Each of the seven buttons is set on its own, so at most one shows its "_on" icon. An id
        // that matches none switches them all to the off icon.
        if (res == R.id.live_mode1_button) {
            mMode1Btn.getIcon().setImageResource(R.drawable.mode_1_on);
        } else {
            mMode1Btn.getIcon().setImageResource(R.drawable.mode_1);
        }
        if (res == R.id.live_mode4_button) {
            mMode4Btn.getIcon().setImageResource(R.drawable.mode_4_on);
        } else {
            mMode4Btn.getIcon().setImageResource(R.drawable.mode_4);
        }
        if (res == R.id.live_mode6_button) {
            mMode6Btn.getIcon().setImageResource(R.drawable.mode_6_on);
        } else {
            mMode6Btn.getIcon().setImageResource(R.drawable.mode_6);
        }
        if (res == R.id.live_mode8_button) {
            mMode8Btn.getIcon().setImageResource(R.drawable.mode_8_on);
        } else {
            mMode8Btn.getIcon().setImageResource(R.drawable.mode_8);
        }
        if (res == R.id.live_mode9_button) {
            mMode9Btn.getIcon().setImageResource(R.drawable.mode_9_on);
        } else {
            mMode9Btn.getIcon().setImageResource(R.drawable.mode_9);
        }
        if (res == R.id.live_mode16_button) {
            mMode16Btn.getIcon().setImageResource(R.drawable.mode_16_on);
        } else {
            mMode16Btn.getIcon().setImageResource(R.drawable.mode_16);
        }
        if (res == R.id.live_mode36_button) {
            mMode36Btn.getIcon().setImageResource(R.drawable.mode_36_on);
        } else {
            mMode36Btn.getIcon().setImageResource(R.drawable.mode_36);
        }
    }


    /**
     * The parameters are stored crosswise: the first goes to arg1 and the second to what. So
     * sendMessage(4, 141) delivers what=141 and arg1=4.
     */
    private void sendMessage(int what, int arg) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = arg;
            message.arg1 = what;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Waits three seconds on a background thread, then closes the popup on the main thread.
     */
    private class TimeAsynTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // cancel(true) interrupts this sleep. The exception is ignored and the task just
                // ends, and a cancelled task never reaches onPostExecute.
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closing here fires the dismiss listener, which cancels this already-finished task;
            // that cancel has no effect.
            mPopupWindow.dismiss();
        }
    }

    /**
     * 视频清晰度选择
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        // Stream clicks send what 140 when Allflag is 1 and 174 otherwise, with arg1 set to the
        // stream index 0, 1 or 2. Mode clicks send 141 with the split count in both branches. A
        // stream the manager does not support sends 166 with arg1 -1.
        @Override
        public void onClick(View v) {
            if(liveFragment.Allflag==1){
                if (v.getId() == R.id.live_clear_button) {
                    //视图不存在连接信息  不进行后续流程
                    PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();

                    // If the selected view has no connection, nothing is sent and the colours stay
                    // as they are. An unsupported stream also leaves the highlight unchanged.
                    if (mPlayVideoViewerManager.checkSelectViewIsUsed()) {
                        if (mPlayVideoViewerManager.isSupportStream(0)) {
                            setBtnTextColorByStreamType(0);
                            sendMessage(0, 140);
                        } else {
                            sendMessage(-1, 166);
                        }
                    }
                } else if (v.getId() == R.id.live_balance_button) {

                    PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();
                    if (mPlayVideoViewerManager.checkSelectViewIsUsed()) {
                        if (mPlayVideoViewerManager.isSupportStream(1)) {
                            setBtnTextColorByStreamType(1);
                            sendMessage(1, 140);
                        } else {
                            sendMessage(-1, 166);
                        }
                    }

                } else if (v.getId() == R.id.live_fluent_button) {
                    PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();
                    if (mPlayVideoViewerManager.checkSelectViewIsUsed()) {
                        if (mPlayVideoViewerManager.isSupportStream(2)) {
                            setBtnTextColorByStreamType(2);
                            sendMessage(2, 140);
                        } else {
                            sendMessage(-1, 166);
                        }

                    }
                } else if (v.getId() == R.id.live_mode1_button) {

                    // Mode clicks do not check the selected view: the icon is highlighted and the
                    // split count is sent straight away.
                    setModeBtnIcon(v.getId());

                    sendMessage(1, 141);
                } else if (v.getId() == R.id.live_mode4_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(4, 141);

                } else if (v.getId() == R.id.live_mode6_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(6, 141);
                } else if (v.getId() == R.id.live_mode8_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(8, 141);
                } else if (v.getId() == R.id.live_mode9_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(9, 141);
                } else if (v.getId() == R.id.live_mode16_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(16, 141);
                } else if (v.getId() == R.id.live_mode36_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(36, 141);
                }
            }
        else{
                // Same handling as the Allflag == 1 branch above, except that a successful stream
                // pick sends what 174 instead of 140.
                if (v.getId() == R.id.live_clear_button) {
                    //视图不存在连接信息  不进行后续流程
                    PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();

                    if (mPlayVideoViewerManager.checkSelectViewIsUsed()) {
                        if (mPlayVideoViewerManager.isSupportStream(0)) {
                            setBtnTextColorByStreamType(0);
                            sendMessage(0, 174);
                        } else {
                            sendMessage(-1, 166);
                        }
                    }
                } else if (v.getId() == R.id.live_balance_button) {

                    PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();
                    if (mPlayVideoViewerManager.checkSelectViewIsUsed()) {
                        if (mPlayVideoViewerManager.isSupportStream(1)) {
                            setBtnTextColorByStreamType(1);
                            sendMessage(1, 174);
                        } else {
                            sendMessage(-1, 166);
                        }
                    }

                } else if (v.getId() == R.id.live_fluent_button) {
                    PlayVideoViewerManager mPlayVideoViewerManager = PlayVideoViewerManager.getInstance();
                    if (mPlayVideoViewerManager.checkSelectViewIsUsed()) {
                        if (mPlayVideoViewerManager.isSupportStream(2)) {
                            setBtnTextColorByStreamType(2);
                            sendMessage(2, 174);
                        } else {
                            sendMessage(-1, 166);
                        }

                    }
                } else if (v.getId() == R.id.live_mode1_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(1, 141);
                } else if (v.getId() == R.id.live_mode4_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(4, 141);

                } else if (v.getId() == R.id.live_mode6_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(6, 141);
                } else if (v.getId() == R.id.live_mode8_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(8, 141);
                } else if (v.getId() == R.id.live_mode9_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(9, 141);
                } else if (v.getId() == R.id.live_mode16_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(16, 141);
                } else if (v.getId() == R.id.live_mode36_button) {

                    setModeBtnIcon(v.getId());

                    sendMessage(36, 141);
                }
        }
        }
    };
}
