/*
 * A marker type: it adds no members to BaseConfig and serves only as a distinct type.
 */
package cookie.spec.config;

import base.BaseConfig;

public interface CookieSpecConfig extends BaseConfig {
    }
