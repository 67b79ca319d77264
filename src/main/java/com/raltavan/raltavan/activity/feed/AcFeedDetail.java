/*
 * Shows one feed entry in full, with its comments or its likes beneath it, and lets the user
 * reply, like or unlike, open related records and delete their own entry. Each load goes through
 * doAction: FeedDao fetches the entry by feedId, the callback stores it in the shared feed field,
 * redraws the reply and like counters and refreshes MyAdapter. Every change the user makes (reply,
 * like toggle) ends by calling doAction again, so the screen always redraws from a fresh fetch.
 * MyAdapter reads the feed and isComment fields at draw time and renders nothing from the feed
 * until the first load has set feed.
 */
package com.raltavan.raltavan.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.raltavan.raltavan.adapter.NurseLogListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.dao.FeedDao;
import com.raltavan.raltavan.model.Comment;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.FeedFavorite;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcFeedDetail extends BaseAc {
	/**
	 * Request code for the reply form, so onActivityResult can tell its result apart from other
	 * screens.
	 */
	private static final int FEED_ANSWER = 1;
	/**
	 * Read from the launching intent. It stays 0 when the extra is missing, and every fetch uses
	 * it.
	 */
	private int feedId;
	/**
	 * Null until the first doAction callback. Click handlers that read it directly (praise,
	 * delete) need a loaded feed.
	 */
	private Feed feed;
	/**
	 * Chooses which list fills group 1 of the adapter: true shows comments, false shows likes. The
	 * counters in the header row flip it.
	 */
	private boolean isComment = true;
	/**
	 * Set true once a load finds the entry belongs to the logged-in user. It is never reset to
	 * false.
	 */
	private boolean canDelete;
	private MyAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Layout must be set before any aq.id lookups below, because they search this content
		// view.
		setContentView(R.layout.group_list_feed_detail);

		feedId = getIntent().getIntExtra("feedId", 0);
		// The reply button opens the answer form for a result, so a successful reply triggers a
		// reload here.
		aq.id(R.id.feed_detail_tv_answer).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("feedId", feedId);
				GoPageUtil.goPage(AcFeedDetail.this, AcAnswerForm.class, bundle, FEED_ANSWER);
				UIUtils.anim2Up(AcFeedDetail.this);
			}
		});

		aq.id(R.id.feed_detail_tv_praise).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the like on the currently loaded feed object. It depends on feed having
				// been set by doAction.
				insertAction(feed);
			}
		});

		adapter = new MyAdapter(this);
		// The adapter is attached before the first load, so it first draws with feed null: group 0
		// is empty and group 1 has no children.
		aq.id(R.id.group_list_detail).adapter(adapter);

		doAction();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen changes nothing, so only RESULT_OK reaches the
		// switch.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			case FEED_ANSWER:
				// Bumps the reply count on the old object first. doAction then replaces feed with
				// the refetched entry, which carries the server's own counts.
				feed.setFeedCommentsCount(feed.getFeedCommentsCount() + 1);
				doAction();
				break;
			default:
				break;
		}
	}

	private void doAction() {
		// aq.action runs action() to produce a result and passes it to callback. Every callback
		// here acts only when actionId is 0.
		aq.action(new Action<Feed>() {
			@Override
			public Feed action() {
				return FeedDao.getInstance().get(feedId);
			}

			@Override
			public void callback(int actionId, String actionName, Feed result, AjaxStatus status) {
				if (actionId == 0) {
					// Title comes from the entry's type name. For example, a feed of a given type
					// shows that type's display name in the bar.
					setTitle(result.getFeedTypeName());
					feed = result;
					// Compares the current user's id with the entry's author id. Only an exact
					// match enables the right-hand delete text.
					if (Local.getUser().getId().equals(feed.getUserId())) {
						setRightText("删除");
						canDelete = true;
					}
					// Both counters and the like icon are redrawn from the new feed before the
					// adapter refresh, so the header row and the list agree.
					initFeedFavorites();
					initFeedComments();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Fetches the linked customer by the feed's customerId, then opens the customer detail screen
	 * with the customer object and its shop id.
	 */
	private void doCustomerAction(final Feed feed) {
		aq.action(new Action<Customer>() {
			@Override
			public Customer action() {
				return CustomerDao.getInstance().get(feed.getCustomerId());
			}

			@Override
			public void callback(int actionId, String actionName, Customer result, AjaxStatus status) {
				if (actionId == 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("customer", result);
					// result.getShopId() is read with no null check, so the lookup must return a
					// customer for this to proceed.
					bundle.putInt("shopId", result.getShopId());
					GoPageUtil.goPage(aq.getContext(), AcCustomerDetail.class, bundle);
					UIUtils.anim2Left((Activity) aq.getContext());
				}

			}
		});
	}

	/**
	 * Toggles the current user's like. A stored favorite id means a like exists and gets deleted;
	 * otherwise a new favorite is inserted.
	 */
	private void insertAction(final Feed feed) {

		// A null id or an id of 0 or below both count as not yet liked, so the insert branch runs.
		if (feed.getFeedFavoriteId() != null && feed.getFeedFavoriteId() > 0) {
			aq.action(new Action<String>() {
				@Override
				public String action() {
					return FeedDao.getInstance().deleteFeedFavorite(feed.getFeedFavoriteId());
				}

				@Override
				public void callback(int actionId, String actionName, String result, AjaxStatus status) {
					if (actionId == 0) {
						// The local count and id are adjusted before the reload. doAction then
						// swaps in the refetched feed, whose values win.
						feed.setFeedFavoritesCount(feed.getFeedFavoritesCount() - 1);
						feed.setFeedFavoriteId(null);
						doAction();
					}
				}
			});
		} else {
			aq.action(new Action<FeedFavorite>() {
				@Override
				public FeedFavorite action() {
					return FeedDao.getInstance().insertFeedFavorite(feed.getId());
				}

				@Override
				public void callback(int actionId, String actionName, FeedFavorite result, AjaxStatus status) {
					if (actionId == 0) {
						feed.setFeedFavoritesCount(feed.getFeedFavoritesCount() + 1);
						// Keeps the new favorite's id so the next tap takes the delete branch. For
						// example, id 57 is stored here and later passed to deleteFeedFavorite.
						feed.setFeedFavoriteId(result.getId());
						doAction();
					}
				}
			});
		}

	}

	private void initFeedFavorites() {
		if (feed.getFeedFavoritesCount() > 0) {// 非0
			if (feed.getFeedFavoriteId() != null && feed.getFeedFavoriteId() > 0) {// 有收藏id说明已经收藏
				setIcon(R.drawable.icon_feed_favorite_check);
			} else {
				setIcon(R.drawable.icon_feed_favorite);
			}
			// A positive count replaces the label with the number, e.g. 3 likes shows "3". With
			// zero likes the else branch shows the plain label and the unchecked icon.
			aq.id(R.id.feed_detail_tv_praise).text(feed.getFeedFavoritesCount() + "");
		} else {
			aq.id(R.id.feed_detail_tv_praise).text("赞");
			setIcon(R.drawable.icon_feed_favorite);
		}
	}

	private void initFeedComments() {
		// 评论
		if (feed.getFeedCommentsCount() > 0) {
			aq.id(R.id.feed_detail_tv_answer).text(feed.getFeedCommentsCount() + "");
		} else {
			aq.id(R.id.feed_detail_tv_answer).text("回复");
		}
	}


	/**
	 * Puts the given icon on the left of the praise button. Both checked and unchecked icons are
	 * drawn at the default icon's minimum size, so the text does not shift when the icon changes.
	 */
	public void setIcon(int drawable) {
		// The icon is sized to the bounds of the default favorite icon
		Resources res = aq.getContext().getResources();
		Drawable iconDrawable = res.getDrawable(drawable);
		Drawable nullDrawable = res.getDrawable(R.drawable.icon_feed_favorite);
		assert nullDrawable != null;
		// setCompoundDrawables draws with bounds already set on the drawable, so bounds must be
		// set before it is called.
		nullDrawable.setBounds(0, 0, nullDrawable.getMinimumWidth(),
				nullDrawable.getMinimumHeight());
		assert iconDrawable != null;
		// Uses the default icon's size rather than the new icon's own size, which keeps both
		// states the same size.
		iconDrawable.setBounds(0, 0, nullDrawable.getMinimumWidth(),
				nullDrawable.getMinimumHeight());

		TextView rb = (TextView) aq.id(R.id.feed_detail_tv_praise).getView();
		rb.setCompoundDrawables(iconDrawable, null, null, null);
	}


	@Override
	public void onRightClick() {
		// The base class handles its own right-click work first. Deletion is offered only when the
		// entry was found to be the user's.
		super.onRightClick();
		if (canDelete) {
			PWConfirmDel pwConfirm = new PWConfirmDel(this);
			pwConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.action(new Action<String>() {
						@Override
						public String action() {
							// Deletes the loaded feed object, so this path needs feed to be set.
							return FeedDao.getInstance().delete(feed);
						}

						@Override
						public void callback(int actionId, String actionName, String result, AjaxStatus status) {
							if (actionId == 0) {
								UIUtils.showToast(AcFeedDetail.this, "删除成功");
								// The result is set before leaving so the calling screen receives
								// RESULT_OK and can drop the deleted entry.
								setResult(RESULT_OK);
								AcFeedDetail.this.onBackPressed();
								AcFeedDetail.this.finish();
							}
						}
					});
				}
			}).show();

		}
	}

	/**
	 * Two groups. Group 0 holds a single child that renders the whole entry. Group 1 lists
	 * comments or likes, chosen by isComment.
	 */
	private class MyAdapter extends BaseGroupListAdapter<String> {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			// Always two groups, even before the feed loads. Group 0 then draws an empty row, and
			// group 1 has no children.
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 0) {
				return 1;
			} else {
				// With feed null the count is 0, so getChildView is never asked for a list row
				// before loading. Otherwise it is the size of the chosen list.
				return feed == null ? 0 : isComment ? feed.getFeedComments().size() : feed.getFeedFavorites().size();
			}
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			convertView = getView(R.layout.n_item_common_group, convertView);

			if (groupPosition == 0) {
				// Group 0 has no visible header; the entry itself is its only row.
				aq.id(R.id.ll_group_header).gone();
			} else if (groupPosition == 1 && feed != null && feed.getFeedComments() != null) {
				if (isComment) {
					if (feed.getFeedComments().size() > 0) {
						// For example, 4 comments reads "共有4回复". An empty list shows the
						// empty-state text instead.
						aq.id(R.id.header).text("共有" + feed.getFeedComments().size() + "回复");
					} else {
						aq.id(R.id.header).text("回复空空如也..");
					}

				} else {
					if (feed.getFeedFavorites().size() > 0) {
						aq.id(R.id.header).text("以下家人觉得很赞");
					} else {
						aq.id(R.id.header).text("还没有人点赞");

					}
				}
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (groupPosition == 0) {
				convertView = getView(R.layout.item_feed_list, convertView);
				if (feed != null) {
					// Gives the entry's bottom bar the group background color in this screen.
					aq.id(R.id.feed_list_bottom_linear_layout).getView().setBackgroundColor(getResources().getColor(R.color.group_bg));
					//表格
					ViewGroup.LayoutParams layoutParams = aq.id(R.id.feed_list_gv_image_item).getGridView().getLayoutParams();
					int size = feed.getFeedAttachments().size();
					// Images sit three per row, so rows = ceil(size / 3.0). For example, 4
					// attachments gives 2 rows and a height of dip2px(184); 0 attachments gives
					// height 0.
					int row = (int) Math.ceil(size / 3.0);
					layoutParams.height = Local.dip2px(row * 92); // 92dp为gridView 行距
					aq.id(R.id.feed_list_gv_image_item).getGridView().setLayoutParams(layoutParams);

					NurseLogListAdapter adapter = new NurseLogListAdapter(aq.getContext());
					aq.id(R.id.feed_list_gv_image_item).getGridView().setAdapter(adapter);
					// A fresh image adapter is built on every bind of this row and filled with the
					// feed's attachments.
					adapter.setData(feed.getFeedAttachments());
					adapter.notifyDataSetChanged();

					// Type 2 shows the summary block (summary, plan, thought) and hides the plain
					// text content.
					if (feed.getFeedType() == 2) {
						aq.id(R.id.feed_list_ll_summary_item).visible();
						aq.id(R.id.feed_list_tv_content_item).gone();

						// The subtype picks the period labels: 21 uses day labels, 22 week labels
						// and 23 month labels. Any other subtype leaves the hints unchanged.
						if (feed.getFeedSubType() == 21) {
							aq.id(R.id.feed_list_tv_summary_title_item).getTextView().setHint("今日工作总结");
							aq.id(R.id.feed_list_tv_plan_title_item).getTextView().setHint("明日工作计划");
						} else if (feed.getFeedSubType() == 23) {
							aq.id(R.id.feed_list_tv_summary_title_item).getTextView().setHint("本月工作总结");
							aq.id(R.id.feed_list_tv_plan_title_item).getTextView().setHint("下月工作计划");
						} else if (feed.getFeedSubType() == 22) {
							aq.id(R.id.feed_list_tv_summary_title_item).getTextView().setHint("本周工作总结");
							aq.id(R.id.feed_list_tv_plan_title_item).getTextView().setHint("下周工作计划");
						}

						// Content fields are filled only when a summary object exists, and are
						// made non-clickable.
						if (feed.getSummary() != null) {
							aq.id(R.id.feed_list_tv_summary_content_item).text(feed.getSummary().getSummarySpannable()).clickable(false);
							aq.id(R.id.feed_list_tv_plan_content_item).text(feed.getSummary().getPlanSpannable()).clickable(false);
							aq.id(R.id.feed_list_tv_thought_content_item).text(feed.getSummary().getThoughtSpannable()).clickable(false);
						}

						if (feed.getSummary() != null && feed.getSummary().getLocation() != null) {
							aq.id(R.id.feed_list_tv_location_item).visible();
							aq.id(R.id.feed_list_tv_location_item).text(Strings.text(feed.getSummary().getLocation().getAddress()));
						} else {
							aq.id(R.id.feed_list_tv_location_item).gone();
						}
						// The location click reads feed.getSummary().getLocation() at tap time.
						// The view is hidden when that location is missing.
						aq.id(R.id.feed_list_tv_location_item).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("location", feed.getSummary().getLocation());
								GoPageUtil.goPage(aq.getContext(), CheckInActivity.class, bundle);
							}
						});

					} else if (feed.getFeedType() == 4 || feed.getFeedType() == 5 || feed.getFeedType() == 6 || feed.getFeedType() == 3) {
						aq.id(R.id.feed_list_ll_summary_item).gone();

						setFeedTextContent(Strings.text(feed.getMatter().getText()));
						aq.id(R.id.feed_list_tv_location_item).gone();

					} else if (feed.getFeedType() == 7) {
						aq.id(R.id.feed_list_tv_content_item).gone();
					} else if (feed.getFeedType() == 1) {
						aq.id(R.id.feed_list_ll_summary_item).gone();
						aq.id(R.id.feed_list_tv_content_item).clickable(false);
						// A missing share passes an empty string, which setFeedTextContent turns
						// into a hidden content view.
						setFeedTextContent(feed.getShare() != null ? feed.getShare().getSpannableContent() : "");
						if (feed.getShare() != null && feed.getShare().getLocation() != null) {
							aq.id(R.id.feed_list_tv_location_item).visible();
							aq.id(R.id.feed_list_tv_location_item).text(Strings.text(feed.getShare().getLocation().getAddress()));
						} else {
							aq.id(R.id.feed_list_tv_location_item).gone();
						}
						// Opens the check-in map with the share's location. It is reachable only
						// when the location view is visible, which needs a non-null share
						// location.
						aq.id(R.id.feed_list_tv_location_item).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("location", feed.getShare().getLocation());
								GoPageUtil.goPage(aq.getContext(), CheckInActivity.class, bundle);
							}
						});
					}
					//类型名字
					StringBuilder temp = new StringBuilder();
					// Builds "type-subtype" when a subtype name exists, e.g. type name A and
					// subtype name B give "A-B"; otherwise just "A".
					temp.append(Strings.text(feed.getFeedTypeName()));
					if (!Strings.isNull(feed.getFeedSubTypeName())) {
						temp.append("-").append(feed.getFeedSubTypeName());
					}

					aq.id(R.id.feed_list_tv_type_name_item).text(Strings.text(temp.toString()));

					// A customer id that is null or 0 hides the related-record link. Any other id
					// shows the customer's name and opens their detail on tap.
					if (feed.getCustomerId() != null && feed.getCustomerId() != 0) {
						aq.id(R.id.feed_list_tv_related_item).visible().text("相关档案: " + feed.getCustomerName())
								.clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										doCustomerAction(feed);
									}
								});
					} else {
						aq.id(R.id.feed_list_tv_related_item).gone();
					}

					aq.id(R.id.feed_list_tv_praise_item).text(feed.getFeedFavoritesCount() + "");
					aq.id(R.id.feed_list_tv_answer_item).text(feed.getFeedCommentsCount() + "");
					// Tapping the like or reply counters switches group 1 between likes and
					// comments and redraws the list. It does not like or reply.
					aq.id(R.id.feed_list_tv_praise_item).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isComment = false;
							notifyDataSetChanged();
						}
					});
					aq.id(R.id.feed_list_tv_answer_item).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isComment = true;
							notifyDataSetChanged();
						}
					});

					aq.id(R.id.feed_list_tv_shop_name_item).text(Strings.text(feed.getShopName()));
					aq.id(R.id.feed_list_tv_customer_time_item).text(Strings.getFriendlyTime(feed.getCreatedAt()));
					// The author name is set here, but for types 3 and 4 the icon helpers below
					// may overwrite the name and avatar with a fixed sender label.
					aq.id(R.id.feed_list_tv_customer_name_item).text(Strings.text(feed.getUserName()));

					// Only types 3 and 4 show the operation row. The subtype switches in
					// setMatterIcon and setNotificationIcon decide its buttons and labels.
					if (feed.getFeedType() == 3) {
						aq.id(R.id.feed_list_ll_operation_item).visible();
						setMatterIcon(feed);
					} else if (feed.getFeedType() == 4) {
						aq.id(R.id.feed_list_ll_operation_item).visible();
						setNotificationIcon(feed);
					} else {
						aq.id(R.id.feed_list_ll_operation_item).gone();
						if (!Strings.isNull(feed.getUserSmallAvatar())) {
							// Loads the small avatar, sized to the image view's current width. The
							// bundled default avatar is the fallback and is used when no URL is
							// set.
							aq.id(R.id.feed_list_civ_avatar_item).image(feed.getUserSmallAvatar(), false, true, aq.id(R.id.feed_list_civ_avatar_item).getImageView().getWidth(), R.drawable.img_user_avatar);
						} else {
							aq.id(R.id.feed_list_civ_avatar_item).getImageView().setImageResource(R.drawable.img_user_avatar);
						}
					}
				}
			} else if (groupPosition == 1) {
				convertView = getView(R.layout.n_item_feed_detail, convertView);
				if (feed != null) {
					if (isComment) {
						// childPosition indexes the same list whose size getChildrenCount returned
						// for this isComment value.
						Comment comment = feed.getFeedComments().get(childPosition);
						if (!Strings.isNull(comment.getUserSmallAvatar())) {
							aq.id(R.id.item_feed_user_avatar).image(comment.getUserSmallAvatar(), false, true, aq.id(R.id.item_feed_user_avatar).getImageView().getWidth(), R.drawable.img_user_avatar);
						} else {
							aq.id(R.id.item_feed_user_avatar).getImageView().setImageResource(R.drawable.img_user_avatar);
						}
						// Comment rows show a full date-time stamp, while the entry row above uses
						// a friendly relative time.
						aq.id(R.id.item_feed_user_time).text(Strings.textDateTime(comment.getCreatedAt()));
						aq.id(R.id.item_feed_user_name).text(Strings.text(comment.getUserName()));
						aq.id(R.id.tvFeedContent).text(comment.getSpannableContent());
					} else {
						FeedFavorite favorite = feed.getFeedFavorites().get(childPosition);
						//用缓存的小头像做
						if (!Strings.isNull(favorite.getUserSmallAvatar())) {
							aq.id(R.id.item_feed_user_avatar).image(favorite.getUserSmallAvatar(), false, true, aq.id(R.id.item_feed_user_avatar).getImageView().getWidth(), R.drawable.img_user_avatar);
						} else {
							aq.id(R.id.item_feed_user_avatar).getImageView().setImageResource(R.drawable.img_user_avatar);
						}
						// Like rows show only avatar and name; time and content views are hidden.
						aq.id(R.id.item_feed_user_time).gone();
						aq.id(R.id.item_feed_user_name).text(Strings.text(favorite.getUserName()));
						aq.id(R.id.tvFeedContent).gone();
					}
				}
			}
			return convertView;
		}

		/**
		 * Sets the operation buttons, avatar and sender label for a type 3 entry by subtype.
		 * Subtypes not listed only reset the avatar and keep the author name and the operation row
		 * as already set.
		 */
		private void setMatterIcon(Feed item) {
			switch (item.getFeedSubType()) {
				// Subtype 31 shows a single nurse-log button (operation2). operation3 is made
				// INVISIBLE, so it keeps its space but cannot be seen.
				case 31: {
					showAllOperation(item);
					aq.id(R.id.feed_list_tv_operation2_item).text("写护理日志");
					aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_account_charge);
					aq.id(R.id.feed_list_tv_customer_name_item).text("前台消息");
					break;
				}
				case 331:
				case 332: {
					showAllOperation(item);
					aq.id(R.id.feed_list_tv_operation2_item).text("写护理日志");
					aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
					aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
					break;
				}
				case 341:
				case 342:
				case 361: {
					showAllOperation(item);
					aq.id(R.id.feed_list_tv_operation2_item).text("详情");
					aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_account_charge);
					aq.id(R.id.feed_list_tv_customer_name_item).text("前台消息");
					break;
				}
				// 351 and 352 are the only matter subtypes that keep both buttons: details, plus a
				// nurse-log button on operation3.
				case 351:
				case 352: {
					showAllOperation(item);
					aq.id(R.id.feed_list_tv_operation2_item).text("详情");
					aq.id(R.id.feed_list_tv_operation3_item).text("写护理日志");

					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_account_charge);
					aq.id(R.id.feed_list_tv_customer_name_item).text("前台消息");
					break;
				}
				case 333:
				case 334:
				case 335: {
					showAllOperation(item);
					aq.id(R.id.feed_list_tv_operation2_item).text("回访");
					aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
					aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
					break;
				}
				default: {

					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.img_user_avatar);
				}
			}
		}

		/**
		 * Hides the content view when the text is empty by Strings.isNull. Otherwise it shows the
		 * text with its spans intact.
		 */
		private void setFeedTextContent(CharSequence contString) {
			if (Strings.isNull(contString.toString())) {
				aq.id(R.id.feed_list_tv_content_item).gone();
			} else {
				aq.id(R.id.feed_list_tv_content_item).visible().text(contString);
			}
		}

		/**
		 * Type 4 counterpart of setMatterIcon. Subtype 42 gets a nurse-log button, and 43 to 45
		 * get a visit button. Other subtypes change nothing, so the author avatar and name set
		 * earlier remain.
		 */
		private void setNotificationIcon(Feed item) {
			switch (item.getFeedSubType()) {
				case 42: {
					showAllOperation(item);
					aq.id(R.id.feed_list_tv_operation2_item).text("写护理日志");
					aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
					aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
					break;
				}
				case 43:
				case 44:
				case 45: {
					showAllOperation(item);
					aq.id(R.id.feed_list_tv_operation2_item).text("回访");
					aq.id(R.id.feed_list_tv_operation3_item).getTextView().setVisibility(View.INVISIBLE);
					aq.id(R.id.feed_list_civ_avatar_item).image(R.drawable.icon_feed_notification_system);
					aq.id(R.id.feed_list_tv_customer_name_item).text("系统消息");
					break;
				}
				default: {
					break;
				}
			}
		}

		/**
		 * Shows the related-record link and both operation buttons, and wires their clicks by
		 * subtype. Callers then relabel or hide operation3 as their case needs.
		 */
		private void showAllOperation(final Feed item) {
			aq.id(R.id.feed_list_tv_related_item).text("相关档案: " + item.getCustomerName());
			aq.id(R.id.feed_list_tv_related_item).visible();
			aq.id(R.id.feed_list_tv_operation2_item).visible();
			aq.id(R.id.feed_list_tv_operation3_item).visible();
			aq.id(R.id.feed_list_tv_related_item).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.action(new Action<Customer>() {
						@Override
						public Customer action() {
							return CustomerDao.getInstance().get(item.getCustomerId());
						}

						@Override
						public void callback(int actionId, String actionName, Customer result, AjaxStatus status) {
							if (actionId == 0) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("customer", result);
								bundle.putInt("shopId", result.getShopId());
								GoPageUtil.goPage(aq.getContext(), AcCustomerDetail.class, bundle);
								UIUtils.anim2Left((Activity) aq.getContext());
							}

						}
					});

				}
			});
			// The labels set by the callers must match this switch. For example, 341 is labelled
			// details and opens account detail with the feed's sourceId; 31 is labelled nurse log
			// and opens the nurse-log form.
			aq.id(R.id.feed_list_tv_operation2_item).getTextView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (item.getFeedSubType()) {
						case 31:
						case 42:
						case 331:
						case 332: {
							Bundle bundleRecord = new Bundle();
							// The nurse-log form takes the customer id and name. The visit form
							// below uses the keys id, name and phone for the same customer.
							bundleRecord.putInt("customerId", item.getCustomerId());
							bundleRecord.putString("customerName", item.getCustomerName());
							GoPageUtil.goPage(aq.getContext(), AcNurseLogForm.class, bundleRecord);
							UIUtils.anim2Up((Activity) aq.getContext());
							break;
						}
						case 43:
						case 44:
						case 45:
						case 333:
						case 334:
						case 335: {
							Bundle bundleVisit = new Bundle();
							bundleVisit.putInt("id", item.getCustomerId());
							bundleVisit.putString("name", item.getCustomerName());
							bundleVisit.putString("phone", item.getCustomerMobile());
							GoPageUtil.goPage(aq.getContext(), AcVisitForm.class, bundleVisit);
							UIUtils.anim2Up((Activity) aq.getContext());
							break;
						}
						case 341:
						case 342: {
							Bundle bundleAccount = new Bundle();
							// Subtypes 341 to 361 open a record by sourceId: an account for 341
							// and 342, a trade for 351 and 352, and a card for 361.
							bundleAccount.putInt("accountId", item.getSourceId());
							GoPageUtil.goPage(aq.getContext(), AcAccountDetail.class, bundleAccount);
							UIUtils.anim2Left((Activity) aq.getContext());
							break;
						}
						case 351:
						case 352: {
							Bundle bundleTrade = new Bundle();
							bundleTrade.putInt("tradeId", item.getSourceId());
							GoPageUtil.goPage(aq.getContext(), AcTradeDetail.class, bundleTrade);
							UIUtils.anim2Left((Activity) aq.getContext());
							break;
						}
						case 361: {
							Bundle bundleCard = new Bundle();
							bundleCard.putInt("cardId", item.getSourceId());
							GoPageUtil.goPage(aq.getContext(), AcCardDetail.class, bundleCard);
							UIUtils.anim2Left((Activity) aq.getContext());
							break;
						}
						default: {
							break;
						}
					}
				}
			});

			// Only 351 and 352 give operation3 an action (the nurse-log form). Every other case
			// hides operation3 as INVISIBLE, so its default branch does nothing.
			aq.id(R.id.feed_list_tv_operation3_item).getTextView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (item.getFeedSubType()) {
						case 351:
						case 352: {
							Bundle bundleRecord = new Bundle();
							bundleRecord.putInt("customerId", item.getCustomerId());
							bundleRecord.putString("customerName", item.getCustomerName());
							GoPageUtil.goPage(aq.getContext(), AcNurseLogForm.class, bundleRecord);
							UIUtils.anim2Up((Activity) aq.getContext());
							break;
						}
						default: {
							break;
						}
					}
				}
			});
		}
	}
}
