/* Test host only (no behaviour): see org/apache/http/VerifierTypes.java. */
package org.apache.http.client;

interface HttpClient {
}
