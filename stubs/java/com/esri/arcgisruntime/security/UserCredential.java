// Stand-in for ArcGIS Runtime's UserCredential (no network, no drawing).
package com.esri.arcgisruntime.security;

public final class UserCredential {
    private final String username;
    private final String password;

    public UserCredential(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
