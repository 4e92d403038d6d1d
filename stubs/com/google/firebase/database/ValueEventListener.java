// Stand-in for Firebase Realtime Database's ValueEventListener: receives what a reference or query holds.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
