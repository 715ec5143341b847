/*
 * Package constants: the upload endpoint, shared by both event URLs, and the SDK version.
 */
package com.zenlanor.statistics;

class CyConstants {

	private static String BASE_URL = "https://sdk-bi.example/sdk-bi/rest/sdk/info";
	static final String URL_EVENT = BASE_URL;
	static final String URL_MULT_EVENT = BASE_URL;
	static final String SDK_VERSION = "1.1.8.International";
}
