// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the accounts of the apps in the box.
package z1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class ka2 {

    private static final ka2 INSTANCE = new ka2();
    /** Accounts signed in inside the box. */
    public final List<Account> accounts = new ArrayList<>();

    public static ka2 k() {
        return INSTANCE;
    }

    /** Removes an account and answers whether it was there. */
    public void E(IAccountManagerResponse response, Account account, boolean expectActivityLaunch) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, accounts.remove(account));
        try {
            response.onResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
