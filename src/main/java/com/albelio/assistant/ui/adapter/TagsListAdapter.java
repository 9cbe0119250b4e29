/*
 * Binds tag items into item_tags rows and decides what tapping a tag does, depending on the mode
 * fixed at construction. In selection mode each row shows a checkbox, and the tag button forwards
 * its clicks to that box. In browse mode the box is hidden, a right arrow is drawn, and a tap
 * opens the tag detail screen. Selection state lives on each TagBean, and every toggle refreshes
 * the whole list so convert redraws the boxes from the beans. The delete and edit buttons hand the
 * bean back to the owning TagsActivity.
 */
package com.albelio.assistant.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.ui.activity.TagsActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

public class TagsListAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {

    private TagsActivity mContext;
    /**
     * Chooses between selection mode and browse mode for every row. It is set only in the
     * constructor, so all rows of one adapter behave the same way.
     */
    private boolean mIsSel = false;

    public TagsListAdapter(TagsActivity context, @Nullable List<TagBean> data, boolean isSel) {
        super(R.layout.item_tags, data);
        mContext = context;
        mIsSel = isSel;
    }

    @Override
    protected void convert(BaseViewHolder helper, final TagBean bean) {
        // Label is name plus count in parentheses, e.g. name "Work" with count 3 shows "Work(3)".
        helper.setText(R.id.tags_text_btn, bean.getName()+"("+bean.getCount()+")");

        final CheckBox cbSel = (CheckBox) helper.getView(R.id.tags_cb_sel);
        final Button tagsTextBtn = (Button) helper.getView(R.id.tags_text_btn);

        tagsTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSel) {
                    // Request code 1 means the detail screen's result comes back to
                    // TagsActivity.onActivityResult with that code.
                    mContext.startActivityForResult(IntentFactory.createTagDetailActivityIntent(mContext,bean),1);
                } else {
                    // Goes through the checkbox's own listener, so tapping the text flips the bean
                    // exactly as tapping the box does.
                    cbSel.performClick();
                }
            }
        });

        cbSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is the source of truth. It is flipped first, and the rebind triggered
                // by the refresh then sets the box from it.
                bean.setSelected(!bean.isSelected());
                notifyDataSetChanged();
            }
        });

        // Recycled holders keep the previous row's checked state, so it must be set from the bean
        // on every bind.
        if (bean.isSelected()) {
            cbSel.setChecked(true);
        } else {
            cbSel.setChecked(false);
        }
        if (mIsSel) {
            cbSel.setVisibility(View.VISIBLE);
            tagsTextBtn.setCompoundDrawables(null, null, null, null);
        }else {
            cbSel.setVisibility(View.GONE);
            //改变展开子项箭头图标的大小
            Drawable rightDrawable = mContext.getResources().getDrawable(R.drawable.common_list_item_rightarrow_icon);
            // setCompoundDrawables draws nothing visible without bounds, so the arrow is sized to
            // its minimum width and height.
            rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
            tagsTextBtn.setCompoundDrawables(null,null,rightDrawable,null);
        }

        //删除
        Button buttonDelete = helper.getView(R.id.btnDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.deleteTag(bean);
            }
        });
        //编辑
        Button buttonEdit = helper.getView(R.id.btnEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.editTag(bean);
            }
        });
    }
}
