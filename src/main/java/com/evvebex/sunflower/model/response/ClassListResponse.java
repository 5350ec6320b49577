/*
 * Response holding a list of classes, plus an untyped copy of that list for callers that take
 * plain objects.
 */
package com.evvebex.sunflower.model.response;

import com.google.gson.annotations.SerializedName;
import com.evvebex.sunflower.dao.Classes;

import java.util.ArrayList;
import java.util.List;

public class ClassListResponse {

    /**
     * Gson fills this field from the JSON key classes.
     */
    @SerializedName("classes")
    private List<Classes> classesList;

    public List<Classes> getClasses() {
        return classesList;
    }

    public void setClasses(List<Classes> classes) {
        this.classesList = classes;
    }

    /**
     * Builds a new list each call. A null class list gives an empty result, never null.
     */
    public List<Object> getObjectclasses() {
        List<Object> mObjects = new ArrayList<Object>();
        if (classesList != null) {
            for (Classes item : classesList) {
                Object mObject = item;
                mObjects.add(mObject);
            }
        }
        return mObjects;
    }

}
