/*
 * Adapter that binds each Feed into a row of the item_feed_list layout and picks what to show from
 * the feed's numeric type and subtype. initView sizes an attachment grid and fills the content
 * area by type (summary, matter text or shared text). It then sets the type label,
 * related-customer link, like and reply counters, user and shop names, and finally the operation
 * row or the avatar. Taps on the avatar, name, shop, reply and like views go to an optional
 * OnMyListItemClickListener with a FEED_* code and the row position. Operation buttons and the
 * related-customer link open detail or form screens directly through GoPageUtil.
 */
package com.raltavan.raltavan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.account.AcAccountDetail;
import com.raltavan.raltavan.activity.card.AcCardDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerDetail;
import com.raltavan.raltavan.activity.map.CheckInActivity;
import com.raltavan.raltavan.activity.record.AcNurseLogForm;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.activity.visit.AcVisitForm;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Logger;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class FeedListAdapter extends BaseArrayAdapter<Feed, FeedListAdapter.ViewHolder> {

    /**
     * Codes passed as the type argument of setOnItemClick: the praise view sends FEED_FAVORITE,
     * the reply view FEED_COMMENT, the avatar and name FEED_USER, and the shop name FEED_SHOP.
     */
    public static final int FEED_FAVORITE = 0;
    public static final int FEED_COMMENT = 1;
    public static final int FEED_USER = 2;
    public static final int FEED_SHOP = 3;

    /**
     * Optional receiver of row taps; while it is null, taps on the avatar, name, shop, reply and
     * like views are dropped, and only the avatar tap logs anything.
     */
    private OnMyListItemClickListener clickListener;

    /**
     * Looks up the four views the binder touches directly and ignores the incoming holder, always
     * returning a fresh one; every other view is reached by id through aq while binding.
     */
    @Override
    protected ViewHolder initViewHolder(View view, ViewHolder holder) {
        holder = new ViewHolder();
        holder.imgContent = (GridView) view.findViewById(R.id.feed_list_gv_image_item);
        holder.tvTime = (TextView) view.findViewById(R.id.feed_list_tv_customer_time_item);
        holder.headImage = (ImageView) view.findViewById(R.id.feed_list_civ_avatar_item);
        holder.tvCustomerName = (TextView) view.findViewById(R.id.feed_list_tv_customer_name_item);
        return holder;
    }

    /**
     * Binds one feed into its row, and the order of steps matters. Content and location are chosen
     * by type first; then type 7 and the operation branch at the end override visibility, and for
     * types 3 and 4 the helper methods overwrite the user name set just before. Because a row view
     * can be bound to different feeds over time, most views are set both ways, visible or gone, on
     * each path.
     */
    @Override
    protected View initView(final int position, ViewHolder holder, final Feed item, View convertView, ViewGroup parent) {

        // Grid height follows the row count: three images per row, 92 dip per row, converted by
        // Local.dip2px. For 7 attachments, ceil(7/3.0) = 3 rows, giving 276 dip; with no
        // attachments the height is 0.
        android.view.ViewGroup.LayoutParams imgLp = holder.imgContent.getLayoutParams();
        int size = item.getFeedAttachments().size();
        int line = (int)Math.ceil(size/3.0);
        imgLp.height = Local.dip2px(line * 92);
        holder.imgContent.setLayoutParams(imgLp);
        // A new grid adapter is built on every bind and given this feed's attachment list.
        NurseLogListAdapter nurseLogListAdapter = new NurseLogListAdapter(aq.getContext());
        holder.imgContent.setAdapter(nurseLogListAdapter);
        nurseLogListAdapter.setData(item.getFeedAttachments());
        nurseLogListAdapter.notifyDataSetChanged();

        // One listener serves several views and maps the tapped view's id to a FEED_* code.
        // position is captured at bind time, and the listener is re-attached on each bind, so the
        // callback reports the row's current position.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.feed_list_civ_avatar_item:
                        if (FeedListAdapter.this.clickListener != null) {
                            Logger.e("luc","click head image here now .clickListener != null... position = " + position);
                            FeedListAdapter.this.clickListener.setOnItemClick(position, FEED_USER);
                        } else {
                            Logger.e("luc","click head image here now .clickListener == null...");
                        }
                        break;

                    case R.id.feed_list_tv_customer_name_item:
                        if (FeedListAdapter.this.clickListener != null)
                            FeedListAdapter.this.clickListener.setOnItemClick(position, FEED_USER);
                        break;

                    case R.id.feed_list_tv_shop_name_item:
                        if (FeedListAdapter.this.clickListener != null)
                            FeedListAdapter.this.clickListener.setOnItemClick(position, FEED_SHOP);
                        break;

                    case R.id.feed_list_tv_answer_item:
                        if (FeedListAdapter.this.clickListener != null)
                            FeedListAdapter.this.clickListener.setOnItemClick(position, FEED_COMMENT);
                        break;

                    case R.id.feed_list_tv_praise_item:
                        if (FeedListAdapter.this.clickListener != null)
                            FeedListAdapter.this.clickListener.setOnItemClick(position, FEED_FAVORITE);
                        break;
                }
            }
        };

        // Type 2 shows the summary block instead of plain content. Subtype 21 sets the hints to
        // today's summary and tomorrow's plan, 22 to this week's and next week's, and 23 to this
        // month's and next month's. Any other subtype keeps whatever hints the views already hold.
        if (item.getFeedType() == 2) {
            aq.id(R.id.feed_list_ll_summary_item).visible();
            aq.id(R.id.feed_list_tv_content_item).gone();
            if(item.getFeedSubType() == 21){
                aq.id(R.id.feed_list_tv_summary_title_item).getTextView().setHint("今日工作总结");
                aq.id(R.id.feed_list_tv_plan_title_item).getTextView().setHint("明日工作计划");
            }else if(item.getFeedSubType() == 23){
                aq.id(R.id.feed_list_tv_summary_title_item).getTextView().setHint("本月工作总结");
                aq.id(R.id.feed_list_tv_plan_title_item).getTextView().setHint("下月工作计划");
            }else if(item.getFeedSubType() == 22){
                aq.id(R.id.feed_list_tv_summary_title_item).getTextView().setHint("本周工作总结");
                aq.id(R.id.feed_list_tv_plan_title_item).getTextView().setHint("下周工作计划");
            }

            getContext().getResources();
            // Summary, plan and thought text are only filled when a summary exists; without one,
            // these views keep their earlier text.
            if (item.getSummary() != null) {
                aq.id(R.id.feed_list_tv_summary_content_item).text(item.getSummary().getSummarySpannable()).clickable(false);
                aq.id(R.id.feed_list_tv_plan_content_item).text(item.getSummary().getPlanSpannable()).clickable(false);
                aq.id(R.id.feed_list_tv_thought_content_item).text(item.getSummary().getThoughtSpannable()).clickable(false);
            }

            //location
            if (item.getSummary() != null && item.getSummary().getLocation() != null) {
                aq.id(R.id.feed_list_tv_location_item).visible();
                aq.id(R.id.feed_list_tv_location_item).text(Strings.text(item.getSummary().getLocation().getAddress()));
            } else {
                aq.id(R.id.feed_list_tv_location_item).gone();
            }
            // Tapping the location opens the check-in screen with the summary's location under the
            // key "location"; with no summary, the tap does nothing.
            aq.id(R.id.feed_list_tv_location_item).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getSummary() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("location", item.getSummary().getLocation());
                        GoPageUtil.goPage(aq.getContext(), CheckInActivity.class, bundle);
                    }
                }
            });

        } else if(item.getFeedType() == 3
               || item.getFeedType() == 5
               || item.getFeedType() == 6
               || item.getFeedType() == 4
                ) {
            // Types 3 to 6 hide the summary, show the matter's text as content (hidden if empty),
            // and never show a location.
            aq.id(R.id.feed_list_ll_summary_item).gone();
            setFeedTextContent(Strings.text(item.getMatter().getText()));
            aq.id(R.id.feed_list_tv_location_item).gone();

        }  else if (item.getFeedType() == 1) {
            // Type 1 shows the shared content. When there is no share or no spannable content it
            // falls back to an empty string, which setFeedTextContent turns into a hidden content
            // view.
            aq.id(R.id.feed_list_ll_summary_item).gone();
            aq.id(R.id.feed_list_tv_content_item).clickable(false).visible();
            setFeedTextContent(item.getShare() != null && item.getShare().getSpannableContent() != null
                    ? item.getShare().getSpannableContent() : "");
            // The share's address is shown only when the share has a location; the tap handler
            // below opens the check-in screen whenever a share exists.
            if (item.getShare() != null && item.getShare().getLocation() != null) {
                aq.id(R.id.feed_list_tv_location_item).visible();
                aq.id(R.id.feed_list_tv_location_item).text(Strings.text(item.getShare().getLocation().getAddress()));
            } else {
                aq.id(R.id.feed_list_tv_location_item).gone();
            }
            aq.id(R.id.feed_list_tv_location_item).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getShare() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("location", item.getShare().getLocation());
                        GoPageUtil.goPage(aq.getContext(), CheckInActivity.class, bundle);
                    }
                }
            });
        }

        // The label is the type name, plus a dash and the subtype name when that is non-empty. For
        // type name "A" and subtype name "B" the text is "A-B"; with no subtype name it is just
        // "A".
        StringBuilder sb = new StringBuilder();
        sb.append(Strings.text(item.getFeedTypeName()));
        if (item.getFeedSubTypeName() != null && !item.getFeedSubTypeName().isEmpty()) {
            sb.append("-").append(item.getFeedSubTypeName());
        }
        aq.id(R.id.feed_list_tv_type_name_item).text(Strings.text(sb.toString()));

        // The related-record link ("相关档案", related records) appears only for a non-null, non-zero
        // customer id. Tapping it loads that customer and opens its detail screen through
        // doAction.
        if (item.getCustomerId() != null && item.getCustomerId() != 0) {
            aq.id(R.id.feed_list_tv_related_item).visible()
                    .text("相关档案: " + item.getCustomerName())
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doAction(item);
                        }
                    });

        } else {
            aq.id(R.id.feed_list_tv_related_item).gone();
        }

        // With at least one like, the count is shown, and the checked icon is used when the feed
        // carries a positive favorite id. With no likes, the text reads "赞" (like) and the plain
        // icon is used.
        if (item.getFeedFavoritesCount() > 0) {
            if (item.getFeedFavoriteId() != null && item.getFeedFavoriteId() > 0) {
                setIcon(R.drawable.icon_feed_favorite_check);
            } else {
                setIcon(R.drawable.icon_feed_favorite);
            }
            aq.id(R.id.feed_list_tv_praise_item).text(item.getFeedFavoritesCount() + "");
        } else {
            aq.id(R.id.feed_list_tv_praise_item).text("赞");
            setIcon(R.drawable.icon_feed_favorite);
        }

        // The reply counter shows the comment count, or "回复" (reply) when there are none.
        if (item.getFeedCommentsCount() > 0) {
            aq.id(R.id.feed_list_tv_answer_item).text(item.getFeedCommentsCount() + "");
        } else {
            aq.id(R.id.feed_list_tv_answer_item).text("回复");
        }

        // Listeners are re-attached on every bind so the captured position and feed match the
        // current row.
        aq.id(R.id.feed_list_tv_answer_item).clicked(listener);
        aq.id(R.id.feed_list_tv_praise_item).clicked(listener);

        aq.id(R.id.feed_list_tv_shop_name_item).text(Strings.text(item.getShopName()));
        aq.id(R.id.feed_list_tv_type_name_item).clicked(listener);
        aq.id(R.id.feed_list_tv_shop_name_item).clicked(listener);
        holder.tvCustomerName.setOnClickListener(listener);

        holder.tvTime.setText(Strings.getFriendlyTime(item.getCreatedAt()));

        // Set here for every type; the type 3 and 4 helpers overwrite it with a fixed sender label
        // for the subtypes they recognise.
        holder.tvCustomerName.setText(Strings.text(item.getUserName()));

        // Types 3 and 4 show the operation row and set their own avatar and name in the helper
        // methods. Type 7 also hides the content, summary and location. All other types hide the
        // operations and load the user's avatar.
        if (item.getFeedType() == 3) {
            aq.id(R.id.feed_list_ll_operation_item).visible();
            setMatterIcon(item);
        } else if (item.getFeedType() == 4) {
            aq.id(R.id.feed_list_ll_operation_item).visible();
            setNotificationIcon(item);
        } else {
            if (item.getFeedType() == 7) {
                aq.id(R.id.feed_list_tv_content_item).gone();
                aq.id(R.id.feed_list_ll_summary_item).gone();
                aq.id(R.id.feed_list_tv_location_item).gone();
            }
            aq.id(R.id.feed_list_ll_operation_item).gone();
            // Loads the small avatar through AQuery with memory caching off and file caching on,
            // targeting the view's current width, with the default avatar as fallback. With no
            // URL, the default avatar is set directly.
            if (!Strings.isNull(item.getUserSmallAvatar())) {
                aq.id(holder.headImage).image(item.getUserSmallAvatar(), false, true, holder.headImage.getWidth(),
                        R.drawable.img_user_avatar);
            } else {
                holder.headImage.setImageResource(R.drawable.img_user_avatar);
            }

        }

        // The avatar tap is wired on every path, including types 3 and 4 whose avatar shows a
        // sender icon.
        aq.id(R.id.feed_list_civ_avatar_item).clicked(listener);
        return convertView;
    }

    /**
     * Hides the content view when Strings.isNull reports the text as empty, and otherwise shows it
     * with the given text. chars must not be null, since toString() is called on it.
     */
    private void setFeedTextContent(CharSequence chars) {
        if (Strings.isNull(chars.toString())) {
            aq.id(R.id.feed_list_tv_content_item).gone();
        } else {
            aq.id(R.id.feed_list_tv_content_item).visible().text(chars);
        }
    }

    public FeedListAdapter(Context context) {
        // Each row is inflated from item_feed_list.
        super(context, R.layout.item_feed_list);
    }

    public void setListItemClickListener(OnMyListItemClickListener listener) {
        // Replaces any earlier listener; passing null stops forwarding of the row taps.
        this.clickListener = listener;
    }

    /**
     * Receives the row position and one of the FEED_* codes for each forwarded tap.
     */
    public interface OnMyListItemClickListener {
        void setOnItemClick(int position, int type);
    }

    /**
     * 设置图注
     *
     * @param resId drawable shown to the left of the praise text
     */
    public void setIcon(int resId) {
        // Both drawables take their bounds from the plain favorite icon's minimum size, so the
        // checked and unchecked icons fill the same box. setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws using bounds that must already be set.
        Resources res = aq.getContext().getResources();
        Drawable drawable1 = res.getDrawable(resId);
        Drawable drawable2 = res.getDrawable(R.drawable.icon_feed_favorite);
        assert drawable2 != null;
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        assert drawable1 != null;
        drawable1.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        TextView rb = (TextView) aq.id(R.id.feed_list_tv_praise_item).getView();
        rb.setCompoundDrawables(drawable1,null, null,null);
    }

    /**
     * Holds the views found once per row view in initViewHolder.
     */
    public static final class ViewHolder {

        private GridView imgContent;
        private TextView tvTime;
        private ImageView headImage;
        private TextView tvCustomerName;

    }

    /**
     * Sets up the operation row and sender identity for type 3 feeds, by subtype. Known subtypes
     * call showAllOperation first, then label the second button ("写护理日志" write nursing log, "回访"
     * return visit, "详情" details). They then set the avatar and name ("前台消息" front-desk message,
     * "系统消息" system message). These labels match the targets that showAllOperation's button
     * handlers pick for the same subtypes.
     */
    private void setMatterIcon(Feed item) {
        switch (item.getFeedSubType()) {
            case 31:
                showAllOperation(item);
                aq.id(R.id.feed_list_tv_operation2_item).text("写护理日志");
                // INVISIBLE rather than gone keeps the third button's space in the row while
                // hiding it.
                aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_account_charge);
                aq.id(R.id.feed_list_tv_customer_name_item).text("前台消息");
                break;
            case 331:
            case 332:
                showAllOperation(item);
                aq.id(R.id.feed_list_tv_operation2_item).text("写护理日志");
                aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
                aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
                break;
            case 333:
            case 334:
            case 335:
                showAllOperation(item);
                aq.id(R.id.feed_list_tv_operation2_item).text("回访");
                aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
                aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
                break;
            case 341:
            case 342:
            case 361:
                showAllOperation(item);
                aq.id(R.id.feed_list_tv_operation2_item).text("详情");
                aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_account_charge);
                aq.id(R.id.feed_list_tv_customer_name_item).text("前台消息");
                break;
            // Only 351 and 352 keep the third button, labelled for writing a nursing log; its
            // handler in showAllOperation also acts only for these two subtypes.
            case 351:
            case 352:
                showAllOperation(item);
                aq.id(R.id.feed_list_tv_operation2_item).text("详情");
                aq.id(R.id.feed_list_tv_operation3_item).text("写护理日志");
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_account_charge);
                aq.id(R.id.feed_list_tv_customer_name_item).text("前台消息");
                break;
            // Unknown subtypes hide the operation row and use the default avatar, leaving the user
            // name set earlier in place.
            default:
                aq.id(R.id.feed_list_ll_operation_item).gone();
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.img_user_avatar);
        }
    }

    /**
     * Same scheme for type 4: subtype 42 offers writing a nursing log and 43 to 45 a return visit,
     * both shown as system messages; other subtypes hide the operations.
     */
    private void setNotificationIcon(Feed item) {
        switch (item.getFeedSubType()) {
            case 42:
                showAllOperation(item);
                aq.id(R.id.feed_list_tv_operation2_item).text("写护理日志");
                aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
                aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
                break;
            case 43:
            case 44:
            case 45:
                showAllOperation(item);
                aq.id(R.id.feed_list_tv_operation2_item).text("回访");
                aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
                aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
                break;
            default:
                aq.id(R.id.feed_list_ll_operation_item).gone();
                aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.img_user_avatar);
                break;
        }
    }

    /**
     * Shows the related link and both buttons and wires their taps; callers then relabel or hide
     * what they don't need. Navigation casts aq.getContext() to Activity for the UIUtils
     * transition, so that context must be an Activity.
     */
    private void showAllOperation(final Feed item){
        // Unlike the link set in initView, this one is shown whatever the customer id.
        aq.id(R.id.feed_list_tv_related_item).text("相关档案: " + item.getCustomerName());
        aq.id(R.id.feed_list_tv_related_item).visible();
        aq.id(R.id.feed_list_tv_operation2_item).visible();
        aq.id(R.id.feed_list_tv_operation3_item).visible();
        aq.id(R.id.feed_list_tv_related_item).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(item);
            }
        });
        aq.id(R.id.feed_list_tv_operation2_item).getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button routes by subtype. The nursing-log form (keyed by customerId
                // and customerName) and the return-visit form (id, name, phone) open with
                // UIUtils.anim2Up. Account, card and trade details are keyed by the feed's
                // sourceId and open with anim2Left. For example, subtype 361 opens the card detail
                // with cardId set to sourceId.
                switch (item.getFeedSubType()) {

                    case 31:
                    case 42:
                    case 331:
                    case 332:
                        Bundle bundleRecord = new Bundle();
                        bundleRecord.putInt("customerId", item.getCustomerId());
                        bundleRecord.putString("customerName", item.getCustomerName());
                        GoPageUtil.goPage(aq.getContext(), AcNurseLogForm.class, bundleRecord);
                        UIUtils.anim2Up((Activity) aq.getContext());
                        break;
                    case 43:
                    case 44:
                    case 45:
                    case 333:
                    case 334:
                    case 335:
                        Bundle bundleVisit = new Bundle();
                        bundleVisit.putInt("id", item.getCustomerId());
                        bundleVisit.putString("name", item.getCustomerName());
                        bundleVisit.putString("phone", item.getCustomerMobile());
                        GoPageUtil.goPage(aq.getContext(), AcVisitForm.class, bundleVisit);
                        UIUtils.anim2Up((Activity) aq.getContext());
                        break;
                    case 341:
                    case 342:
                        Bundle bundleAccount = new Bundle();
                        bundleAccount.putInt("accountId", item.getSourceId());
                        GoPageUtil.goPage(aq.getContext(), AcAccountDetail.class, bundleAccount);
                        UIUtils.anim2Left((Activity) aq.getContext());
                        break;
                    case 361:
                        Bundle bundleCard = new Bundle();
                        bundleCard.putInt("cardId", item.getSourceId());
                        GoPageUtil.goPage(aq.getContext(), AcCardDetail.class,bundleCard);
                        UIUtils.anim2Left((Activity) aq.getContext());
                        break;
                    case 351:
                    case 352:
                        Bundle bundleTrade = new Bundle();
                        bundleTrade.putInt("tradeId", item.getSourceId());
                        GoPageUtil.goPage(aq.getContext(), AcTradeDetail.class,bundleTrade);
                        UIUtils.anim2Left((Activity) aq.getContext());
                        break;
                    default:
                        break;

                }
            }
        });
        aq.id(R.id.feed_list_tv_operation3_item).getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third button acts only for 351 and 352, opening the nursing-log form for the
                // feed's customer.
                switch (item.getFeedSubType()) {
                    case 351:
                    case 352:
                        Bundle bundleRecord = new Bundle();
                        bundleRecord.putInt("customerId", item.getCustomerId());
                        bundleRecord.putString("customerName", item.getCustomerName());
                        GoPageUtil.goPage(aq.getContext(), AcNurseLogForm.class, bundleRecord);
                        UIUtils.anim2Up((Activity) aq.getContext());
                        break;
                    default:
                       break;

                }
            }
        });
    }

    /**
     * action() loads the feed's customer through CustomerDao. callback opens the customer detail
     * with that customer and its shop id only when code is 0; any other code leaves the screen
     * unchanged.
     */
    private void doAction(Feed feed) {
        aq.action(new Action<Customer>() {
            @Override
            public Customer action() {
                return CustomerDao.getInstance().get(feed.getCustomerId());
            }

            @Override
            public void callback(int code, String url, Customer object, AjaxStatus status) {
                if (code == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", object);
                    bundle.putInt("shopId",object.getShopId());
                    GoPageUtil.goPage(aq.getContext(), AcCustomerDetail.class, bundle);
                    UIUtils.anim2Left((Activity) aq.getContext());
                }
            }
        });
    }

}
