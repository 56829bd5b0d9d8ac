// Stand-in for Firestore's CollectionReference: get() reads <collection>.json, an array of objects,
// one a document, on a background thread, and completes the Task with them or with the error.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;

import java.io.File;
import java.nio.file.Files;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public Task<QuerySnapshot> get() {
        final TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(System.getProperty("firestore.dir", "stubs/data"), path + ".json");
                    source.setResult(new QuerySnapshot(new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"))));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }).start();
        return source.getTask();
    }
}
