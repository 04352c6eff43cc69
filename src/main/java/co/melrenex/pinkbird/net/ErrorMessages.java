/*
 * Turns numeric server error codes into localized messages taken from string resources. Codes 1001
 * and 2017 share one message, and any code not listed gives null. It reads the resources through
 * the static App.context, which has to be set before the first call.
 */
package co.melrenex.pinkbird.net;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;

public class ErrorMessages {
    public static String getErrorMessage(int errorCode) {
        // Zero is the "no match" marker, which works because Android resource ids are never 0.
        int stringId = 0;
        switch (errorCode) {
            case 1008:
                stringId = R.string.wrong_params;
                break;
            case 1006:
                stringId = R.string.email_is_invalid;
                break;
            case 1000:
                stringId = R.string.email_registered;
                break;
            case 1003:
                stringId = R.string.wrong_password;
                break;
            // Both codes fall through to the same account_not_exist message.
            case 1001:
            case 2017:
                stringId = R.string.account_not_exist;
                break;
            case 1002:
                stringId = R.string.account_not_activate;
                break;
            case 1004:
                stringId = R.string.account_activate_error;
                break;
            case 1005:
                stringId = R.string.account_not_login;
                break;
            case 1007:
                stringId = R.string.link_expired;
                break;
            case 1011:
                stringId = R.string.wrong_email_verification_code;
                break;
            case 1012:
                stringId = R.string.email_verification_code_expired;
                break;
        }

        if (stringId != 0) {
            // The string is resolved at call time, so it follows the current locale.
            return App.context.getResources().getString(stringId);
        } else {
            // Callers receive null for any unmapped code and have to handle it themselves.
            return null;
        }
    }
}
