/*
 * Handles visit templates under /visit_templates: single fetch, full list, a list filtered by
 * category and page, and create, change and delete. Replies are parsed by VisitTemplate's static
 * JSON methods, writes send the content and category id, and reads keep the raw reply in the
 * instance field result. One eagerly built instance is shared through getInstance.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.VisitTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回访模板的接口
 */
public class VisitTemplateDao extends BaseDao<VisitTemplate> {

    private static VisitTemplateDao instance = new VisitTemplateDao();
    private String result;


    public static VisitTemplateDao getInstance() {
        return instance;
    }

    @Override
    public VisitTemplate get(Integer id) {
        String url = String.format("/visit_templates/%d.json", id);
        result = doGet(url);
        return VisitTemplate.getFromJson(result);
    }

    @Override
    public List<VisitTemplate> findAll() {
        // String.format with no arguments returns the path unchanged.
        String url = String.format("/visit_templates.json");
        result = doGet(url);
        return VisitTemplate.getListFromJson(result);
    }

    public List<VisitTemplate> findAll(Integer id, Integer page) {
        // The overload narrows the list by category and page: id 2 and page 3 give
        // /visit_templates.json?category_id=2&page=3; a null argument would appear as the text
        // null.
        String url = String.format("/visit_templates.json?category_id=%d&page=%d", id, page);
        result = doGet(url);
        return VisitTemplate.getListFromJson(result);
    }

    @Override
    public String insert(VisitTemplate entity) {
        Map<String, Object> params = new HashMap<>();
        String url = "/visit_templates.json";

        params.put("visit_template[content]", entity.getContent());
        // The template is tied to its category through visit_template_category_id, taken from
        // getCategoryId.
        params.put("visit_template[visit_template_category_id]", entity.getCategoryId());
        return doPost(url, params);
    }

    @Override
    public String update(VisitTemplate entity) {
        Map<String, Object> params = new HashMap<>();
        String url = String.format("/visit_templates/%d.json", entity.getId());

        params.put("visit_template[content]", entity.getContent());
        // Update also sends the id inside the parameters, which insert does not.
        params.put("visit_template[id]", entity.getId());
        params.put("visit_template[visit_template_category_id]", entity.getCategoryId());
        return doPut(url, params);
    }

    @Override
    public String delete(VisitTemplate entity) {
        String url = String.format("/visit_templates/%d.json", entity.getId());
        return doDelete(url);
    }
}
