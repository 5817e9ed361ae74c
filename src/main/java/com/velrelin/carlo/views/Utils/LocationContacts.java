package com.velrelin.carlo.views.Utils;

import java.util.Map;

/**
 * Per-city contact lookups, keyed by the same city codes in every map.
 */
public class LocationContacts {

    public static final Map<String, String> emails = MapUtils.mapOf(new Map.Entry[]{
            MapEntries.entry("es", "hello@support.example"),
            MapEntries.entry("val", "hola@support.example"),
            MapEntries.entry("gdynia", "hello@support.example"),
            MapEntries.entry("mc", "hello@support.example"),
            MapEntries.entry("aix", "hello@support.example")
    });

    /**
     * An empty suffix means the city uses no suffix; only "val" has one.
     */
    public static final Map<String, String> citySuffixes = MapUtils.mapOf(new Map.Entry[]{
            MapEntries.entry("es", ""),
            MapEntries.entry("val", "-valladolid"),
            MapEntries.entry("gdynia", ""),
            MapEntries.entry("mc", ""),
            MapEntries.entry("aix", "")
    });

    public static final Map<String, String> whatsappLinks = MapUtils.mapOf(new Map.Entry[]{
            MapEntries.entry("es", "https://wa.me/message/EXAMPLE000001"),
            MapEntries.entry("val", "https://wa.me/10000000000"),
            MapEntries.entry("gdynia", "https://wa.me/message/EXAMPLE000001"),
            MapEntries.entry("mc", "https://wa.me/message/EXAMPLE000001"),
            MapEntries.entry("aix", "https://wa.me/message/EXAMPLE000001")
    });
}
