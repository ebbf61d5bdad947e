/* Test host only (no behaviour): see org/apache/http/VerifierTypes.java. */
package org.apache.http.client.methods;

interface HttpUriRequest {
}

interface HttpEntityEnclosingRequestBase {
}
