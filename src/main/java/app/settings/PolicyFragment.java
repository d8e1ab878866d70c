/*
 * Web page fragment for the three legal documents, choosing title and address by comparing its own
 * fragment tag with the PageType tags. An empty or unrecognised tag gives the settings title and
 * an empty address.
 */
package app.settings;

import android.text.TextUtils;

import com.teltario.themeapp.R;

import java.util.Locale;

public class PolicyFragment extends WebPageFragment {

    @Override
    public int getTitleRes() {
        if (!TextUtils.isEmpty(getTag())) {
            if (getTag().equals(PageType.PRIVACY_POLICY.getTag())) {
                return PageType.PRIVACY_POLICY.getTitleRes();
            } else if (getTag().equals(PageType.USE_NOTICE.getTag())) {
                return PageType.USE_NOTICE.getTitleRes();
            } else if (getTag().equals(PageType.DIGITAL_TERMS.getTag())) {
                return PageType.DIGITAL_TERMS.getTitleRes();
            }
        }

        return R.string.action_settings;
    }

    @Override
    public String getUrl() {
        if (!TextUtils.isEmpty(getTag())) {
            if (getTag().equals(PageType.PRIVACY_POLICY.getTag())) {
                return getString(PageType.PRIVACY_POLICY.getUrlRes());
            } else if (getTag().equals(PageType.USE_NOTICE.getTag())) {
                return getString(PageType.USE_NOTICE.getUrlRes());
            } else if (getTag().equals(PageType.DIGITAL_TERMS.getTag())) {
                // A default locale whose country is TW gets the Traditional Chinese terms page;
                // every other locale gets the default terms page, both under the same base
                // address.
                String lang = "terms.html";
                if (Locale.getDefault().getCountry().toLowerCase().equals("tw")) {
                    lang = "terms-zh_TW.html";
                }
                return "https://cdn.example/Rel/App/ThemeData/ThemeApp/policy/" + lang;
            }
        }
        return "";
    }

}
