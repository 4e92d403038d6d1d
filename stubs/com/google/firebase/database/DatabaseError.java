// Stand-in for Firebase Realtime Database's DatabaseError: the in-memory stand-in never fails a read,
// so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
