package android.provider;

import android.content.ContentResolver;

/**
 * Stand-in for the private-space settings class of a phone with a private space (a vendor
 * framework class that stock Android and Robolectric lack). Its values are kept in the platform's
 * secure settings, where the private-space app of such a phone puts them.
 */
public final class Encryptions {
    private Encryptions() {
    }

    public static final class Secure {
        private Secure() {
        }

        public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
            return Settings.Secure.getInt(resolver, name);
        }
    }
}
