/*
 * Holds one loan history entry with six string fields read from a JSON object.
 */
package com.torberia.library.a;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanedBook {

    public String title;
    public String isbn;
    public String author;
    public String curlocal;
    public String logtype;
    public String regtime;

    public LoanedBook(JSONObject json) {
        // A missing key stops parsing there, leaving that field and the later ones null.
        try {
            title = json.getString("title");
            isbn = json.getString("isbn");
            author = json.getString("author");
            curlocal = json.getString("curlocal");
            logtype = json.getString("logtype");
            regtime = json.getString("regtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // The summary shows only the registration time, log type and title, under the label
        // LibLoanedBook.
        return "LibLoanedBook{" +
               "regtime='" + regtime + '\'' +
               ", logtype='" + logtype + '\'' +
               ", title='" + title + '\'' +
               '}';
    }
}
