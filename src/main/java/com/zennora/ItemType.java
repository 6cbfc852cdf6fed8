package com.zennora;

public class ItemType {

    /** Row kinds of the Wi-Fi list. */
    public enum ListType {
        AP, EMPTY
    }

    /** Network kinds of an AP row. */
    public enum Kind {
        UNKOWN, ZOOMY, OPEN, PASSWORD
    }
}
