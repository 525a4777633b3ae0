/*
 * Carries temporary upload credentials and target details from the server: an access key id, a key
 * secret and a security token with their expiration, plus host, bucket and directory for the
 * stored object, and a callback URL and body for after the upload. Every value, including
 * expiration, is a String, so any time comparison needs parsing first.
 */
package com.ixvivel.tcpz.model.upload;

/**
 * 上传阿里云OSS的STS凭证、存储位置和上传回调
 */
public class UploadTokenInfo {
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private String expiration;
	private String host;
	private String bucket;
	private String dir;
	private String callbackUrl;
	private String callbackBody;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getCallbackBody() {
		return callbackBody;
	}

	public void setCallbackBody(String callbackBody) {
		this.callbackBody = callbackBody;
	}
}
