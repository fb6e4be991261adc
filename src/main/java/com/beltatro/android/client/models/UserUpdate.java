package com.beltatro.android.client.models;

public class UserUpdate {

    String name;
    String operator;
    String email;
    Password password;

    public class Password {
        String old;
        String fresh;

        public Password(String oldPassword, String newPassword) {
            old = oldPassword;
            fresh = newPassword;
        }
    }

    public UserUpdate(String operator, String email, String name) {
        this.operator = operator;
        this.email = email;
        this.name = name;
    }

    public void setPassword(String oldPassword, String newPassword) {
        this.password = new Password(oldPassword, newPassword);
    }
}
