// Stand-in for the Firebase Authentication library (com.google.firebase:firebase-auth),
// written for this app's host: email sign-in checked locally, no server.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
