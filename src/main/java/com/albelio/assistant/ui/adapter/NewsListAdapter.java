/*
 * Binds each NewsBean to an item_news row and opens the item's URL in WebViewActivity when the row
 * is tapped. The title is parsed as HTML, so markup in it is rendered rather than shown raw. The
 * date is shown as year-month-day, and the comment count is left blank when it is zero.
 */
package com.albelio.assistant.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.NewsBean;
import com.albelio.assistant.ui.activity.WebViewActivity;
import com.albelio.assistant.util.DateUtil;
import com.albelio.assistant.util.StringUtils;

import java.util.List;

public class NewsListAdapter extends BaseQuickAdapter<NewsBean, BaseViewHolder> {
    private Context mContext;

    public NewsListAdapter(Context mContext, @Nullable List<NewsBean> data) {
        super(R.layout.item_news, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder holder, final NewsBean bean) {
        // Example: a comment count of 0 shows nothing, while 12 shows "12". Appending "" makes the
        // count a String, so setText takes the text overload instead of treating the int as a
        // string resource id.
        holder.setText(R.id.tv_content, Html.fromHtml(bean.getTitle())).setText(R.id.tv_author, bean.getDept()).setText(R.id.tv_create_date, DateUtil.long2ymd(bean.getCreateTime())).setText(R.id.tv_comment_count,bean.getCommentCount()==0?"":bean.getCommentCount()+"");
        // The image is loaded only when a title image is present; otherwise a recycled row's
        // image, or its load still under way, is cleared.
        ImageView imageView = (ImageView) holder.getView(R.id.iv_photo);
        if (!StringUtils.isEmpty(bean.getTitleImg())) {
            Glide.with(mContext).load(bean.getTitleImg()).crossFade().into(imageView);
        } else {
            Glide.clear(imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.runActivity(mContext, bean.getUrl(), bean.getTitle());
            }
        });
    }



}
