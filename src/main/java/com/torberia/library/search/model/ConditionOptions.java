package com.torberia.library.search.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果可用的细化条件，JSON 形如
 * {"category":[{"name":"..","value":".."}],"author":[..],"subject":[..],"lang":[..]}
 */
public class ConditionOptions {
    static final String CATEGORY = "category";
    static final String AUTHOR = "author";
    static final String SUBJECT = "subject";
    static final String LANG = "lang";

    protected List<ConditionItem> categories;
    protected List<ConditionItem> authors;
    protected List<ConditionItem> subjects;
    protected List<ConditionItem> languages;

    /**
     * @param json 可为 null（没有条件）
     */
    public ConditionOptions(JSONObject json) {
        categories = readList(json, CATEGORY);
        authors = readList(json, AUTHOR);
        subjects = readList(json, SUBJECT);
        languages = readList(json, LANG);
    }

    private static List<ConditionItem> readList(JSONObject json, String key) {
        List<ConditionItem> list = new ArrayList<ConditionItem>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) list.add(new ConditionItem(item));
        }
        return list;
    }

    public List<ConditionItem> getCategories() {
        return categories;
    }

    public List<ConditionItem> getAuthors() {
        return authors;
    }

    public List<ConditionItem> getSubjects() {
        return subjects;
    }

    public List<ConditionItem> getLanguages() {
        return languages;
    }

    /**
     * 与构造时相同格式的 JSON 文本
     */
    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put(CATEGORY, writeList(categories))
                    .put(AUTHOR, writeList(authors))
                    .put(SUBJECT, writeList(subjects))
                    .put(LANG, writeList(languages))
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static JSONArray writeList(List<ConditionItem> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (ConditionItem item : list) {
            array.put(item.toJson());
        }
        return array;
    }
}
