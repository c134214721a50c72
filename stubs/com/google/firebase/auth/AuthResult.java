// Stand-in for the Firebase Authentication library (com.google.firebase:firebase-auth),
// written for this app's host: email sign-in checked locally, no server.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
