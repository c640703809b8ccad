/*
 * Holds a set of temporary access credentials as strings: key id, key secret, security token and a
 * UTC expiration time.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class Credential implements Serializable{
    private static final long serialVersionUID = 1L;
	/** 安全令牌 */
	public String securityToken;
	/** 返回角色的临时用户私钥 */
	public String accessKeySecret;
	/** 临时用户Token的失效时间，格式为UTC时间 */
	public String expiration;
	/** 返回角色的临时用户AccessKeyID */
	public String accessKeyId;
}
