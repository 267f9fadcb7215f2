// Stand-in for Facebook's LoginResult (see LoginManager).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
