/*
 * Handles the categories that group visit templates under /visit_template_categories, parsing
 * replies with VisitTemplateCategory's JSON methods. Insert and update send the name, template
 * count and priority, with update adding the id. Reads store the raw reply in the instance field
 * result before parsing it. The single instance is built eagerly and returned by getInstance.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.VisitTemplateCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回访模板分类的接口
 */
public class VisitTemplateCategoryDao extends BaseDao<VisitTemplateCategory> {

    private static VisitTemplateCategoryDao instance = new VisitTemplateCategoryDao();
    /**
     * Latest reply text from get or findAll, replaced on every read and not used by the write
     * methods.
     */
    private String result;


    public static VisitTemplateCategoryDao getInstance() {
        return instance;
    }

    @Override
    public VisitTemplateCategory get(Integer id) {
        String url = String.format("/visit_template_categories/%d.json", id);
        result = doGet(url);
        return VisitTemplateCategory.getFromJson(result);
    }

    @Override
    public List<VisitTemplateCategory> findAll() {
        String url = "/visit_template_categories.json";
        result = doGet(url);
        return VisitTemplateCategory.getListFromJson(result);
    }

    @Override
    public String insert(VisitTemplateCategory entity) {
        Map<String, Object> params = new HashMap<>();
        String url = "/visit_template_categories.json";

        params.put("visit_template_category[name]", entity.getName());
        // The template count is posted along with name and priority, so whatever value the entity
        // holds is what gets sent.
        params.put("visit_template_category[visit_templates_count]", entity.getVisitTemplatesCount());
        params.put("visit_template_category[priority]", entity.getPriority());
        return doPost(url, params);
    }

    @Override
    public String update(VisitTemplateCategory entity) {
        Map<String, Object> params = new HashMap<>();
        // The id appears both in the path and in the parameters; a null id would be formatted as
        // the text null in the path.
        String url = String.format("/visit_template_categories/%d.json", entity.getId());

        params.put("visit_template_category[name]", entity.getName());
        params.put("visit_template_category[visit_templates_count]", entity.getVisitTemplatesCount());
        params.put("visit_template_category[priority]", entity.getPriority());
        params.put("visit_template_category[id]", entity.getId());
        return doPut(url, params);
    }

    @Override
    public String delete(VisitTemplateCategory entity) {
        String url = String.format("/visit_template_categories/%d.json", entity.getId());
        return doDelete(url);
    }
}
