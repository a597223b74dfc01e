// Stand-in for the Facebook SDK's Graph API response; see README.
package com.facebook;

public class GraphResponse {
}
