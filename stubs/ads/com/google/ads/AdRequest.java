// Stand-in for the ad SDK's ad request (com.google.ads).
package com.google.ads;

public class AdRequest {
}
