package com.torberia.library.search.model;

import org.json.JSONObject;

/**
 * 一次高级搜索的全部条件：范围、关键词、排序、细化条件、出版年
 */
public class SearchCondition {
    /**
     * 查询范围，下标即 type（6 为索书号，借阅页按索书号查书时用）
     */
    public static final String[] SEARCH_TYPES = {"任意词", "题名", "责任者", "主题词", "ISBN", "出版社", "索书号"};
    public static final String[] SORT_FIELDS = {"相关度", "出版日期", "题名", "责任者"};

    private int type = 0;
    private String keyword = "";
    private int sortField = 0;
    private boolean ascending = false;
    private JSONObject filterJson;
    private JSONObject selectedJson;
    private String startYear = "";
    private String endYear = "";

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setSortField(int sortField) {
        this.sortField = sortField;
    }

    public int getSortField() {
        return sortField;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * 服务器给出的可选细化条件
     */
    public void setFilterJson(JSONObject filterJson) {
        this.filterJson = filterJson;
    }

    /**
     * 已选的细化条件，null 表示不细化
     */
    public void setSelectedJson(JSONObject selectedJson) {
        this.selectedJson = selectedJson;
    }

    public ConditionOptions getAllConditions() {
        return new ConditionOptions(filterJson);
    }

    public SelectedConditions getSelectedConditions() {
        return new SelectedConditions(selectedJson);
    }

    public void setYearRange(String startYear, String endYear) {
        this.startYear = startYear == null ? "" : startYear;
        this.endYear = endYear == null ? "" : endYear;
    }

    public String getStartYear() {
        return startYear;
    }

    public String getEndYear() {
        return endYear;
    }
}
