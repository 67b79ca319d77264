/*
 * Handles records: it lists a customer's records page by page, creates a record with or without
 * attached files, and deletes a record by id, all through the inherited request helpers. get and
 * findAll pass to BaseDao unchanged.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Record;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordDao extends BaseDao<Record> {
    private static final RecordDao INSTANCE = new RecordDao();

    public static final RecordDao getInstance() {
        return INSTANCE;
    }

    @Override
    public Record get(Integer id) {
        return super.get(id);
    }

    @Override
    public List<Record> findAll() {
        return super.findAll();
    }

    public List<Record> findNurseLog(Integer customerId, Integer pageId) {
        // Both ids are Integer and formatted with %d, so a null customerId or pageId is written
        // into the query as the text null.
        String url = String.format("/records.json?customer_id=%d&page=%d", customerId, pageId);
        String result = doGet(url);
        return Record.getListFromJson(result);
    }

    @Override
    public String insert(Record entity) {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = String.format("/records.json");
        params.put("record[customer_id]", entity.getCustomerId());
        params.put("record[content]", entity.getContent());
        return doPost(url, params);
    }

    /**
     * Sends the same two fields as insert, plus the files under file[].
     */
    public String insertWithImage(Record entity, List<File> files) {
        String url = String.format("/records.json");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("record[customer_id]", entity.getCustomerId());
        params.put("record[content]", entity.getContent());
        // The list is turned into one Object array under a single key; an empty list gives an
        // empty array, and a null list throws NullPointerException before anything is sent.
        params.put("file[]", files.toArray());
        return doPost(url, params);
    }

    @Override
    public String delete(Record entity) {
        // Only the record's id is used.
        String url = String.format("/records/%d.json", entity.getId());
        return doDelete(url);
    }

}
