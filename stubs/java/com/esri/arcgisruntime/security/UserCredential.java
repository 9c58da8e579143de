// Stand-in for ArcGIS Runtime's UserCredential (no network, no drawing).
package com.esri.arcgisruntime.security;

public final class UserCredential {
    public UserCredential(String username, String password) {
    }
}
