/*
 * Feeds an ExpandableListView with one group per GroupInfo and one child row per ChildInfo in that
 * group's list. Group rows show the device name, then look that name up in the shared
 * DevicesManager to show its DDNS id or IP. When no device matches, a deleted-device message is
 * shown instead, together with an arrow that follows the expanded state. Child rows show the item
 * name with a fixed file icon. Row views are recycled through holder objects stored in each view's
 * tag.
 */
package com.client.rxcamview.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;

import java.util.List;

public class CustomExpandableAdapter extends BaseExpandableListAdapter {
    private static final String TAG = CustomExpandableAdapter.class.getSimpleName();

    private Context mContext = null;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the creator makes to this list appear when the
     * list next redraws.
     */
    private List<GroupInfo> mListGroups = null;
    private DevicesManager mDevicesManager = null;
    private int mType = 0;

    public CustomExpandableAdapter(Context ctx, List<GroupInfo> listGroups, int type) {
        this.mContext = ctx;
        this.mListGroups = listGroups;
        mInflater = LayoutInflater.from(mContext);
        mType = type;

        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(ctx);
        }
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups.
        return mListGroups == null ? 0 : mListGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when either the group list or that group's child list is null; groupPosition must
        // be in range for the group list.
        return (mListGroups == null || mListGroups.get(groupPosition).getListChilds() == null) ? 0 : mListGroups.get(groupPosition).getListChilds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
        // Returns an empty string instead of a ChildInfo when the group has no child list or
        // childPosition is past its end.
        return (listChilds == null || listChilds.size() <= childPosition) ? "" : listChilds.get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.favorite_channel_group,
                    null);
            mViewHolder.deviceName = (TextView) convertView
                    .findViewById(R.id.favorite_channel_group_name_text);
            mViewHolder.deviceInfo = (TextView) convertView
                    .findViewById(R.id.favorite_channel_group_info);
            mViewHolder.deviceImage = (ImageView) convertView
                    .findViewById(R.id.favorite_item_img);
            mViewHolder.deviceArrowImage = (ImageView) convertView
                    .findViewById(R.id.favorite_channel_group_img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The group row is filled from the GroupInfo at this position; the name is also the key
        // for the device lookup below.
        GroupInfo listGroup = (GroupInfo) getGroup(groupPosition);
        mViewHolder.deviceName.setText(listGroup.getDeviceName());
        // Matches by name only, so a device renamed since the group was built will not be found.
        EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(listGroup.getDeviceName());
        // A DDNS device shows its id; any other device shows its IP address.
        if (eyeHomeDevice != null) {
            if (eyeHomeDevice.isUseDDNSid()) {
                mViewHolder.deviceInfo.setText(eyeHomeDevice.getDdnsid());
            } else {
                mViewHolder.deviceInfo.setText(eyeHomeDevice.getDeviceIP());
            }
        } else {
            // No device matches this name, so the row says the device was deleted.
            mViewHolder.deviceInfo.setText(mContext.getString(R.string.msg_device_delete));
        }
        mViewHolder.deviceImage.setImageResource(R.drawable.list_device);

        // The arrow points down while the group is expanded and right while it is collapsed.
        if (isExpanded) {
            mViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_down);
        } else {
            mViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.picture_item, null);
            holder.pictureNameText = (TextView) convertView
                    .findViewById(R.id.picture_name_text);
            holder.imageViewIcon = (ImageView) convertView
                    .findViewById(R.id.picture_image);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Every child row gets the same file icon; only the name text differs.
        ChildInfo listChild = (ChildInfo) getChild(groupPosition, childPosition);
        holder.pictureNameText.setText(listChild.getName());
        holder.imageViewIcon.setImageResource(R.drawable.common_file);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked.
        return true;
    }

    class GroupViewHolder {
        TextView deviceName;
        TextView deviceInfo;
        ImageView deviceImage;
        ImageView deviceArrowImage;
    }

    class ChildViewHolder {
        TextView pictureNameText;
        ImageView imageViewIcon;
    }
}
