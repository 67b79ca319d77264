/*
 * Holds one activity-feed entry as received from JSON, together with integer type codes that
 * decide how its raw content string is read. The typed getters getSummary, getShare and getMatter
 * parse content through JsonUtil on first call, only when feedType matches their codes, and then
 * cache the result in the field. Summary and Share share Base logic that keeps @-mention and
 * subject maps in step with their text and rewrites that text with anchor links on read. toMap
 * flattens a feed into bracketed form keys plus optional files, while getListFromJson and
 * getFromJson go the other way.
 */
package com.raltavan.raltavan.model;

import android.text.Spannable;
import android.text.TextUtils;

import com.raltavan.raltavan.entity.ImageInfo;
import com.raltavan.raltavan.util.JsonUtil;
import com.raltavan.raltavan.util.SpannableUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户Feed
 * 
 */
public class Feed implements Serializable {

    /**
     * 类型 Feed  图文不在这个范围内 
    */   
    public static final int TYPE_TOTAL = 0;     // 所有动态流
    /**
     * Of these codes, getShare reacts to 1, getSummary to 2, and getMatter to 3, 4, 5 and 6.
     */
    public static final int TYPE_SHARE = 1;     // 爆爆
    public static final int TYPE_SUMMARY = 2;   // 工作笔记
    /**
     * The day, week and month codes 21–23 are distinct from TYPE_SUMMARY, so getSummary does not
     * parse content for feeds carrying them.
     */
    public static final int TYPE_SUMMARY_DAY = 21;   // 日报告
    public static final int TYPE_SUMMARY_WEEK = 22;   // 周报告
    public static final int TYPE_SUMMARY_MONTH = 23;   // 月报告
    public static final int TYPE_MATTER = 3;    // 事务
    public static final int TYPE_RECORD = 5;
    public static final int TYPE_ATTENDANCE = 7;    // 考勤
    public static final int TYPE_LOCATION = 11;    // 位置签到
    public static final int TYPE_SHOP_MATTER_ORDER = 31;
    public static final int FEED_NOTIFICATION = 4;    // 电子名片通知
    public static final int TYPE_VISIT = 6;    // 美业拜访

	/**
	 * 类型 FeedMessage  
	*/  
    public static final int FEED_TYPE_NOTIFICATION_SYSTEM = 41; // 系统
    /**
     * Codes 41–45 form a separate range from the feed codes above; no method in this class
     * compares feedType against them.
     */
    public static final int FEED_TYPE_NOTIFICATION_ORDER = 42;  // 订单
    public static final int FEED_TYPE_NOTIFICATION_VISIT = 43;  // 拜访
    public static final int FEED_TYPE_NOTIFICATION_ALIENATE = 44;  // 疏离
    public static final int FEED_TYPE_NOTIFICATION_BIRTHDAY = 45;  // 顾客的生日
    
    /**
      * 类型 Message  
      */  
    public static final int FEED_TYPE_SHOP_MATTER_NOTIFICATION_SYSTEM = 331; // 系统
    /**
     * The shop codes are grouped by tens: 331–335 reuse the five notification kinds of 41–45, 34x
     * covers account entries, 35x trade entries and 36x card entries.
     */
    public static final int FEED_TYPE_SHOP_MATTER_NOTIFICATION_ORDER = 332;  // 订单
    public static final int FEED_TYPE_SHOP_MATTER_NOTIFICATION_VISIT = 333;  // 拜访
    public static final int FEED_TYPE_SHOP_MATTER_NOTIFICATION_ALIENATE = 334;  // 疏离
    public static final int FEED_TYPE_SHOP_MATTER_NOTIFICATION_BIRTHDAY = 335;  // 顾客的生日
    public static final int FEED_TYPE_SHOP_MATTER_ACCOUNT_CHARGE = 341; // 充值
    public static final int FEED_TYPE_SHOP_MATTER_ACCOUNT_REPAY = 342; // 退款
    public static final int FEED_TYPE_SHOP_MATTER_TRADE_PRODUCT = 351; // 销售商品
    public static final int FEED_TYPE_SHOP_MATTER_TRADE_CONSUME_CARD = 352; // 消卡计时
    public static final int FEED_TYPE_SHOP_MATTER_CARD_RETURN = 361; // 返卡计时

