// Stand-in for the Facebook Audience Network SDK's Ad type: the ad object handed to listener
// callbacks. No ad network is reached here, so it carries nothing.
package com.facebook.ads;

public interface Ad {
}
