/*
 * Side menu that wraps an activity's content. attachToActivity moves the window's content view
 * into a TouchDisableView inside this layout and puts this layout into the decor view. openMenu
 * and closeMenu run 100 ms animations that shrink and slide the content while fading in the menu
 * list, or the reverse. One shared listener shows or hides the list, blocks content touches while
 * open, tells the OnMenuListener and may post a refresh message. The static isOpened flag is also
 * read by OpenGLRender.
 */
package com.client.rxcamview.customwidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.client.rxcamview.R;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;

public class ResideMenu extends FrameLayout {
    private static final String TAG = ResideMenu.class.getSimpleName();

    public interface OnMenuListener {
        public void openMenu();

        public void closeMenu();
    }

    private Context mContext;
    private SCDevice mSCDevice;

    private MenuListView listViewLeftMenu;

    private ViewGroup viewDecor;
    private TouchDisableView viewActivity;
    private Activity activity;

    private OnMenuListener menuListener;

    /**
     * False from the start of openMenu or closeMenu until the end callback; exposed through
     * isAnimationEnd().
     */
    private boolean isAnimationEnd = true;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Content scale when open, and slide distance as a fraction of screen width; both can be
     * changed with setScaleAndTranslationValue.
     */
    private float mScaleValue = 0.8f;
    private float mTranslationValue = 0.5f;

    private Handler mHandler;

    private int mMenuWidth = 0;

    /**
     * Static, so every instance and other classes see the state of whichever menu moved last.
     */
    public static boolean isOpened = false;

    private int currIndexMenu = 0;

