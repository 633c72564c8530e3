/*
 * Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth), which no registry
 * serves here: the result type of the sign-in tasks. The app only reads whether the task
 * succeeded, so it carries no members.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
