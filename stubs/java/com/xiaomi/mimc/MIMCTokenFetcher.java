// Stand-in for Xiaomi MIMC (not served by any registry): the app supplies the login token.
package com.xiaomi.mimc;

public interface MIMCTokenFetcher {
    // Returns the token text, or null when none could be obtained.
    String fetchToken();
}
