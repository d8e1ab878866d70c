/*
 * Two fragment states, each returning its own fixed tag string through FragmentStatus.getTag.
 */
package com.teltario.themeapp.ui;

public enum  ThirdPartyFragment$ThirdPartyFragmentStatus implements FragmentStatus {
    NO_AVAILABLE {
        @Override
        public String getTag() {
            return "fragment_no_available";
        }
    },
    THIRD_PARTY_LIST {
        @Override
        public String getTag() {
            return "fragment_third_party_list";
        }
    };
}
