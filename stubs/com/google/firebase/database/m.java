// Stands in for the Firebase ValueEventListener (called m by the code).
package com.google.firebase.database;

public interface m {
    /** onDataChange */
    void a(a snapshot);

    /** onCancelled */
    void a(b error);
}
