// Stand-in for Firebase Auth's AuthResult: the outcome of a sign-in, which the callers only test for success.
package com.google.firebase.auth;

public class AuthResult {
}
