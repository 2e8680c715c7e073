// Stand-in for the Facebook Audience Network SDK's AdError: the error every load ends with here.
package com.facebook.ads;

public class AdError {
}
