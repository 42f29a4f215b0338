// Stand-in for the anjlab Android In-App Billing library (not served here): the details of a
// purchase. The billing stand-in never makes one.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
