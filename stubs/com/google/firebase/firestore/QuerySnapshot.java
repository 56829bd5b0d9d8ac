// Stand-in for Firestore's QuerySnapshot: the documents that CollectionReference.get() read.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(JSONArray array) throws JSONException {
        // Order follows the file, unlike Firestore, which sorts results by document ID.
        for (int i = 0; i < array.length(); i++) {
            documents.add(new QueryDocumentSnapshot(array.getJSONObject(i)));
        }
    }

    public int size() {
        return documents.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
