/*
 * Describes a visit-template category with id, name, priority and the number of templates in it,
 * parsed from org.json data. getListFromJson and getFromJson both route each object through the
 * private getFromJSONObject. Both swallow every exception, so callers see only the result, never
 * an error.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitTemplateCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int USER = 1;
    public static final int SHOP = 2;

    private int id;
    private String name;
    private int priority;
    private int visitTemplatesCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVisitTemplatesCount() {
        return visitTemplatesCount;
    }

    public void setVisitTemplatesCount(int visitTemplatesCount) {
        this.visitTemplatesCount = visitTemplatesCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Never returns null. If parsing fails part way, the categories read before the failure are
     * kept. For example, an array whose third element is not an object yields a list of two, and a
     * malformed string yields an empty list.
     */
    public static List<VisitTemplateCategory> getListFromJson(String json) {
        List<VisitTemplateCategory> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                VisitTemplateCategory t = getFromJSONObject(jsonArray.getJSONObject(i));
                list.add(t);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Returns null when the string is not a valid JSON object, because the variable keeps its
     * initial null when the exception is swallowed.
     */
    public static VisitTemplateCategory getFromJson(String json) {
        VisitTemplateCategory visitTemplateCategory = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            visitTemplateCategory = getFromJSONObject(jsonObject);
        } catch (Exception e) {
        }
        return visitTemplateCategory;
    }

    /**
     * Has no exception handling of its own. Anything the Strings helpers throw reaches the
     * caller's catch block.
     */
    private static VisitTemplateCategory getFromJSONObject(JSONObject jsonObject) {
        VisitTemplateCategory visitTemplateCategory = new VisitTemplateCategory();
        visitTemplateCategory.setId(Strings.getInt(jsonObject, "id"));
        visitTemplateCategory.setName(Strings.getString(jsonObject, "name"));
        visitTemplateCategory.setPriority(Strings.getInt(jsonObject, "priority"));
        visitTemplateCategory.setVisitTemplatesCount(Strings.getInt(jsonObject, "visit_templates_count"));
        return visitTemplateCategory;
    }

}
