/* Stand-in for Google Mobile Ads, which no registry serves here: it serves no ad, as an offline device gets none. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
