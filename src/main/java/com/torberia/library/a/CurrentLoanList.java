/*
 * Holds the current loans from a response: a JSON array becomes a list of CurrentLoan, while a
 * JSON object yields only a status and message. Filters pick overdue, due-soon and not-yet-renewed
 * loans by return date or renewal count, and an iterator walks the list with one shared cursor.
 */
package com.torberia.library.a;

import com.torberia.bus.commen.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentLoanList implements Iterator {

    /**
     * count is set only by the array constructor, so hasNext is false for a list built from a JSON
     * object.
     */
    private int count = 0;
    /**
     * The cursor starts at -1, so the first nextLoan call lands on index 0; it is never reset, so
     * the list can be walked only once.
     */
    private int cursor = -1;
    private String msg = "";
    private int status = 200;
    private ArrayList<CurrentLoan> loans;
    public String rawJson;

    public CurrentLoanList(JSONArray json) {
        loans = new ArrayList<CurrentLoan>(json.length());
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                loans.add(new CurrentLoan(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set even when parsing stopped early, so toString shows the whole array while loans may
        // hold fewer entries.
        rawJson = json.toString();
        msg = "ok";
        count = loans.size();
    }

    public CurrentLoanList(JSONObject json) {
        try {
            if (json.getInt("status") != 200) {
                msg = json.getString("msg");
                status = json.getInt("status");
            } else {
                msg = json.getJSONObject("data").getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<CurrentLoan> getLoans() {
        return loans;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean hasOverdue() {
        boolean hasOverdue = false;
        for (CurrentLoan loan : loans) {
            if (DateUtils.daysUntil(loan.returnDate) < 0) {
                hasOverdue = true;
                break;
            }
        }
        return hasOverdue;
    }
    public List<CurrentLoan> getNotRenewed(){
        List<CurrentLoan> notRenewed = new ArrayList<CurrentLoan>();
        for (CurrentLoan loan : loans) {
            // Only a count that is exactly "0" after trimming counts as not renewed; a count of 1
            // or more is skipped.
            if(loan.loanCount.trim().equals("0"))  notRenewed.add(loan);
        }
        return notRenewed;
    }
    public List<CurrentLoan> getOverdue() {
        List<CurrentLoan> overDue = new ArrayList<CurrentLoan>();
        for (CurrentLoan loan : loans) {
            if (DateUtils.daysUntil(loan.returnDate) < 0) {
                overDue.add(loan);
            }
        }
        return overDue;
    }

    public List<CurrentLoan> getDueSoon() {
        List<CurrentLoan> dueSoon = new ArrayList<CurrentLoan>();
        for (CurrentLoan loan : loans) {
            // Any result below 3 is kept, so overdue loans with negative results are included as
            // well; for example, 2 is kept and 3 is not.
            if (DateUtils.daysUntil(loan.returnDate) < 3) {
                dueSoon.add(loan);
            }
        }
        return dueSoon;
    }

    @Override
    public boolean hasNext() {
        boolean hasNext = cursor + 1 < count;
        return hasNext;
    }

    public CurrentLoan nextLoan() {
        cursor++;
        return loans.get(cursor);
    }

    @Override
    public Object next() {
        return nextLoan();
    }

    @Override
    public void remove() {

    }

    @Override
    public String toString() {
        return rawJson;
    }

    public int size() {
        return loans.size();
    }
}
