/*
 * Stand-in for the UserVoice SDK's custom ticket field bean, which ClientConfig parcels as a list
 * item. The tree reads none of its members, so it carries none.
 */
package com.uservoice.uservoicesdk.bean;

import java.io.Serializable;

public class CustomField implements Serializable {
}
