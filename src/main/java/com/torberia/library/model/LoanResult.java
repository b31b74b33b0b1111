package com.torberia.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 借阅历史。code：0 成功，70001 token 失效，70003 没有数据，70101 密码错误
 */
public class LoanResult {
    private int code;
    private String message;
    private ArrayList<LoanedBook> books = new ArrayList<LoanedBook>();

    public LoanResult(JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            books.add(new LoanedBook(data.getJSONObject(i)));
        }
    }

    public LoanResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ArrayList<LoanedBook> getBooks() {
        return books;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
