// Stand-in for Puree 4.x (com.cookpad.puree.PureeLog), which no registry here serves.
// Marks a class whose objects are sent as logs; Gson turns each into JSON.
package com.cookpad.puree;

public interface PureeLog {
}
