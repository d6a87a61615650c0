/*
 * Holds shared constants: one response header name and two caps on downloadable record counts.
 */
package api.limits;

public class ApiLimits {
    public final static String HEADER_N_RECORDS = "X-Records";
    public final static Integer MAX_DOWNLOADABLE_RECORDS = 50;
    public final static Integer MAX_DOWNLOADABLE_PUBLIC_TEMPLATE_RECORDS = 1500;

}
