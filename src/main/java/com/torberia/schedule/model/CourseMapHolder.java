/*
 * Serializable wrapper around one course map, so the map can be put in a Bundle and sent to
 * another activity.
 */
package com.torberia.schedule.model;

import java.io.Serializable;
import java.util.Map;

public class CourseMapHolder implements Serializable {

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
