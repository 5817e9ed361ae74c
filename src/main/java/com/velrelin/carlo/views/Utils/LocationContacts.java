/*
 * Lookup tables keyed by city code that give the support email, a URL suffix and a chat link for
 * each city. All three maps share the same five keys, and get returns null for an unknown code.
 */
package com.velrelin.carlo.views.Utils;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public class LocationContacts {

    public static final Map<String, String> emails = MapsKt.mapOf(new Pair[]{
            TuplesKt.to("es", "hello@support.example"),
            TuplesKt.to("val", "hola@support.example"),
            TuplesKt.to("gdynia", "hello@support.example"),
            TuplesKt.to("mc", "hello@support.example"),
            TuplesKt.to("aix", "hello@support.example")
    });

    /**
     * Only "val" has a non-empty suffix; the other codes map to the empty string.
     */
    public static final Map<String, String> citySuffixes = MapsKt.mapOf(new Pair[]{
            TuplesKt.to("es", ""),
            TuplesKt.to("val", "-valladolid"),
            TuplesKt.to("gdynia", ""),
            TuplesKt.to("mc", ""),
            TuplesKt.to("aix", "")
    });

    public static final Map<String, String> whatsappLinks = MapsKt.mapOf(new Pair[]{
            TuplesKt.to("es", "https://wa.me/message/EXAMPLE000001"),
            TuplesKt.to("val", "https://wa.me/10000000000"),
            TuplesKt.to("gdynia", "https://wa.me/message/EXAMPLE000001"),
            TuplesKt.to("mc", "https://wa.me/message/EXAMPLE000001"),
            TuplesKt.to("aix", "https://wa.me/message/EXAMPLE000001")
    });
}
