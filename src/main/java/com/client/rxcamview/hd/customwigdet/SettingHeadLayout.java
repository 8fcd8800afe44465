/*
 * A header bar for settings screens that inflates setting_head_bar into itself and exposes its
 * title, back button and action button as public fields. setHeadTitle takes a string resource id,
 * shows that string, and sets the back and action buttons' visibility and icons for that screen.
 * getHeadTitleId returns the last id given, so callers can tell which screen the header is
 * showing. Several cases set only some of the button properties, so what the header looks like can
 * depend on the previous call.
 */
package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.activity.SettingFragment;
import com.gc.materialdesign.views.ButtonIcon;

public class SettingHeadLayout extends RelativeLayout {

    public TextView settingHeadTitle;
    /**
     * The last id passed to either setHeadTitle overload, stored even when no case matches it.
     */
    private int titleId;
    private SettingFragment settingFragment;
    public ButtonIcon gobackDeviceBtn;
    public ButtonIcon actionBtn;

    /**
     * Passes null attributes to the two-argument constructor, so both constructors inflate and
     * bind the same views.
     */
    public SettingHeadLayout(Context context) {
        this(context, null);
    }

    public SettingHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated children become children of this layout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.setting_head_bar, this, true);
        gobackDeviceBtn = (ButtonIcon) findViewById(R.id.goback_device_btn);
        actionBtn = (ButtonIcon) findViewById(R.id.action_btn);
        settingHeadTitle = (TextView) findViewById(R.id.setting_head_title);
    }

    /**
     * An id that matches no case still updates titleId but leaves the title text and both buttons
     * unchanged. A case that does not set a button's visibility or icon keeps that button as the
     * previous call left it.
     */
    public void setHeadTitle(int iTitleId) {
        this.titleId = iTitleId;
        switch (iTitleId) {
            case R.string.title_menu_alarm:
                settingHeadTitle.setText(R.string.title_menu_alarm);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.titlebar_setting);
                break;

            case R.string.title_menu_device:
                settingHeadTitle.setText(R.string.title_menu_device);
                actionBtn.setVisibility(View.VISIBLE);
               // A static flag read on every call: when it is set, the back button shows and the
               // action button gets the cancel icon. Otherwise the back button is hidden and the
               // action button shows the add icon.
               if(SettingFragment.isClickCreateQR){
                   gobackDeviceBtn.setVisibility(View.VISIBLE);
                   actionBtn.getIcon().setImageResource(R.drawable.allcancel);
               }else{
                   gobackDeviceBtn.setVisibility(View.GONE);
                   actionBtn.getIcon().setImageResource(R.drawable.devices_add);
               }

                break;
            case R.string.title_favorites:
                settingHeadTitle.setText(R.string.title_favorites);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;

            case R.string.title_menu_help:
                settingHeadTitle.setText(R.string.title_menu_help);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.favorite_channel_video:

                settingHeadTitle.setText(R.string.favorite_channel_video);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;

            case R.string.title_about:
                settingHeadTitle.setText(R.string.title_about);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.title_config_device:
                settingHeadTitle.setText(R.string.title_config_device);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            // This case and the edit case set the back icon to common_goback. Other cases do not
            // set that icon, so it stays as last set.
            case R.string.title_config_new_devices:
                settingHeadTitle.setText(R.string.title_config_new_devices);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.device_save);
                gobackDeviceBtn.getIcon().setImageResource(R.drawable.common_goback);
                break;
            case R.string.title_edit_device:
                settingHeadTitle.setText(R.string.title_edit_device);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.device_save);
                gobackDeviceBtn.getIcon().setImageResource(R.drawable.common_goback);
                break;

            case R.string.title_config_view:
                settingHeadTitle.setText(R.string.title_config_view);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_system_info:
                settingHeadTitle.setText(R.string.lable_system_info);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_preview_set:
                settingHeadTitle.setText(R.string.lable_preview_set);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_sub_stream:
                settingHeadTitle.setText(R.string.lable_sub_stream);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_main_stream:
                settingHeadTitle.setText(R.string.lable_main_stream);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_record_schedule:
                settingHeadTitle.setText(R.string.lable_record_schedule);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_network:
                settingHeadTitle.setText(R.string.lable_network);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_users:
                settingHeadTitle.setText(R.string.lable_users);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.label_local_config:
                settingHeadTitle.setText(R.string.label_local_config);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.menu_alarm_title:
                settingHeadTitle.setText(R.string.menu_alarm_title);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            // The action button is made visible here without setting its icon, so it keeps
            // whichever icon an earlier case set.
            case R.string.menu_copy_title:
                settingHeadTitle.setText(R.string.menu_copy_title);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
                break;
            // The action button's visibility is not touched here, so the save icon only appears if
            // an earlier call left the button visible.
            case R.string.btn_creatqrcode:
                settingHeadTitle.setText(R.string.btn_creatqrcode);
                actionBtn.getIcon().setImageResource(R.drawable.device_save);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                break;
            case R.string.qrcode_adddevice:
                settingHeadTitle.setText(R.string.qrcode_adddevice);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.allcancel);
                break;
            // Same button setup as qrcode_adddevice: back visible and action visible with the
            // cancel icon.
            case R.string.btn_adddevice_online:
                settingHeadTitle.setText(R.string.btn_adddevice_online);
                actionBtn.setVisibility(View.VISIBLE);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.allcancel);
                break;

            case R.string.online_device_details:
                settingHeadTitle.setText(R.string.online_device_details);
                actionBtn.setVisibility(View.GONE);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * For user editing, this overload shows the given string instead of a resource string. Any
     * other id only updates titleId and changes nothing on screen.
     */
    public void setHeadTitle(int iTitleId, String formId) {
        this.titleId = iTitleId;
        switch (iTitleId) {

            case R.string.conf_menu_user_edit:
                settingHeadTitle.setText(formId);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns 0 before any setHeadTitle call; otherwise the last id passed, whether or not a case
     * matched it.
     */
    public int getHeadTitleId() {
        return titleId;
    }
}
