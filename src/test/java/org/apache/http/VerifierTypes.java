/*
 * Test host only (no behaviour): on a phone the Apache HTTP types come with the system
 * (org.apache.http.legacy); Robolectric's android-all lacks them, and the JVM's verifier must load
 * these names to link Volley's HurlStack and request-queue factory, which mention them only on
 * paths for Android before 2.3 that never run. The artifact org.apache.httpcomponents:httpclient
 * on the test class path would serve instead.
 */
package org.apache.http;

interface StatusLine {
}

interface HttpEntity {
}

interface HttpResponse {
}
