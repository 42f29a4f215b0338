// Stand-in for anjlab Android In-App Billing v3 1.x (not served here): the details of a purchase, named only as
// a parameter type.
package com.anjlab.android.iab.v3;

public final class TransactionDetails {
    private TransactionDetails() {
    }
}
