/*
 * Sends user feedback by posting the entity's user id and content as feedback[...] form keys to
 * /feedbacks.json and returning the response text; one shared instance comes from getInstance.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Feedback;

import java.util.HashMap;

public class FeedbackDao extends BaseDao<Feedback> {

    private static final FeedbackDao instance = new FeedbackDao();

    public static final FeedbackDao getInstance() {
        return instance;
    }

    @Override
    public String insert(Feedback entity) {

        String url = String.format("/feedbacks.json");

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("feedback[user_id]", entity.getUserId());
        params.put("feedback[content]", entity.getContent());

        return doPost(url, params);
    }
}
