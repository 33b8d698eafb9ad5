/*
 * Returns false for ban-information and update-app popup views and true for any other view,
 * including null, since instanceof is false for null.
 */
package com.syvitra;

import com.dortador.android.layouts.BanInformationView;
import com.dortador.android.layouts.BasePopupView;
import com.dortador.android.layouts.UpdateAppView;

public class PopUpManager {
    public static Boolean checkPopupPriority(BasePopupView view) {

        if(view instanceof BanInformationView || view instanceof UpdateAppView)
            return false;

        return true;
    }
}
