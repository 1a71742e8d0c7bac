// Stand-in for the Facebook Audience Network SDK's AdError: the reason an ad could not be loaded.
// Here it only ever says that there is no ad network.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
