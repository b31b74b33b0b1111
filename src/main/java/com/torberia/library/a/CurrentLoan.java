/*
 * Holds one current loan parsed from eight string keys of a JSON object, with a toString that
 * builds a short summary of title, author, return date and call number.
 */
package com.torberia.library.a;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentLoan {

    public String title;
    public String author;
    public String returnDate;
    public String loanDate;
    public String callNo;
    public String curlocal;
    public String remark;
    public String loanCount;
    public String barcode;

    public CurrentLoan(JSONObject json) {
        try {
            author = json.getString("author");
            callNo = json.getString("callno");
            loanDate = json.getString("loandate");
            returnDate = json.getString("returndate");
            curlocal = json.getString("curlocal");
            title = json.getString("title");
            // Keys are read in order, and a missing key stops parsing, leaving that field and
            // later ones null; loancount and barcode have no getter and are read through the
            // public fields.
            loanCount = json.getString("loancount");
            barcode = json.getString("barcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Starts with room for 100 characters; the builder grows if the values are longer.
        StringBuilder stringBuilder = new StringBuilder(100);

        stringBuilder.append("{\"title\":\"").append(title).append("\",")
                .append("\"author:\"").append(author).append("\",")
                .append("returndate:\"").append(returnDate).append("\"")
                .append("callno:\"").append(callNo).append("\"}");
        return stringBuilder.toString();
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public String getLocation() {
        return curlocal;
    }

    public String getAuthor() {
        return author;
    }

    public String getCallNo() {
        return callNo;
    }

    public String getRemark() {
        return remark;
    }
}