	/**
	 * Declared explicitly so Java serialization does not derive the version from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String userSmallAvatar;// 头像
	private String userMiddleAvatar;// 头像
	private String userLargeAvatar;// 头像
	private String userName;
	private Integer userId;

	private String customerMobile;// 顾客的手机
	private Integer sourceId;// 顾客的id

	private Integer customerId;// 顾客名片编号
	private String customerName;// 顾客名称

	private Integer feedFavoriteId; // 收藏id
	private Integer shopId;// 门店id
	private String shopName;// 门店名称

	private Integer id;
	private String feedTypeName;// 动态类型 feed的类型名称
	/**
	 * Boxed value; getSummary, getShare and getMatter unbox it when comparing with the int codes,
	 * so it must be set before any of them runs.
	 */
	private Integer feedType;
	private Integer feedSubType;// 动态子类型
	private String feedSubTypeName;// feed的子类型名称
	/**
	 * Raw JSON body whose shape depends on feedType; it is decoded into summary, share or matter
	 * on first access.
	 */
	private String content;
	private Integer feedCommentsCount;// 评论数
	private Integer feedFavoritesCount;// 收藏数
	private Date createdAt;// 创建时间

	/** 如果是总结 则与Feed 属于1-1的关系 */
	private Summary summary;
	/** 如果是爆爆则与Feed 属于1-1的关系 */
	private Share share;
	/** 如果是事务/美业拜访/新名片通知 则与Feed 属于1-1的关系*/
	private Matter matter;
	
	/** 收藏 导航有多少 对象型*/
	private List<FeedFavorite> feedFavorites;

	/** 关联的附件 */
	private List<ImageInfo> feedAttachments;
	/** 评论 */
	private List<Comment> feedComments;

