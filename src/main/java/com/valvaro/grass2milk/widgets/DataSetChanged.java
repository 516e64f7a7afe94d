/*
 * Package-private interface with one no-argument method, notifyDataSetChanged.
 */
package com.valvaro.grass2milk.widgets;

interface DataSetChanged {
    void notifyDataSetChanged();
}
