// Stand-in for Firestore, whose server can't be had here: each collection is read from a local
// JSON file, <collection>.json, in the folder that the system property firestore.dir gives
// (stubs/data, the sample data, by default).
package com.google.firebase.firestore;

public class FirebaseFirestore {

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
