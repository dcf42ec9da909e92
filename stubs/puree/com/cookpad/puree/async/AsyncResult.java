// Stand-in for Puree 4.x (com.cookpad.puree.async.AsyncResult), which no registry here serves.
// How a buffered output reports whether a batch of logs was delivered.
package com.cookpad.puree.async;

public class AsyncResult {
    public void success() {
    }

    public void fail() {
    }
}
