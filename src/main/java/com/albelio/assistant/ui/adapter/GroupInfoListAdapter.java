/*
 * Binds each GroupInfoBean to an item_group row, showing the group name and member info text and
 * loading an avatar with Glide from the bean's image using a cross-fade. Tapping the row opens the
 * group chat for that group's id and name through IntentFactory and logs the group name.
 */
package com.albelio.assistant.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.GroupInfoBean;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

/**
 * 组信息列表的适配器
 */
public class GroupInfoListAdapter extends BaseQuickAdapter<GroupInfoBean, BaseViewHolder> {

    private Context mContext;

    public GroupInfoListAdapter(Context mContext, @Nullable List<GroupInfoBean> data) {
        super(R.layout.item_group, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GroupInfoBean item) {
        helper.setText(R.id.tv_name, item.getGroupName()).setText(R.id.tv_majorName, item.getUserName()).setText(R.id.tv_majorName, item.getIncludeValue());

        ImageView avatarImageView = (ImageView) helper.getView(R.id.roster_list_avatarView);
        // Glide ties the request to mContext's lifecycle. Loading into the same ImageView again
        // replaces any earlier request for that view, so a recycled row does not show the previous
        // item's avatar once the new load lands.
        Glide.with(mContext).load(item.getImage()).crossFade().into(avatarImageView);

        //每条条目的点击事件
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(IntentFactory.createGroupChatIntent(mContext, item.getGroupId(), item.getGroupName()));
                Log.e("UserListAdapter",item.getGroupName());

            }

        });

    }
}
