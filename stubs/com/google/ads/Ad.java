// Stand-in for the ad SDK's Ad type: no ad server can be reached here.
package com.google.ads;

public interface Ad {
}
