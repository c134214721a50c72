// Stand-in for the Firebase Authentication library (com.google.firebase:firebase-auth),
// written for this app's host: email sign-in checked locally, no server.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any non-empty password passes; the library asks its server, and throws for an empty email or
     * password rather than failing the task.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String problem = null;
        if (email == null || email.isEmpty()) {
            problem = "The email address is empty";
        } else if (password == null || password.isEmpty()) {
            problem = "The password is empty";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            problem = "The email address is badly formatted: " + email;
        }
        if (problem != null) {
            return Tasks.forException(new Exception(problem));
        }
        FirebaseUser user = new FirebaseUser(email);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
