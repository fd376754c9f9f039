// Stand-in for Google Mobile Ads, which no registry here serves: no ad service is on these machines.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final int code;
    private final String domain;
    private final String message;

    public LoadAdError(int code, String domain, String message) {
        this.code = code;
        this.domain = domain;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }
}
