// Stand-in for Facebook's GraphResponse (see GraphRequest).
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject)
