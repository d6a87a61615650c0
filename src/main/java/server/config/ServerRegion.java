/*
 * Lists selectable server regions, each with a label string resource, a subdomain and a URL
 * suffix. By resource id the constants form three groups: international, China and custom. Every
 * China-group constant has the .cn suffix and the others have none. Only the subdomain can change,
 * through setServerSubdomain. Because enum constants are singletons, such a change is seen by
 * every user of that constant for the rest of the process.
 */
package server.config;

import com.belmenix.audit.R;

public enum ServerRegion {
    INTERNATIONAL(
            R.string.server_international,
            "", ""
    ),
    CHINA(
            R.string.server_china,
            "",
            ".cn"
    ),
    CUSTOM(
            R.string.server_custom,
            "",
            ""
    ),
    CHINE(
            R.string.server_china,
            "",
            ".cn"
    ),
    OTRA(
            R.string.server_custom,
            "",
            ""
    ),
    AUTRE(
            R.string.server_custom,
            "",
            ""
    ),
    国际(
            R.string.server_international,
            "", ""
    ),
    中国(
            R.string.server_china,
            "",
            ".cn"
    ),
    自定义(
            R.string.server_custom,
            "",
            ""
    );

    private final int resourceId;
    private final String serverUrlSuffix;
    private String serverSubdomain;

    ServerRegion(int resourceId, String serverSubdomain, String serverUrlSuffix) {
        this.resourceId = resourceId;
        this.serverSubdomain = serverSubdomain;
        this.serverUrlSuffix = serverUrlSuffix;
    }

    public final int getResourceId() {
        return this.resourceId;
    }

    public final String getServerSubdomain() {
        return this.serverSubdomain;
    }

    public final void setServerSubdomain(String string) {
        this.serverSubdomain = string;
    }

    public final String getServerUrlSuffix() {
        return this.serverUrlSuffix;
    }
}
