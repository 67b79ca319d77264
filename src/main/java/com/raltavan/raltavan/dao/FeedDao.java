/*
 * Reads feeds filtered by shop, user, customer, mention or subject, one page at a time, and writes
 * feeds, favorites, comments and attendance through the BaseDao helpers. Most list queries share
 * one rule: a feed type of 0 is sent as an empty feed_type value, any other type as its number.
 * Responses are parsed by Feed or FeedFavorite, or returned as raw text. One shared instance is
 * reached through getInstance.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Comment;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.FeedFavorite;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FeedDao extends BaseDao<Feed> {

    private static final FeedDao INSTANCE = new FeedDao();

    public static final FeedDao getInstance() {
        return INSTANCE;
    }

    //获取feed
    @Override
    public Feed get(Integer id) {

        String url = String.format("/feeds/%d.json", id);
        String result = doGet(url);
        return Feed.getFromJson(result);
    }

    //获取所有feed
    @Override
    public List<Feed> findAll() {

        return super.findAll();
    }

    //获取所有feed
    public List<Feed> findFeedsByPage(Integer feedType, Integer pageId) {
        // feed_type uses %s so it can take either the empty string or the number: type 0 and page
        // 2 give /feeds.json?feed_type=&page=2, type 3 gives feed_type=3. A null feedType throws
        // NullPointerException when unboxed for the comparison.
        String url = String.format("/feeds.json?feed_type=%s&page=%d", (feedType == 0) ? "" : feedType, pageId);
        String result = doGet(url);
        return Feed.getListFromJson(result);
    }

    //获取店feed
    public List<Feed> findFeedsOfShop(Integer shopId, Integer feedType, Integer page) {
        // Same type rule as findFeedsByPage, with the shop id first in the query.
        String url = String.format("/feeds/of_shop.json?shop_id=%d&feed_type=%s&page=%d", shopId, (feedType == 0) ? "" : feedType, page);
        String result = doGet(url);
        return Feed.getListFromJson(result);
    }

    //获取用户feed
    public List<Feed> findFeedsOfUser(Integer userId, Integer feedType, Integer pageId) {
        String url = String.format("/feeds/of_user.json?user_id=%d&feed_type=%s&page=%d", userId, (feedType == 0) ? "" : feedType, pageId);
        String result = doGet(url);
        return Feed.getListFromJson(result);
    }

    //获取顾客相关feed
    public List<Feed> findFeedsOfCustomer(Integer customerId, Integer pageId) {
        // This overload leaves feed_type out of the query entirely.
        String url = String.format("/feeds/of_customer.json?customer_id=%d&page=%d", customerId, pageId);
        String result = doGet(url);
        return Feed.getListFromJson(result);
    }

    //根据feed类型获取顾客相关feed
    public List<Feed> findFeedsOfCustomer(Integer feedType, Integer customerId, Integer pageId) {
        // The feed type comes first in this overload's arguments though it is last in the query,
        // so callers must pass it before the customer id.
        String url = String.format("/feeds/of_customer.json?customer_id=%d&page=%d&feed_type=%s", customerId, pageId, (feedType == 0) ? "" : feedType);
        String result = doGet(url);
        return Feed.getListFromJson(result);
    }

    //获取和用户相关的feed
    public List<Feed> findFeedsOfAt(Integer userId, Integer pageId) {
        String url = String.format("/feeds/of_at.json?user_id=%d&page=%d", userId, pageId);
        String result = doGet(url);
        return Feed.getListFromJson(result);
    }

    //获取话题相关的feed
    public List<Feed> findFeedsOfSubject(Integer subjectId, Integer pageId, Integer feedType) {
        String url = String.format("/feeds/of_subject.json?subject_id=%d&page=%d&feed_type=%s", subjectId, pageId, (feedType == 0) ? "" : feedType);
        String result = doGet(url);
        return Feed.getListFromJson(result);
    }

    //添加feed
    @Override
    public String insert(Feed entity) {

        // Only type and content are sent; insertWithImage posts to the same path with Feed.toMap,
        // which also takes the files.
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = String.format("/feeds.json");

        params.put("feed[feed_type]", entity.getFeedType());
        params.put("feed[content]", entity.getContent());

        return doPost(url, params);
    }

    //添加带图片feed
    public String insertWithImage(Feed entity, List<File> files) {

        String url = String.format("/feeds.json");

        return doPost(url, Feed.toMap(entity, files));
    }

    //删除feed
    @Override
    public String delete(Feed entity) {

        String url = String.format("/feeds/%d.json", entity.getId());
        return doDelete(url);
    }

    //添加feed_favorite
    public FeedFavorite insertFeedFavorite(int feedId) {

        String url = String.format("/feed_favorites.json");

        // The response text is parsed into a FeedFavorite rather than returned raw.
        String result = doPost(url, FeedFavorite.toMap(feedId));
        return FeedFavorite.getFromJson(result);

    }

    //删除feed_favorite
    public String deleteFeedFavorite(int favoriteId) {
        // Takes the favorite's own id, not the feed id, to build the path.
        String url = String.format("/feed_favorites/%d.json", favoriteId);
        return doDelete(url);
    }


    //添加feed_comment
    public String insertFeedComment(int feedId, String content) {
        String url = String.format("/feed_comments.json");
        return doPost(url, Comment.toMap(feedId, content));
    }

    public void addAttendance(String result) {
        String url = String.format("/attendances.json");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The text is posted under the plain key content, with no bracketed prefix, and the
        // response is discarded.
        params.put("content", result);
        doPost(url, params);
    }

}
