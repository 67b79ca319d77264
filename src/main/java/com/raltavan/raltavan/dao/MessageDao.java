/*
 * Fetches the current user's message counts by passing /message_counts/of_user.json to doGet and
 * parsing the reply with Message.getFromJson; one shared instance comes from getInstance.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Message;

public class MessageDao extends BaseDao<Message> {

    private static final MessageDao INSTANCE = new MessageDao();

    public static final MessageDao getInstance() {
        return INSTANCE;
    }

    //获取消息数
    public Message getNewMessageCount() {

        String url = String.format("/message_counts/of_user.json");
        String result = doGet(url);
        return Message.getFromJson(result);
    }

}
