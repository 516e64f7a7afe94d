/*
 * Single no-argument callback for being told an energy calculation changed.
 */
package com.valvaro.grass2milk;

interface EnergyCalculationListener {
    void onEnergyCalculationChanged();
}
