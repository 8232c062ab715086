package com.elneren.maxcloudsecurity.model;

/**
 * Account login, as sent to Check_login_details and stored after a successful login.
 */
public class LoginModel {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
