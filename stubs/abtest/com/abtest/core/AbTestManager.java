// Stand-in for the in-house A/B testing client (com.abtest.core.AbTestManager; no public artifact).
// The client's older entry points; each hands the experiment's variant to the callback through
// AbTestEngine.
package com.abtest.core;

public class AbTestManager {

    public interface VariantCallback extends AbTestEngine.VariantListener {
    }

    public static void fetchVariant(String experimentName, AbTestEngine.VariantListener callback) {
        AbTestEngine.run(experimentName, callback);
    }

    public static void requestVariant(String experimentName, AbTestEngine.VariantListener callback) {
        AbTestEngine.run(experimentName, callback);
    }

    public static void withVariant(String experimentName, AbTestEngine.VariantListener callback) {
        AbTestEngine.run(experimentName, callback);
    }

    public static void runTest(String experimentName, AbTestEngine.VariantListener callback) {
        AbTestEngine.run(experimentName, callback);
    }
}
