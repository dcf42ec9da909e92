// Stand-in for Puree 4.x (com.cookpad.puree.outputs.PureeOutput), which no registry here serves.
// Receives logs for the classes it is registered for, after running them through its filters.
package com.cookpad.puree.outputs;

import com.cookpad.puree.PureeConfiguration;
import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PureeOutput {
    protected OutputConfiguration conf;
    protected final List<PureeFilter> filters = new ArrayList<>();

    public PureeOutput withFilters(PureeFilter... filters) {
        Collections.addAll(this.filters, filters);
        return this;
    }

    public void initialize(PureeConfiguration pureeConfiguration) {
        conf = configure(new OutputConfiguration());
    }

    /** Filters the log; a filter returning null drops it. */
    public void receive(JsonObject jsonLog) {
        JsonObject filtered = applyFilters(jsonLog);
        if (filtered != null) {
            emit(filtered);
        }
    }

    protected JsonObject applyFilters(JsonObject jsonLog) {
        JsonObject current = jsonLog;
        for (PureeFilter filter : filters) {
            current = filter.apply(current);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    public abstract String type();

    public abstract OutputConfiguration configure(OutputConfiguration conf);

    public abstract void emit(JsonObject jsonLog);
}
