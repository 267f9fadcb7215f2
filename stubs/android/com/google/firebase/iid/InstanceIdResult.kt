// Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId).
package com.google.firebase.iid

class InstanceIdResult(val token: String?)
