/*
 * Reads three values from the Android context once, in the constructor: a user name taken from the
 * device's first Google account, the ANDROID_ID secure setting, and a string resource used as an
 * index postfix. When there is no account or no id, fixed defaults are used instead.
 */
package eu.valvonia.bus.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

import eu.valvonia.bus.R;

public class DeviceInfo {

    private static final String DEFAULT_USER = "tester";
	private static final String DEFAULT_ID = "TESTID";

	private String user;
	private String id;
	private String indexPostfix;

	/**
	 * Create instance holding some device information. Needs one parameter
	 * (application context).
	 *
	 * @param context Application context
	 */
	public DeviceInfo(Context context) {
        user = obtainUser(context);
		id = obtainId(context);
		indexPostfix = obtainIndexPostfix(context);
	}

    public String getUser() {
        return user;
    }

	public String getId() {
		return id;
	}

	public String getIndexPostfix() {
		return indexPostfix;
	}


	/**
	 * Returns the part of the first com.google account name before its first @, or the whole name
	 * if it has no @. With no such account, or a null name, it returns tester.
	 */
	private String obtainUser(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        Account account;
        if (accounts != null && accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        if (account != null) {
            String email = account.name;
            if (email != null) {
                String[] emailParts = email.split("\\@");
                if (emailParts != null) {
                    if (accounts.length > 0) {
                        return emailParts[0];
                    }
                }
            }
        }
        return DEFAULT_USER;
    }

	private String obtainId(Context context) {
		String deviceId = getDeviceId(context);
		return deviceId != null ? deviceId : DEFAULT_ID;
	}

	/**
	 * Static so it can be read without creating a DeviceInfo. It returns null when the setting is
	 * absent, and obtainId then substitutes TESTID.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
	}

	private String obtainIndexPostfix(Context context) {
		return context.getString(R.string.index_postfix);
	}
}
