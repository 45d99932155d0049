// Stand-in for the KMAuth sign-in library (not served here): only the members ZaltaBex calls.
package com.sunildhiman90.kmauth.apple

import com.sunildhiman90.kmauth.core.KMAuthManager

object KMAuthApple {
    val appleAuthManager = KMAuthManager("apple")
}
