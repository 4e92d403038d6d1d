// Stand-in for Firebase's FirebaseApp: the stand-in services need no set-up and no project, so
// initializeApp has nothing to do, and the services' getInstance() calls work before it.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