	/**
	 * Two feeds are equal when their ids are equal, whatever their other fields hold; the
	 * argument's id is dereferenced, so both feeds need a non-null id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Feed))
			return false;
		/* 一下代码有 类型转换 */
		return ((Feed) o).id.equals(this.id);
	}

	// -------------------------

	public String getUserSmallAvatar() {
		return userSmallAvatar;
	}

	public void setUserSmallAvatar(String userSmallAvatar) {
		this.userSmallAvatar = userSmallAvatar;
	}

	public String getUserMiddleAvatar() {
		return userMiddleAvatar;
	}

	public void setUserMiddleAvatar(String userMiddleAvatar) {
		this.userMiddleAvatar = userMiddleAvatar;
	}

	public String getUserLargeAvatar() {
		return userLargeAvatar;
	}

	public void setUserLargeAvatar(String userLargeAvatar) {
		this.userLargeAvatar = userLargeAvatar;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public void setSourceId(Integer sourceId) {
		this.sourceId = sourceId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Integer getFeedFavoriteId() {
		return feedFavoriteId;
	}

	public void setFeedFavoriteId(Integer feedFavoriteId) {
		this.feedFavoriteId = feedFavoriteId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getFeedTypeName() {
		return feedTypeName;
	}

	public void setFeedTypeName(String feedTypeName) {
		this.feedTypeName = feedTypeName;
	}

	public String getFeedSubTypeName() {
		return feedSubTypeName;
	}

	public void setFeedSubTypeName(String feedSubTypeName) {
		this.feedSubTypeName = feedSubTypeName;
	}

	// ###############################

	public Summary getSummary() {
		// Parses content only while no Summary is cached and feedType is exactly 2. After that, or
		// after setSummary, the cached object is returned and later changes to content are not
		// seen. Any other type yields null unless a Summary was set.
		if (this.summary == null && this.feedType == TYPE_SUMMARY) {
			this.summary = JsonUtil
					.fromJson(this.content, Summary.class);
		}
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public Share getShare() {
		// Same lazy rule as getSummary, keyed on TYPE_SHARE; content is decoded once and then
		// cached.
		if (this.share == null && this.feedType == TYPE_SHARE) {
			this.share = JsonUtil.fromJson(this.content,
					Share.class);
		}
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

	public Matter getMatter() {
		// Matter, record, visit and card-notification feeds all decode content into the same
		// Matter shape, which holds a single text field.
		if (this.matter == null && (this.feedType == TYPE_MATTER || this.feedType == FEED_NOTIFICATION || this.feedType == TYPE_RECORD || this.feedType == TYPE_VISIT)) {
			this.matter = JsonUtil.fromJson(this.content, Matter.class);
		}
		return matter;
	}

	public void setMatter(Matter matter) {
		this.matter = matter;
	}


	// ###############################

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Writes the same field as setUserSmallAvatar.
	 */
	public void setSmallAvatar(String userSmallAvatar) {
		this.userSmallAvatar = userSmallAvatar;
	}

	public List<FeedFavorite> getFeedFavorites() {
		return feedFavorites;
	}

	public void setFeedFavorites(List<FeedFavorite> feedFavorites) {
		this.feedFavorites = feedFavorites;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<Comment> getFeedComments() {
		return feedComments;
	}

	public void setFeedComments(List<Comment> feedComments) {
		this.feedComments = feedComments;
	}

	public List<ImageInfo> getFeedAttachments() {
		return feedAttachments;
	}

	public void setFeedAttachments(List<ImageInfo> feedAttachments) {
		this.feedAttachments = feedAttachments;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getFeedType() {
		return feedType;
	}

	public void setFeedType(Integer feedType) {
		this.feedType = feedType;
	}

	public Integer getFeedSubType() {
		return feedSubType;
	}

	public void setFeedSubType(Integer feedSubType) {
		this.feedSubType = feedSubType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getFeedCommentsCount() {
		return feedCommentsCount;
	}

	public void setFeedCommentsCount(Integer feedCommentsCount) {
		this.feedCommentsCount = feedCommentsCount;
	}

	/**
	 * A null count is first treated as 0, so adding 1 to a fresh feed gives 1; a negative count
	 * lowers it.
	 */
	public void addFeedCommentsCount(int count) {
		if (this.feedCommentsCount == null) {
			feedCommentsCount = 0;
		}
		this.feedCommentsCount += count;
	}

	public Integer getFeedFavoritesCount() {
		return feedFavoritesCount;
	}

	public void setFeedFavoritesCount(Integer feedFavoritesCount) {
		this.feedFavoritesCount = feedFavoritesCount;
	}

	// ----------------------------------------------------------------------------

	public static HashMap<String, Object> toMap(Feed f, List<File> pics) {

		// Keys use the bracketed feed[...] form. Null values are stored as null, since HashMap
		// accepts them.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("feed[id]", f.getId());
		data.put("feed[feed_type]", f.getFeedType());
		data.put("feed[content]", f.getContent());
		data.put("feed[customer_id]", f.getCustomerId());
		data.put("feed[feed_comments_count]", f.getFeedCommentsCount());
		data.put("feed[feed_favorites_count]", f.getFeedFavoritesCount());
		data.put("feed[feed_sub_type]", f.getFeedSubType());
		// The file[] entry is only added when at least one picture is given, and holds an Object[]
		// built from the list.
		if (pics != null && pics.size() > 0) {
			data.put("file[]", pics.toArray());
		}
		return data;
	}

	public static List<Feed> getListFromJson(String json) {
		return JsonUtil.getFeeds(json);
	}

	public static Feed getFromJson(String json) {
		return JsonUtil.fromJson(json, Feed.class);
	}

	/**
	 * 总结
	 * 
	 */
	public static class Summary extends Base {

		/**
		 * Raw text as decoded; the getters return it with links inserted by replace, or an empty
		 * string when it is null.
		 */
		private String summary;
		private String plan;
		private String thought;
		private Spannable summarySpannable;
		private Spannable planSpannable;
		private Spannable thoughtSpannable;
        private Location location;  // 经纬地址显示

		public Summary() {
		}

		public String getSummary() {
			return summary == null ? "" : replace(summary);
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getPlan() {
			return plan == null ? "" : replace(plan);
		}

		public void setPlan(String plan) {
			this.plan = plan;
		}

		public String getThought() {
			return thought == null ? "" : replace(thought);
		}

		public void setThought(String thought) {
			this.thought = thought;
		}
		
        public Location getLocation() {
            return location;
        }
    
        public void setLocation(Location location) {
            this.location = location;
        }

		public Spannable getSummarySpannable() {
			// When the cached spannable is null or empty, this hands the whole Summary to
			// SpannableUtil.addJustHighLightLinks and then returns the field as it stands
			// afterwards. All three spannable getters make the same call with this object.
			if (TextUtils.isEmpty(summarySpannable)) {
				SpannableUtil.addJustHighLightLinks(this);
			}
			return summarySpannable;
		}

		public void setSummarySpannable(Spannable spannable) {
			this.summarySpannable = spannable;
		}
		
		public Spannable getPlanSpannable() {
            if (TextUtils.isEmpty(planSpannable)) {
                SpannableUtil.addJustHighLightLinks(this);
            }
            return planSpannable;
        }

        public void setPlanSpannable(Spannable spannable) {
            this.planSpannable = spannable;
        }
        
        public Spannable getThoughtSpannable() {
            if (TextUtils.isEmpty(thoughtSpannable)) {
                SpannableUtil.addJustHighLightLinks(this);
            }
            return thoughtSpannable;
        }

        public void setThoughtSpannable(Spannable spannable) {
            this.thoughtSpannable = spannable;
        }

		@Override
		protected boolean isContentEmpty() {
			// Content counts as empty only when all three texts are null or empty; Base then
			// clears the mention and subject maps.
			return TextUtils.isEmpty(summary) && TextUtils.isEmpty(plan) && TextUtils.isEmpty(thought);
		}

		@Override
		protected boolean isContainKeyword(String name) {
			// A name is kept if it appears in any of the three raw texts, each checked for null
			// first.
			return (summary != null && summary.contains(name)) || (plan != null && plan.contains(name))
					|| (thought != null && thought.contains(name));
		}

	}

	/**
	 * 晒文字
	 * 
	 */
	public static class Share extends Base {

		private String text;
        private Location location;  // 经纬地址显示
		private Spannable spannableContent;

		@Override
		protected boolean isContentEmpty() {
			return TextUtils.isEmpty(text);
		}

		@Override
		protected boolean isContainKeyword(String name) {
			// Checks the raw text, not the linked form that getText returns.
			return text.contains(name);
		}

		public Share() {

		}

		public String getText() {
			return text == null ? "" : replace(text);
		}

		public void setText(String text) {
			this.text = text;
		}

        public Location getLocation() {
            return location;
        }
    
        public void setLocation(Location location) {
            this.location = location;
        }

		public Spannable getSpannableContent() {
			if (TextUtils.isEmpty(spannableContent)) {
				SpannableUtil.addJustHighLightLinks(this);
			}
			return spannableContent;
		}

		public void setSpannableContent(Spannable spannableContent) {
			this.spannableContent = spannableContent;
		}
	}

	/**
	 * 事务
	 * 
	 */
	public static class Matter {
		// {"text":"测试跟进加@分享"}

		private String text;

		/**
		 * Returns text as stored, without the link rewriting that Summary and Share apply.
		 */
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
	

	/**
	 * 文字类型 下面设计 
	 * 
	 */

	private static abstract class Base {

		// ats Map存储 键值
		private HashMap<String, Integer> ats; // 有没有subject keywords和 at 有有值[可选项]
		/**
		 * Maps a subject string to its id, which replace puts into of_subject links; ats does the
		 * same for mentioned names and user ids.
		 */
		private HashMap<String, Integer> subjects; // 有没有 subject[可选项]

		public HashMap<String, Integer> getAts() {
			return ats;
		}
		/**
		 * Keeps the given map itself rather than a copy. Null becomes an empty map, which is
		 * cleared when the content is empty, and names no longer found in the text are then
		 * pruned. The text fields must therefore be set before this call, or every entry is
		 * dropped.
		 */
		public void setAts(HashMap<String, Integer> ats) {
			this.ats = ats;
			if (this.ats == null) {
				this.ats = new HashMap<String, Integer>();
			}
			if (this.isContentEmpty()) {
				this.ats.clear();
			}
			// 去掉正文中不再出现的名字
			Iterator<String> it = this.ats.keySet().iterator();
			// Entries are removed through the iterator so the key set can shrink while it is being
			// walked.
			while (it.hasNext()) {
				String name = it.next();
				if (!this.isContainKeyword(name)) {
					it.remove();
				}
			}
		}

		public HashMap<String, Integer> getSubjects() {
			return subjects;
		}
		/**
		 * Same null handling and pruning as setAts, applied to the subject map.
		 */
		public void setSubjects(HashMap<String, Integer> subjects) {
			this.subjects = subjects;
			if (this.subjects == null) {
				this.subjects = new HashMap<String, Integer>();
			}
			if (this.isContentEmpty()) {
				this.subjects.clear();
			}
			// 去掉正文中不再出现的话题
			Iterator<String> it = this.subjects.keySet().iterator();
			while (it.hasNext()) {
				String name = it.next();
				if (!this.isContainKeyword(name)) {
					it.remove();
				}
			}
		}
		
		protected String replace(String text) {

			// Mentions are rewritten first. With ats {Li=7}, "hi @Li" becomes hi <a
			// href="/feeds/of_user.json?user_id=7">@Li</a>. The presence test uses the bare name,
			// but only @-prefixed occurrences are replaced.
			if (this.ats != null && !this.ats.isEmpty()) {
				for (Map.Entry<String, Integer> entry : this.ats.entrySet()) {
					if (text.contains(entry.getKey())) {
						text = text.replace("@"+entry.getKey(), "<a href=\"" + "/feeds/of_user.json?user_id="+ entry.getValue()+"\">@"+entry.getKey()+"</a>");
					}
				}
			}
			// Subjects are then replaced wherever the bare key occurs, with an of_subject link
			// holding the mapped id. This runs on text that may already contain mention anchors.
			if (this.subjects != null && !this.subjects.isEmpty()) {
				for (Map.Entry<String, Integer> entry : this.subjects.entrySet()) {
					if (text.contains(entry.getKey())) {
						text = text.replace(entry.getKey(), "<a href=\"" + "/feeds/of_subject.json?subject_id="+ entry.getValue()+"\">"+entry.getKey()+"</a>");
					}
				}
			}
			
            return text;
		}

		/**
		 * Each subclass defines emptiness and keyword presence over its own text fields, and these
		 * drive the pruning in setAts and setSubjects.
		 */
		protected abstract boolean isContentEmpty();
		protected abstract boolean isContainKeyword(String name);

		/**
		 * Serializes the concrete subclass instance, including its maps and its Location, through
		 * JsonUtil.
		 */
		public String toJson() {
			return JsonUtil.toJson(this);
		}
	}
	
	//地址显示
    public static class Location implements Serializable {
    	public static final String COORDINATE_SPARK = "gcj02";
    	/**
    	 * Per its comment, mobile, location or address; latitude and longitude are kept as
    	 * strings, not numbers.
    	 */
    	private String type;//类型（mobile：手机上传，location：gps定位无地址/位置，address：gsp定位有地址）
    	private String latitude;//纬度
    	private String longitude;//经度
    	private String address;//详细地址
    	private String simpleAddress;//简单地址
    	
    	public String getSimpleAddress() {
            return simpleAddress;
        }
        public void setSimpleAddress(String simpleAddress) {
            this.simpleAddress = simpleAddress;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getLatitude() {
            return latitude;
        }
        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }
        public String getLongitude() {
            return longitude;
        }
        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
        public String getAddress() {
            return address;
        }
        public void setAddress(String address) {
            this.address = address;
        }
    	
        
    }
}
