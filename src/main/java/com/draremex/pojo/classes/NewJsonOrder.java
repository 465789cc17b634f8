package com.draremex.pojo.classes;

/**
 * One address of an order's JSON address list (read with Gson): the address and an optional
 * second line such as the zone.
 */
public class NewJsonOrder {
    private String main;
    private String secondary;

    public String getMain() {
        return main;
    }

    public String getSecondary() {
        return secondary;
    }
}
