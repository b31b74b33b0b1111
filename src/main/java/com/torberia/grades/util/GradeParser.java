/*
 * Parses a grade JSON document whose 'grade' array lists course records, grouping them into
 * GradeRecord lists keyed by term. Terms are kept in the order they first appear. The constructor
 * does all the work: its loop fills terms and gradesByTerm, then computeTermStats reads the root
 * 'score' and 'gpa' objects to build a statistics object per term. A missing key or a wrong type
 * throws JSONException out of the constructor. The getters return the internal collections
 * themselves.
 */
package com.torberia.grades.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import com.torberia.grades.model.GradeRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeParser {

	private JSONObject root;
	private HashMap<String, ArrayList<GradeRecord>> gradesByTerm = new HashMap<>();
	private HashMap<String, JSONObject> termStats = new HashMap<>();
	private ArrayList<String> terms = new ArrayList<>();

	public GradeParser(String json) throws JSONException {
		root = new JSONObject(json);
		JSONArray grades = root.getJSONArray("grade");
		Log.i("aaa", grades.toString());
		for (int i = 0; i < grades.length(); i++) {
			JSONObject gradeJson = grades.getJSONObject(i);

			String term = gradeJson.getString("term");
			ArrayList<GradeRecord> termGrades;
			// The contains check keeps each term once and preserves first-seen order, which the
			// HashMap key set would not.
			if (!terms.contains(term)) {
				terms.add(term);
			}
			// The first record of a term creates that term's list; later records of the same term
			// are appended to it.
			if (!gradesByTerm.containsKey(term)) {
				termGrades = new ArrayList<>();
				termGrades.add(parseGrade(gradeJson));
				gradesByTerm.put(term, termGrades);
			} else {
				gradesByTerm.get(term).add(parseGrade(gradeJson));

			}
		}
		computeTermStats();
	}

    public HashMap<String, JSONObject> getTermStats() {
        return termStats;
    }

    public void setTermStats(HashMap<String, JSONObject> termStats) {
        this.termStats = termStats;
    }

    public HashMap<String, ArrayList<GradeRecord>> getGradesByTerm() {
        return gradesByTerm;
    }

    public void setGradesByTerm(HashMap<String, ArrayList<GradeRecord>> gradesByTerm) {
        this.gradesByTerm = gradesByTerm;
    }

    public ArrayList<String> getTerms() {
        return terms;
    }

    public void setTerms(ArrayList<String> terms) {
        this.terms = terms;
    }

	/**
	 * All eight fields are read with getString, so numeric JSON values arrive as strings and any
	 * absent key throws JSONException.
	 */
	public GradeRecord parseGrade(JSONObject gradeJson) throws JSONException {
		GradeRecord grade = new GradeRecord(gradeJson.getString("key"),
				gradeJson.getString("term"), gradeJson.getString("code"),
				gradeJson.getString("name"), gradeJson.getString("type"),
				gradeJson.getString("credit"),
				gradeJson.getString("score"), gradeJson.getString("point"));
		return grade;

	}

	/**
	 * Only terms that split on '-' into exactly three parts get an entry in termStats. Keys are
	 * built by joining the parts: term '2015-2016-1' gives the year key '20152016' and the
	 * semester key '201520161'. Year values fill xnjd and xnxf, semester values fill xqjd and
	 * xqxf, and the 'entire' values fill zjd and zxf. Keys ending in jd come from 'gpa'; keys
	 * ending in xf come from 'score'.
	 */
	public void computeTermStats() throws JSONException {
		JSONObject termScores = root.getJSONObject("score");
		JSONObject termGpas = root.getJSONObject("gpa");
		JSONObject termStat;
		String[] timeThreholds;
		Log.i("bbb", termGpas.toString());
		for (String term : terms) {
			timeThreholds = term.split("-");
			if (timeThreholds.length == 3) {
				termStat = new JSONObject();
				termStat.put("xnjd",
						termGpas.getDouble(timeThreholds[0] + timeThreholds[1]));
				termStat.put("xnxf",
						termScores.getDouble(timeThreholds[0] + timeThreholds[1]));
				termStat.put("xqjd", termGpas.getDouble(timeThreholds[0]
						+ timeThreholds[1] + timeThreholds[2]));
				termStat.put("xqxf", termScores.getDouble(timeThreholds[0]
						+ timeThreholds[1] + timeThreholds[2]));
				termStat.put("zjd",
						termGpas.getDouble("entire"));
				termStat.put("zxf",
						termScores.getDouble("entire"));
				termStats.put(term, termStat);
			}
		}
	}
}
