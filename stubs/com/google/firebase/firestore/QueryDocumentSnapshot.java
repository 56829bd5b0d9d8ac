// Stand-in for Firestore's QueryDocumentSnapshot: one JSON object of the collection's file.
package com.google.firebase.firestore;

import org.json.JSONObject;

public class QueryDocumentSnapshot {
    private final JSONObject data;

    QueryDocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public Object get(String field) {
        return data.opt(field);
    }
}
