// Stand-in for Firebase Remote Config (not served here): its obfuscated class "a", named only as a field type.
package com.google.firebase.remoteconfig;

public class a {
}
