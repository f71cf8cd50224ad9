// Stands in for the Firebase DatabaseError, which the code only prints.
// The in-memory database never fails, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
