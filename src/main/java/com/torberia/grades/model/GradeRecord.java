/*
 * Plain holder for one course grade: a key plus term, code, course name, nature, credit, score and
 * point, all kept as strings. There is one getter and setter per field and a constructor that sets
 * them all. Being Serializable, instances can go through Java object serialization. Without a
 * declared serialVersionUID, that id is computed from the class's structure.
 */
package com.torberia.grades.model;

import java.io.Serializable;

public class GradeRecord implements Serializable {

    private String key;
    private String term;
    private String code;
    private String courseName;
    private String nature;
    /**
     * Credit, score and point stay strings, so any arithmetic on them needs parsing first.
     */
    private String credit;
    private String score;
    private String point;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * Arguments map in order onto the fields with no checks, so nulls are stored exactly as given.
     */
    public GradeRecord(String key, String term, String code, String courseName, String nature, String credit, String score, String point) {
        this.key = key;
        this.term = term;
        this.code = code;
        this.courseName = courseName;
        this.nature = nature;
        this.credit = credit;
        this.score = score;
        this.point = point;
    }
}
