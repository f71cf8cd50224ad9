// Stands in for the Firebase DatabaseError (called b by the code), which the code only prints.
// The in-memory database never fails, so none is made by the stand-ins themselves.
package com.google.firebase.database;

public class b {
    private final String message;

    public b(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
