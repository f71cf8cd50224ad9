// Stands in for the Mobile Ads rewarded video listener under its short names (called c by the code).
package com.google.android.gms.ads.reward;

public interface c {
    /** loaded */
    void a();

    /** failed to load */
    void a(int errorCode);

    /** rewarded */
    void a(a reward);

    /** opened */
    void b();

    /** started */
    void c();

    /** closed */
    void d();

    /** left the application */
    void e();
}
