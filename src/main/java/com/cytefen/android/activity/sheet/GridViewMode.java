/*
 * Lists six sheet view modes, each built with an integer.
 */
package com.cytefen.android.activity.sheet;

public enum GridViewMode {
    Grid(2131822398),
    Card(2131822393),
    List(2131822400),
    Gantt(2131822396),
    Calendar(2131822391),
    Mobile(2131822402);

    private GridViewMode(int nameResourceId) {
    }
}
