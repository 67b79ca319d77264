/*
 * Shows articles as rows with a cover thumbnail and a title, using the article_list_item layout.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Article;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class ArticleListAdapter extends BaseArrayAdapter<Article, ArticleListAdapter.ViewHolder> {

    public ArticleListAdapter(Context context) {
        super(context, R.layout.article_list_item);
    }

    @Override
    protected View initView(int position, ViewHolder holder, Article article, View view, ViewGroup parent) {
        String avatar = article.getSmallCover();
        // A cover URL that Strings.isNull rejects falls back to the default avatar drawable right
        // away; otherwise AQuery loads it with memory cache off, file cache on, the view's current
        // width as target width (0 before layout), and the same drawable as fallback. The else
        // branch also overwrites any image left on a recycled row.
        if (!Strings.isNull(avatar)) {
            aq.id(holder.imgAvatar).image(avatar, false, true, holder.imgAvatar.getWidth(), R.drawable.img_user_avatar);
        } else {
            holder.imgAvatar.setImageResource(R.drawable.img_user_avatar);
        }
        holder.tvTitle.setText(article.getTitle());
        return view;
    }

    @Override
    protected ViewHolder initViewHolder(View view, ViewHolder holder) {
        holder = new ViewHolder();
        holder.imgAvatar = (ImageView) view.findViewById(R.id.article_list_item_avatar_image_view);
        holder.tvTitle = (TextView) view.findViewById(R.id.article_list_item_title_text_view);
        return holder;
    }

    public static final class ViewHolder {

        public ImageView imgAvatar;
        public TextView tvTitle;

    }

}
