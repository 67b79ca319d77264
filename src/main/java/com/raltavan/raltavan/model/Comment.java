/*
 * A feed comment whose content string holds JSON; getContentEntity parses it into the nested
 * Content type, which pairs the text with a map of mentioned names to user ids. Content.getText
 * rewrites each known @name into an HTML anchor. Content.setAts prunes the map to names still
 * found in the text, so setText must be called before setAts. toMap builds the feed_comment[...]
 * parameters for posting, and the spannable form is produced on demand through SpannableUtil.
 */
package com.raltavan.raltavan.model;

import android.text.Spannable;
import android.text.TextUtils;

import com.raltavan.raltavan.util.JsonUtil;
import com.raltavan.raltavan.util.SpannableUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Comment implements Serializable {
    private Integer id;
    private Integer feedId;
    private Integer userId;
    private String userName;
    private String content;
    private String userSmallAvatar;
    private Date createdAt;
    private Spannable spannableContent;

    /**
     * Hands this comment to SpannableUtil whenever the cached value is null or empty. It then
     * returns the field as it stands after that call.
     */
    public Spannable getSpannableContent() {
        if (TextUtils.isEmpty(spannableContent)) {
            SpannableUtil.addJustHighLightLinks(this);
        }
        return spannableContent;
    }

    /**
     * Parses content on each call, and nothing here writes the returned object back to content.
     */
    public Content getContentEntity() {
        return JsonUtil.fromJson(content, Content.class);
    }

    public void setSpannableContent(Spannable spannableContent) {
        this.spannableContent = spannableContent;
    }

    public Integer getFeedId() {
        return feedId;
    }

    public void setFeedId(Integer feedId) {
        this.feedId = feedId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUserSmallAvatar() {
        return userSmallAvatar;
    }

    public void setUserSmallAvatar(String userSmallAvatar) {
        this.userSmallAvatar = userSmallAvatar;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 封装comment
     *
     * @param feedId  feedId
     * @param content content
     */
    public static HashMap<String, Object> toMap(int feedId, String content) {
        // Static, so it needs no Comment instance; only the feed id and the raw content string are
        // sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("feed_comment[feed_id]", feedId);
        params.put("feed_comment[content]", content);
        return params;
    }

    public static class Content {
        private String text;
        /**
         * Maps each mentioned name, without its leading @, to the user id placed in that name's
         * link.
         */
        private HashMap<String, Integer> ats;

        public String getText() {
            // A null text reads as an empty string; otherwise known mentions are turned into links
            // by replace.
            return text == null ? "" : replace(text);
        }

        public void setText(String text) {
            this.text = text;
        }

        public HashMap<String, Integer> getAts() {
            return ats;
        }

        public void setAts(HashMap<String, Integer> ats) {
            this.ats = ats;
            if (this.ats == null) {
                this.ats = new HashMap<>();
            }
            // An empty text keeps no mentions, so the map is cleared before pruning.
            if (TextUtils.isEmpty(text)) {
                this.ats.clear();
            }
            // drop mentions whose name no longer appears in the text
            Iterator<String> it = this.ats.keySet().iterator();
            while (it.hasNext()) {
                String name = it.next();
                if (!text.contains(name)) {
                    it.remove();
                }
            }
        }

        private String replace(String text) {
            // Only keys found in the text are rewritten, replacing every occurrence of @key at
            // once. For example, with ats {abc=7}, "hi @abc" becomes "hi " followed by an anchor
            // to the of_user feed path with user_id=7 whose text is @abc.
            if (null != ats && !ats.isEmpty()) {
                for (Map.Entry<String, Integer> entry : ats.entrySet()) {
                    if (text.contains(entry.getKey())) {
                        text = text.replace("@" + entry.getKey(), "<a href=\"/feeds/of_user.json?user_id=" + String.valueOf(entry.getValue()) + "\">@" + entry.getKey() + "</a>");
                    }
                }
            }
            return text;
        }

        /**
         * Serializes this Content through JsonUtil, the reverse of what getContentEntity reads.
         */
        public String toJson() {
            return JsonUtil.toJson(this);
        }
    }
}