    /**
     * Installed only while open, so a tap on the shrunk content closes the menu.
     */
    private View.OnClickListener viewActivityOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOpened()) {
                closeMenu(currIndexMenu);
            }
        }
    };

    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The list is made visible at the start of opening so its fade-in can be seen.
            if (isOpened()) {
                showScrollViewMenu(listViewLeftMenu);
                if (menuListener != null) {
                    menuListener.openMenu();
                }

            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (isOpened()) {
                // While open, the content blocks its own touch handling and acts as one close
                // button. On close both are undone and the list is hidden once it has faded out.
                viewActivity.setTouchDisable(true);
                viewActivity.setOnClickListener(viewActivityOnClickListener);
            } else {

                viewActivity.setTouchDisable(false);
                viewActivity.setOnClickListener(null);
                hideScrollViewMenu(listViewLeftMenu);
                if (menuListener != null) {
                    menuListener.closeMenu();
                }
            }
            // Sent after every open or close whose index is the live menu drawable id.
            if (currIndexMenu == R.drawable.menu_live && mHandler != null) {
                mHandler.sendEmptyMessage(Intents.ACTION_REFRESH_VIDEOVIEW_CHANGE_MENU);
            }
            isAnimationEnd = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    public ResideMenu(Context context) {
        super(context);
        mContext = context;
        if (mSCDevice == null)
            mSCDevice = SCDevice.getInstance();
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu, this);
        listViewLeftMenu = (MenuListView) findViewById(R.id.listview_left_menu);
        // Records the list's width the first time a layout pass gives it a nonzero one, unless
        // setmMenuWidth set it first; after that the listener changes nothing.
        if (mMenuWidth == 0) {
            ViewTreeObserver vto = listViewLeftMenu.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams layoutParams = listViewLeftMenu.getLayoutParams();
                    if (mMenuWidth == 0) {
                        mMenuWidth = listViewLeftMenu.getWidth();
                        layoutParams.width = mMenuWidth;
                    }
                }
            });
        }

    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Needs viewActivity, so attachToActivity must run first. Insets become padding on this
        // layout and are then zeroed, and returning true consumes them so children do not apply
        // them again.
        setPadding(viewActivity.getPaddingLeft() + insets.left,
                viewActivity.getPaddingTop() + insets.top,
                viewActivity.getPaddingRight() + insets.right,
                viewActivity.getPaddingBottom() + insets.bottom);
        insets.bottom = insets.right = insets.top = insets.left = 0;
        return true;
    }

    public void attachToActivity(Activity activity) {
        initValue(activity);
        // Index 0 puts this layout where the content view was, behind any other decor children.
        viewDecor.addView(this, 0);
    }

    private void initValue(Activity activity) {
        this.activity = activity;
        viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = new TouchDisableView(this.activity);
        // This runs before this layout is added to the decor, so index 0 is still the activity
        // content.
        View mContent = viewDecor.getChildAt(0);
        viewDecor.removeViewAt(0);
        viewActivity.setContent(mContent);
        addView(viewActivity);
    }

    public void setMenuListener( OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public OnMenuListener getMenuListener() {
        return menuListener;
    }

    public void openMenu(int menuIndex) {
        currIndexMenu = menuIndex;
        isAnimationEnd = false;
        int screenWidth = getScreenWidth();

        isOpened = true;
        // Example: width 1080, scale 0.8 and fraction 0.5 give 540 - 108 = 432. Scaling about the
        // centre moves the left edge in by 108, so it lands at 540, half the screen.
        AnimatorSet scaleDown_activity = buildScaleAnimation(viewActivity,
                mScaleValue, mScaleValue, screenWidth * mTranslationValue
                        - screenWidth * (1 - mScaleValue) / 2);

        AnimatorSet alpha_menu = buildMenuAnimation(listViewLeftMenu, 1.0f,
                1.0f, 1.0f, 0.0f);

        scaleDown_activity.addListener(animationListener);

        // Adding the menu set here runs it in parallel with the content animation, so the single
        // listener covers both.
        scaleDown_activity.playTogether(alpha_menu);
        scaleDown_activity.start();
    }

    public void closeMenu(int menuIndex) {
        currIndexMenu = menuIndex;
        isAnimationEnd = false;
        // Cleared before the animation starts so the listener's start and end callbacks take the
        // closing branch.
        isOpened = false;
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int statusBarHeight = AppUtil.getStatusBarHeight(mContext);
        AnimatorSet scaleUp_activity = buildScaleAnimation(viewActivity, 1.0f, 1.0f, 0.0f);
        // The menu fades out, shrinks to the content scale and slides left by the same fraction of
        // screen width, e.g. -540 for 1080.
        AnimatorSet alpha_menu = buildMenuAnimation(listViewLeftMenu, 0.0f,
                mScaleValue, mScaleValue, -screenWidth * mTranslationValue);


        scaleUp_activity.addListener(animationListener);

        scaleUp_activity.playTogether(alpha_menu);
        scaleUp_activity.start();
    }

    public boolean isOpened() {
        return isOpened;
    }

    public boolean isAnimationEnd() {
        return isAnimationEnd;
    }

    private AnimatorSet buildScaleAnimation(View target,
                                            float targetScaleX, float targetScaleY, float targetTranslationX) {

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", targetScaleX),
                ObjectAnimator.ofFloat(target, "scaleY", targetScaleY),
                ObjectAnimator
                        .ofFloat(target, "translationX", targetTranslationX));

        // Same 100 ms as buildMenuAnimation, so content and menu finish together.
        scaleDown.setDuration(100);
        return scaleDown;
    }

    private AnimatorSet buildMenuAnimation(View target, float alpha,
                                           float targetScaleX, float targetScaleY, float targetTranslationX) {

        AnimatorSet alphaAnimation = new AnimatorSet();
        alphaAnimation.playTogether(
                ObjectAnimator.ofFloat(target, "alpha", alpha),
                ObjectAnimator.ofFloat(target, "scaleX", targetScaleX),
                ObjectAnimator.ofFloat(target, "scaleY", targetScaleY),
                ObjectAnimator
                        .ofFloat(target, "translationX", targetTranslationX));
        alphaAnimation.setDuration(100);

        return alphaAnimation;
    }

    /**
     * Puts the menu and content into the closed pose without the listener, so visibility, touch
     * state and isOpened are left unchanged.
     */
    public void initMenuAnimation() {
        AnimatorSet alphaAnimation = new AnimatorSet();
        int screenWidth = getScreenWidth();

        alphaAnimation
                .playTogether(
                        ObjectAnimator.ofFloat(listViewLeftMenu, "alpha", 0.0f),
                        ObjectAnimator.ofFloat(listViewLeftMenu, "scaleX",
                                this.mScaleValue),
                        ObjectAnimator.ofFloat(listViewLeftMenu, "scaleY",
                                this.mScaleValue),
                        ObjectAnimator.ofFloat(listViewLeftMenu,
                                "translationX", -(screenWidth * mTranslationValue))
                );

        AnimatorSet viewAnimation = new AnimatorSet();
        viewAnimation.playTogether(
                ObjectAnimator.ofFloat(viewActivity, "scaleX", 1.0f),
                ObjectAnimator.ofFloat(viewActivity, "scaleY", 1.0f),
                ObjectAnimator.ofFloat(viewActivity, "translationX", 0.0f));
        viewAnimation.playTogether(alphaAnimation);
        viewAnimation.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both screen-size getters reuse one DisplayMetrics object and need the activity set by
     * attachToActivity.
     */
    public int getScreenHeight() {
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public void setScaleAndTranslationValue(float scaleValue,
                                            float translationValue) {
        mScaleValue = scaleValue;
        mTranslationValue = translationValue;
    }

    private void showScrollViewMenu(ListView scrollViewMenu) {
        // Skipped when the list is null or has no parent.
        if (scrollViewMenu != null && scrollViewMenu.getParent() != null) {
            scrollViewMenu.setVisibility(View.VISIBLE);
        }
    }

    private void hideScrollViewMenu(ListView scrollViewMenu) {
        if (scrollViewMenu != null && scrollViewMenu.getParent() != null) {
            scrollViewMenu.setVisibility(View.GONE);
        }
    }

    public void setLeftMenuListAdapter(ListAdapter adapter) {
        listViewLeftMenu.setAdapter(adapter);
    }

    /**
     * Sets the width that would otherwise come from first layout; a nonzero value also keeps that
     * listener from replacing it.
     */
    public void setmMenuWidth(int mMenuWidth) {
        ViewGroup.LayoutParams layoutParams = listViewLeftMenu.getLayoutParams();
        this.mMenuWidth = mMenuWidth;
        layoutParams.width = mMenuWidth;

    }

    /**
     * Receives the refresh message sent at the end of live-menu animations; with null no message
     * is sent.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }


}
