/**
 * Applies Error Prone's CheckReturnValue to this package, so discarded method results get flagged.
 */
@CheckReturnValue
package com.miui.gson.reflect;

import com.google.errorprone.annotations.CheckReturnValue;
