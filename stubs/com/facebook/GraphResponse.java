// Stand-in for the Facebook SDK's Graph API response; see README.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	public GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/** Null when the request found no user. */
	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
