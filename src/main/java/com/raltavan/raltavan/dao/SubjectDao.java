/*
 * Fetches the subject list with a single GET and parses it with Subject.getListFromJson.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Subject;

import java.util.List;

public class SubjectDao extends BaseDao<Subject> {
    private static final SubjectDao INSTANCE = new SubjectDao();

    public static final SubjectDao getInstance() {
        return INSTANCE;
    }

    /**
     * The path is passed as a literal, and no paging or filter parameters are sent.
     */
    public List<Subject> findTopics(){
        String result = doGet("/subjects.json");
        return Subject.getListFromJson(result);
    }
}
