/*
 * Callback interface that hands a received token string to an implementer.
 */
package com.belberix.passthru;

public interface AuthenticationListener {
    public String token = "";
    void onCodeReceived(String token);
}
