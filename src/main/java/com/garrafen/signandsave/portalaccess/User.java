package com.garrafen.signandsave.portalaccess;

/**
 * Body of {@code POST /users/} (a new portal account), written by Gson. The password is kept as text so that Gson
 * writes it as a JSON string.
 */
public class User {
    /**
     * No getters: the fields are only read by Gson, which writes every one of them.
     */
    private final int id;
    private final String userName;
    private final String firstName;
    private final String lastName;
    private final String emailAddress;
    private final String phoneNumber;
    private final boolean isAdmin;
    private final boolean isVerified;
    private final String password;

    public User(int id, String userName, String firstName, String lastName, String emailAddress, String phoneNumber,
            boolean isAdmin, boolean isVerified, char[] password) {
        this.id = id;
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.phoneNumber = phoneNumber;
        this.isAdmin = isAdmin;
        this.isVerified = isVerified;
        // Copies the characters; the caller's array is left as it was, and a null array throws
        // NullPointerException.
        this.password = new String(password);
    }
}
