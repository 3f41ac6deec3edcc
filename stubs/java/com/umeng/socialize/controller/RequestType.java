// Stand-in for the share SDK's RequestType: the kind of service UMServiceFactory hands out.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
