/*
 * Shows saved news items in item_news rows with title, department and full date-time of creation,
 * and reuses the comment-count view as a collect icon in the main color. Tapping the icon passes
 * the row's position and item to unCollectArticler. Tapping elsewhere on the row opens the item's
 * content in WebViewActivity.
 */
package com.albelio.assistant.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.NewsBean;
import com.albelio.assistant.ui.activity.WebViewActivity;
import com.albelio.assistant.util.DateUtil;
import com.albelio.assistant.util.UIUtils;

import java.util.List;

public class CollectArticleAdapter extends BaseQuickAdapter<NewsBean, BaseViewHolder> {
    private Context mContext;

    public CollectArticleAdapter(Context mContext, @Nullable List<NewsBean> data) {
        super(R.layout.item_news,data);
        this.mContext=mContext;
    }

    @Override
    protected void convert(BaseViewHolder holder, final NewsBean bean) {
        holder.setText(R.id.tv_content, bean.getTitle()).setText(R.id.tv_author,bean.getDept()).setText(R.id.tv_create_date, DateUtil.long2ymdhms(bean.getCreateTime()));
        TextView tvCollect=(TextView) holder.getView(R.id.tv_comment_count);

            // The icon is a string resource, so it is set as the view's text, and it is set on
            // every bind regardless of the bean.
            tvCollect.setText(UIUtils.getString(R.string.ic_collect_sel));
            tvCollect.setTextColor(UIUtils.getColor(R.color.main));

        tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The layout position is read when the click happens, not when the row is bound,
                // so it reflects any moves since binding.
                unCollectArticler(holder.getLayoutPosition(),bean);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.runActivity(mContext, bean.getContent(), bean.getTitle());
            }
        });
    }

    private void unCollectArticler(int layoutPosition, NewsBean bean) {
    }
}
