// Stand-in for Firebase Remote Config (not served here): its FirebaseRemoteConfig class, named only as a field type.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
