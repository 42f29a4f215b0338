// Stand-in for anjlab Android In-App Billing v3 2.x (not served here): the details of a purchase (callers read
// nothing of it).
package com.anjlab.android.iab.v3;

public final class PurchaseInfo {
    PurchaseInfo() {
    }
}
