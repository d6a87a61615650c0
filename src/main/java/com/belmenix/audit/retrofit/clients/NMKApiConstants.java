/*
 * Holds a 50-record download limit and the X-Records header name.
 */
package com.belmenix.audit.retrofit.clients;

public class NMKApiConstants {
    public static final Integer MAX_DOWNLOADABLE_RECORDS = 50;

    public static final String HEADER_N_RECORDS = "X-Records";

}
