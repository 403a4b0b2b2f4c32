// Stand-in for EMI's dev.emi.emi.api.EmiPlugin: only the member BlockAuras uses.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
