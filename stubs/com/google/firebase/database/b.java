// Stands in for the Firebase DatabaseError (called b by the code), which the code only prints.
// The in-memory database never fails, so nothing makes one.
package com.google.firebase.database;

public class b {
}
