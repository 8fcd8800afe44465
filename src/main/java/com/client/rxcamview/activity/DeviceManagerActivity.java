/*
 * Fragment screen that lists saved devices by name and lets the user open one for editing, delete
 * one with a swipe, delete many from a multi-select toolbar, or pick several to encode into a QR
 * code. groupList holds the device names in row order. deviceIDList holds selected row indices,
 * and the adapter's isSelected map holds QR checkbox state keyed by row index, so removing a name
 * from groupList means fixing indices in both. onActivityCreated wires views and the header once.
 * Each onResume reloads names from DevicesManager, clears the selection and redraws the list.
 * Background results come back through ProcessHandler, which is registered with the device manager
 * and either refreshes rows or finishes a cloud delete.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.AddDevicePopupWindow;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagerActivity extends AppBaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG = DeviceManagerActivity.class.getSimpleName();
    /**
     * Inflated root view from onCreateView, which runs before onActivityCreated, so every later
     * findViewById goes through it.
     */
    private View parentView;
    /**
     * Fetched from the hosting MainActivity on the first home-button press and cleared in
     * onDestroy.
     */
    private ResideMenu resideMenu;
    private CloudServiceManager mCloudServiceManager;

    /**
     * Static, so the value outlives this fragment instance. The select-all toggle is set from
     * the current selection on each press.
     */
    private static boolean isAllSelect = false;
    /**
     * When true, rows show the multi-select checkbox instead of the arrow and row taps open
     * nothing.
     */
    private boolean isMultiSelect = false;
    private SwipeMenuListView listView = null;
    private DeviceAdapter deviceAdapter = null;
    private LinearLayout multiSelectToolbar = null;
    /**
     * Device names in display order; a list row's position is its index here.
     */
    private List<String> groupList = new ArrayList<String>();
    /**
     * Indices into groupList of the selected rows, kept in the order they were picked; callers
     * check contains before add so an index appears at most once.
     */
    private List<Integer> deviceIDList = new LinkedList<Integer>();
    private DevicesManager mDevManager = null;
    private String deviceName = "";
    private DBhelper mDBhelper = null;
    private Handler mHandler = null;
    /**
     * Row index of the latest swipe delete, read later by handleDeleteDevRes; -1 until a swipe
     * delete happens.
     */
    private int delPos = -1;
    /**
     * QR selection mode: rows show the QR checkbox instead of the arrow and row taps open nothing.
     */
    private boolean isSelect = false;

    private ButtonIconText device_del, device_clear, device_select_cancle;
    private Button creat_btn, ok_btn;
    /**
     * Set after the QR screen is launched so that onResume, on return, resets the header's select
     * icon; opening the add menu or a device clears it.
     */
    private boolean isNeedInitCheckBox = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.swipedevicemanager, container, false);
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: managers come first so the handler exists, and initView must set listView
     * before selectChildEvent, which skips wiring when listView is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initManagers();
        initView();
        setHeadListener();
        selectChildEvent();
        isNeedInitCheckBox = false;
    }

    /**
     * A null "delresult" array counts as failure; otherwise the local device at delPos is matched
     * by index id against the first returned device, and only a match removes it locally.
     */
    private void handleDeleteDevRes(Message msg) {
        Bundle data = msg.getData();
        EyeHomeDevice[] cloudEyeHomeDevices = (EyeHomeDevice[]) data.getSerializable("delresult");
        if (cloudEyeHomeDevices == null) {
            showToast(R.string.devmanager_deldev_failure);
        } else {
            String devName = groupList.get(delPos);
            EyeHomeDevice localEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
            if (localEyeHomeDevice.getIndexid() == (cloudEyeHomeDevices[0].getIndexid())) {
                showToast(R.string.devmanager_deldev_success);
                delDevInLocalDb(delPos);
            } else {
                showToast(R.string.devmanager_deldev_failure);
            }
        }
    }

    /**
     * Sets the normal-mode title and binds both header buttons; it is called again when QR mode
     * ends to replace the select-all listener that creat_btn put on mNextBtn.
     */
    private void setHeadListener() {
        mHead = (HeadLayout) parentView.findViewById(R.id.swipedevicemanager_head);
        mHead.setTitle(R.string.home, R.string.title_menu_device, 0, R.drawable.titlebar_add_dev);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resideMenu == null) {
                    resideMenu = ((MainActivity) getActivity()).getResideMenu();
                }
                resideMenu.openMenu(R.drawable.config_menu_device);
            }
        });
        mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowMenu(mHead.mNextBtn);
                isNeedInitCheckBox = false;
            }
        });
    }

    /**
     * Shows the add-device popup anchored to the given view, here the header's add button.
     */
    private void showPopupWindowMenu(View view) {
        AddDevicePopupWindow menu = new AddDevicePopupWindow(getActivity(), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, null, true);
        menu.showPopupWindow(view);
    }

    private void initView() {
        listView = (SwipeMenuListView) parentView.findViewById(R.id.swipedevicelistview);
        multiSelectToolbar = (LinearLayout) parentView.findViewById(R.id.swipedevice_multiselect_bar);
        device_del = (ButtonIconText) parentView.findViewById(R.id.swipedevice_del_btn);
        device_clear = (ButtonIconText) parentView.findViewById(R.id.swipedevice_clear_btn);
        device_select_cancle = (ButtonIconText) parentView.findViewById(R.id.swipedevice_edit_cancle);
        creat_btn = (Button) parentView.findViewById(R.id.creat_btn);
        creat_btn.setVisibility(View.VISIBLE);
        ok_btn = (Button) parentView.findViewById(R.id.ok_btn);

        // Delete removes the rows whose indices are in deviceIDList, and clear removes every row;
        // both redraw the list afterwards.
        device_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDevice("PART");
                changeState();
            }
        });

        device_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDevice("ALL");
                changeState();
            }
        });

        device_select_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves multi-select; the toolbar is hidden only if it is showing, and the redraw
                // hides the row checkboxes.
                isMultiSelect = false;
                if (multiSelectToolbar.isShown()) {
                    multiSelectToolbar.setVisibility(View.GONE);
                }
                changeState();
            }
        });

        // Enters QR mode; with no devices the press does nothing, otherwise it swaps the create
        // and ok buttons, turns on isSelect and retitles the header with a cancel label.
        creat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupList.size() == 0) {
                } else {
                    creat_btn.setVisibility(View.GONE);

                    ok_btn.setVisibility(View.VISIBLE);

                    isSelect = !isSelect;
                    // Invalidating rebuilds every row, so each one now shows its QR checkbox.
                    deviceAdapter.notifyDataSetInvalidated();
                    mHead = (HeadLayout) parentView.findViewById(R.id.swipedevicemanager_head);
                    mHead.setTitle(R.string.left_cancel, R.string.title_menu_device, 0, R.drawable.titlebar_add_dev);
                    // The icon follows the current selection, e.g. 2 of 5 rows selected shows
                    // allcancel and 5 of 5 shows allselect.
                    if (deviceIDList.size() < groupList.size()) {
                        mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
                    } else {
                        mHead.mNextBtn.getIcon().setImageResource(R.drawable.allselect);
                    }

                    mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each press decides from the current count rather than the previous
                            // press: with 3 of 5 selected all 5 become selected, with 5 of 5 all
                            // are cleared.
                            isAllSelect = deviceIDList.size() < groupList.size();

                            if (isAllSelect) {
                                mHead.mNextBtn.getIcon().setImageResource(R.drawable.allselect);
                                selectAll();
                            } else {
                                mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
                                cancelAll();
                            }
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });

                    // Leaves QR mode: restores the home button and create button, clears the
                    // selection, rebuilds rows without QR checkboxes and puts back the normal
                    // header listeners.
                    mHead.mLeftTextBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHead.mLeftTextBtn.setVisibility(View.GONE);
                            mHead.mUndoBtn.setVisibility(View.VISIBLE);
                            mHead.mUndoBtn.getIcon().setImageResource(R.drawable.titlebar_home);
                            creat_btn.setVisibility(View.VISIBLE);
                            isSelect = false;
                            ok_btn.setVisibility(View.GONE);
                            cancelAll();
                            deviceAdapter.notifyDataSetInvalidated();
                            setHeadListener();
                        }
                    });

                }
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the QR code from the current selection; the flag makes the next onResume
                // reset the header icon.
                createQRCode();
                isNeedInitCheckBox = true;
            }
        });
    }

    /**
     * Shows the wait dialog and runs the cloud delete off the UI thread; ProcessHandler dismisses
     * the dialog when it receives ACTION_RETURN_DELETE_RES.
     */
    private void deleteDevInCloudSevice(EyeHomeDevice[] eyeHomeDevices) {
        waitDialog.show();
        new DeleteDevConnServerTask().execute((Object[]) eyeHomeDevices);
    }

    /**
     * Every row gets a single delete item, so index 0 is the only menu case handled below.
     */
    private void initSwipeMenuListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.color.del_btn_bg_color);
                deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
                deleteItem.setIcon(R.drawable.common_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delPos is recorded before the user confirms, so it changes even if the
                        // dialog is cancelled.
                        delPos = position;
                        final int pos = position;
                        final Dialog mdialog = new Dialog(getActivity(), getString(R.string.title_notice), getString(R.string.msg_confirm_delete_devices), getString(R.string.bt_cancel), getString(R.string.confirm));
                        mdialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delDev(pos);
                                // In QR select mode the deleted row's index is also dropped from
                                // the selection, and later selected rows shift down by one.
                                if (isSelect) {
                                    if (deviceIDList.contains(pos)) {
                                        // The Integer cast selects remove(Object), which drops the
                                        // value pos; remove(int) would drop whatever entry sits at
                                        // list position pos.
                                        deviceIDList.remove((Integer) pos);
                                    }
                                    shiftSelectionAfterDelete(pos);
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        mdialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        mdialog.show();
                        break;
                }
            }
        });
    }

    private void delDev(int pos) {
        delDevInLocalDb(pos);
    }

    /**
     * Called after groupList has already shrunk. Selected indices above pos move down one, e.g.
     * selection {1,4} after deleting row 2 becomes {1,3}. The isSelected map shifts the same way:
     * with 5 rows and row 2 deleted, keys 2 and 3 take the old values of 3 and 4 (a missing value
     * counts as false), and key 4, the old last row, is removed.
     */
    private void shiftSelectionAfterDelete(int pos) {
        for (int i = 0; i < deviceIDList.size(); i++) {
            if (deviceIDList.get(i) > pos) {
                deviceIDList.set(i, deviceIDList.get(i) - 1);
            }
        }
        HashMap<Integer, Boolean> sel = deviceAdapter.getIsSelected();
        for (int i = pos; i < groupList.size(); i++) {
            sel.put(i, Boolean.TRUE.equals(sel.get(i + 1)));
        }
        sel.remove(groupList.size());
    }

    /**
     * An index at or beyond the list size is ignored. If the device is found, push is disabled
     * where needed and the device is logged out and deleted from the database; the name is removed
     * from groupList even when no device is found.
     */
    private void delDevInLocalDb(int pos) {
        int size = groupList.size();
        if (pos < size) {
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(groupList.get(pos));
            if (dev != null) {
                // Push is disabled only when the push id is non-null, non-empty, not the text
                // "null", and push is in use.
                if (dev.getPushId() != null && !dev.getPushId().equals("") && !dev.getPushId().equals("null") && dev.isUsedPush()) {
                    Intent intent = new Intent(getActivity(), PushRegisterIntentService.class);
                    intent.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
                    Bundle data = new Bundle();
                    // A device that is not logged in has no login response, so the service gets a
                    // null push id and type -1; otherwise a PUSH_TYPE_BD device sends its MAC
                    // address from the login response as a UTF-8 string and any other type sends
                    // the stored push id.
                    if (!dev.isLogined()) {
                        data.putString("pushid", null);
                        data.putInt("pushtype", -1);
                    } else {
                        if (dev.getLoginRsp().getPushType() == Intents.PUSH_TYPE_BD) {
                            data.putString("pushid", AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr()));
                        } else {
                            data.putString("pushid", dev.getPushId());
                        }
                        data.putInt("pushtype", dev.getLoginRsp().getPushType());
                    }
                    data.putInt("dvrId", dev.getDvrId());
                    data.putString("devicename", dev.getDeviceName());
                    data.putBoolean("del_flag", true);
                    intent.putExtras(data);
                    getActivity().startService(intent);
                    // Clears the push flag on the device object, which is still used for the
                    // logout and delete below.
                    dev.setUsedPush(false);
                }
                delDeviceDB(groupList.get(pos), dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid());
            }
            groupList.remove(pos);
            changeState();
        }
    }

    /**
     * A tap opens DeviceAddActivity for that device's name only when neither multi-select nor QR
     * mode is active.
     */
    private void selectChildEvent() {
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int groupPosition, long arg3) {
                    if (isMultiSelect) {
                    } else {
                        if (isSelect) {
                        } else {
                            isNeedInitCheckBox = false;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            deviceName = groupList.get(groupPosition);
                            bundle.putString("devicename", deviceName);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), DeviceAddActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the name list from the manager in the order it returns devices; a null result
     * leaves the list empty.
     */
    private void getDevices() {
        groupList.clear();
        EyeHomeDevice[] devices = mDevManager.getAllDevices();
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                groupList.add(devices[i].getDeviceName());
            }
        }
    }

    /**
     * "ALL" logs out and deletes every listed device, then empties both lists. For "PART", i
     * counts rows already removed, so each stored index is shifted to the shrinking list:
     * selection [1,3] on 5 rows removes index 1 and then index 3-1=2, which was originally row 3.
     * That mapping matches the original rows when deviceIDList is in ascending order.
     */
    private void delDevice(String count) {
        if ("ALL".equals(count)) {
            Iterator<String> iter = groupList.iterator();
            while (iter.hasNext()) {
                String deviceName = iter.next();
                EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(deviceName);
                if (dev != null) {
                    delDeviceDB(deviceName, dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid());
                }
            }
            deviceIDList.clear();
            groupList.clear();
        }
        if ("PART".equals(count) && deviceIDList.size() > 0) {
            int i = 0;
            for (Integer it : deviceIDList) {
                String devname = groupList.get(it - i);
                EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(devname);
                if (dev != null) {
                    delDeviceDB(devname, dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid());
                }
                groupList.remove(it - i);
                i++;
            }
        }
    }

    /**
     * Produces JSON of the form {"name":"DevList","data":[[name, IP or DDNS id, port, user,
     * password, type], ...]}, where type is 1 for a DDNS id and 0 for an IP. The selection is
     * walked from last to first, so entries appear in reverse pick order, and indices whose device
     * is not found are skipped.
     */
    private void createQRCode() {
        JSONObject json = new JSONObject();
        JSONArray jsonarr = new JSONArray();
        try {
            json.put("name", "DevList");
            int size = deviceIDList.size();
            if (size > 0) {
                int[] pos = new int[size];
                int i = 0;
                for (Integer it : deviceIDList) {
                    pos[i] = it;
                    i++;
                }
                for (int k = pos.length - 1; k >= 0; k--) {
                    int selectedLocation = pos[k];
                    JSONArray data = new JSONArray();
                    String devname = groupList.get(selectedLocation);
                    EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(devname);
                    if (dev != null) {
                        String IpOrId;
                        int type;
                        if (dev.isUseDDNSid()) {
                            type = 1;
                            IpOrId = dev.getDdnsid();
                        } else {
                            type = 0;
                            IpOrId = dev.getDeviceIP();
                        }
                        data.put(0, dev.getDeviceName());
                        data.put(1, IpOrId);
                        data.put(2, dev.getDevicePort());
                        data.put(3, dev.getUsrName());
                        data.put(4, dev.getUsrPassword());
                        data.put(5, (type));
                        jsonarr.put(data);
                    }
                }
            }
            json.put("data", jsonarr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The QR screen opens only if at least one entry was written, so an empty selection,
        // failed lookups or a JSON error launch nothing; the JSON text is encoded with
        // AppUtil.encodeDevQRcode and passed as "QR_content".
        if (jsonarr.length() != 0) {
            String content = AppUtil.encodeDevQRcode(json.toString());
            Intent qr_data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("QR_content", content);
            qr_data.putExtras(bundle);
            qr_data.setClass(getActivity(), ShowQRCodeActivity.class);
            startActivity(qr_data);
        }
    }

    /**
     * Does nothing until onResume has created the adapter.
     */
    private void changeState() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs the device out through the manager first, then deletes its database row by name after
     * sqliteEscape; the logout still happens if mDBhelper is null.
     */
    private void delDeviceDB(String deviceName, int dvrId, boolean isUseDDNSid, int p2pType, String ddnsid) {
        mDevManager.deviceLogout(dvrId, isUseDDNSid, p2pType, ddnsid, true);
        if (mDBhelper != null) {
            deviceName = AppUtil.sqliteEscape(deviceName);
            mDBhelper.delDevice(deviceName);
        }
    }

    /**
     * The adapter and swipe menu are created only on the first resume; every resume reloads names,
     * marks each row unselected, clears the selection and redraws.
     */
    @Override
    public void onResume() {
        super.onResume();
        initManagers();

        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(getActivity());
            listView.setAdapter(deviceAdapter);
            initSwipeMenuListView();
        }
        getDevices();
        deviceAdapter.initDate();
        cancelAll();
        // Restores the allcancel icon after returning from the QR screen, since the selection was
        // just cleared.
        if (isNeedInitCheckBox) {
            mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
        }
        changeState();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Drops the handler and menu references so they are not reused after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        mHandler = null;
        resideMenu = null;
        super.onDestroy();
    }

    /**
     * Manager objects are created once, but the handler is registered with the device manager on
     * every call, so the manager posts to this fragment's handler after each resume.
     */
    private void initManagers() {
        if (mHandler == null) {
            mHandler = new ProcessHandler(this);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(getActivity());
        }
        mDevManager.setAddDevHandler(mHandler);
    }

    /**
     * Clears the map entry for each current row and removes those indices from the selection;
     * indices at or beyond the row count stay, e.g. with 3 rows the selection [1,5] becomes [5].
     */
    private void cancelAll() {
        for (int i = 0; i < groupList.size(); i++) {
            deviceAdapter.getIsSelected().put(i, false);
            if (deviceIDList.contains(i)) {
                deviceIDList.remove((Integer) i);
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every row selected and appends indices not already chosen in ascending order after the
     * existing entries.
     */
    private void selectAll() {
        for (int i = 0; i < groupList.size(); i++) {
            deviceAdapter.getIsSelected().put(i, true);
            if (!deviceIDList.contains(i)) {
                deviceIDList.add(i);
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * execute((Object[]) devices) passes the array itself as the varargs, so params is the
     * original EyeHomeDevice[] and the cast back succeeds.
     */
    private class DeleteDevConnServerTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            mCloudServiceManager.deleteDev((EyeHomeDevice[]) params);
            return null;
        }
    }

    /**
     * One row per groupList name; getItem and getItemId just return the position. The isSelected
     * map, keyed by position, holds the QR checkbox states.
     */
    class DeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private HashMap<Integer, Boolean> isSelected;

        public DeviceAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            isSelected = new HashMap<Integer, Boolean>();
            initDate();
        }

        /**
         * Sets every current row to unselected; keys at or beyond the row count are left as they
         * are.
         */
        public void initDate() {
            for (int i = 0; i < groupList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse their ViewHolder, and both checkbox listeners are replaced on every
         * bind so that pos always refers to the row being shown.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
                holder = new ViewHolder();
                holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
                holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
                holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
                holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
                holder.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
                holder.checkSelect.setSelected(false);

                holder.qr_checkSelect = (CheckBox) convertView.findViewById(R.id.createqr_listview_checkbox);
                holder.qr_checkSelect.setSelected(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The device is looked up by name on each bind; rows using a DDNS id show the id and
            // an empty port, others show IP and port.
            EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(groupList.get(position));
            holder.deviceText.setText(dev.getDeviceName());
            if (dev.isUseDDNSid()) {
                holder.deviceipText.setText(getString(R.string.label_device_id) + ":" + dev.getDdnsid());
                holder.deviceportText.setText("");
            } else {
                holder.deviceipText.setText(dev.getDeviceIP());
                holder.deviceportText.setText(String.valueOf(dev.getDevicePort()));
            }

            if (dev.isLogined()) {
                holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
            } else {
                holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
            }

            // Keeps deviceIDList in step with the multi-select checkbox, adding the row when
            // checked and removing it otherwise.
            holder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !deviceIDList.contains(pos)) {
                        deviceIDList.add(pos);
                    } else if (deviceIDList.contains(pos)) {
                        deviceIDList.remove((Integer) pos);
                    }
                }
            });

            // Toggles this row in the isSelected map and in deviceIDList, then sets the header
            // icon: allselect when every row is chosen, allcancel otherwise.
            holder.qr_checkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelected.get(pos)) {
                        isSelected.put(pos, false);
                        setIsSelected(isSelected);
                        if (deviceIDList.contains(pos)) {
                            deviceIDList.remove((Integer) pos);
                        }
                    } else {
                        isSelected.put(pos, true);
                        setIsSelected(isSelected);
                        if (!deviceIDList.contains(pos)) {
                            deviceIDList.add(pos);
                        }
                    }

                    if (deviceIDList.size() == groupList.size()) {
                        mHead.mNextBtn.getIcon().setImageResource(R.drawable.allselect);
                    } else {
                        mHead.mNextBtn.getIcon().setImageResource(R.drawable.allcancel);
                    }
                }
            });

            // setChecked does not fire an OnClickListener, so drawing the saved state here does
            // not toggle the selection.
            holder.qr_checkSelect.setChecked(getIsSelected().get(position));

            if (isMultiSelect) {
                holder.arrowImage.setVisibility(View.INVISIBLE);
                holder.checkSelect.setVisibility(View.VISIBLE);
            } else {
                holder.checkSelect.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
            }

            // This block runs after the multi-select one, so in QR mode its arrow visibility wins.
            if (isSelect) {
                holder.qr_checkSelect.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);
            } else {
                holder.qr_checkSelect.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        /**
         * Assigns to the fragment's adapter; the click handler passes back the same map, so the
         * reference stays the same.
         */
        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            deviceAdapter.isSelected = isSelected;
        }

        class ViewHolder {
            ImageView devStatusImg;
            TextView deviceText;
            TextView deviceipText;
            TextView deviceportText;
            ImageView arrowImage;
            CheckBox checkSelect;
            CheckBox qr_checkSelect;
        }
    }

    /**
     * Holds the fragment only weakly so queued messages do not keep it alive; once the fragment is
     * collected, messages are ignored.
     */
    static class ProcessHandler extends Handler {
        WeakReference<DeviceManagerActivity> mWeakReference;

        public ProcessHandler(DeviceManagerActivity DeviceFragment) {
            mWeakReference = new WeakReference<DeviceManagerActivity>(DeviceFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceManagerActivity mDeviceManagerActivity = mWeakReference.get();
            if (mDeviceManagerActivity != null) {
                switch (msg.what) {
                    // Connection results for added devices just redraw the rows, which updates
                    // their online or offline icons.
                    case Intents.ADD_DEV_CON_SUCCESSFUL:
                    case Intents.ADD_DEV_CON_FAIL:
                        mDeviceManagerActivity.changeState();
                        break;
                    case Intents.ACTION_RETURN_DELETE_RES:
                        mDeviceManagerActivity.handleDeleteDevRes(msg);
                        mDeviceManagerActivity.waitDialog.dismiss();
                        break;
                }
            }
        }
    }
}
